package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A post (帖子). A retweet (isretweet) shows retext, and fromid names the post it forwards.
 * questype is the 1-based index of its tag in the question types; with replytype above 1 the
 * row shows the last answerer.
 */
public class PaintMsb implements Serializable
{
    public String _id;
    public String text;
    public String imgurl;
    public int imgwidth;
    public int imgheight;
    public ArrayList<Image_Paint> imgs;
    public int questype;
    public int replytype;
    public String theme;
    public String fromtheme;
    public boolean isretweet;
    public String retext;
    public String fromid;
    public boolean isclosereply;
    public String accepted_user_id;
    public Jump jump;
    public String last_modified_time;

    public int allcount;
    public int commentcount;
    public int answercount;
    public int viewcount;
    public int supportcount;

    /**
     * A link shown under the post text.
     */
    public static class Jump implements Serializable
    {
        public String desc;
    }

}
