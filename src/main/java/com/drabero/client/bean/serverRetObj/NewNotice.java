package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

/**
 * One notice: type says what happened to the post data.topicid, author who did it.
 */
public class NewNotice implements Serializable
{
    public String _id;
    public int type;
    public int isread;
    public AuthorResult author;
    public NoticeData data;
    public String create_timestamp;

}
