package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

/**
 * A collected item. type: 1/2 picture, 3 post, 4 web page, 5 answer, 6 question; typeid is the id of
 * the collected thing, _item its picture.
 */
public class Collect implements Serializable
{
    public String _id;
    public String userid;
    public int type;
    public String typeid;
    public String title;
    public String url;
    public int shareType;
    public String category;
    public String author;
    public String createtime;
    public String last_modified_time;
    public CollectItem _item;

    public static class CollectItem implements Serializable
    {
        public String small;
        public String big;
        public int imgwidth;
        public int imgheight;
    }

}
