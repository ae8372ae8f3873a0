package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

/**
 * A work of a user (album picture or video): small is the thumbnail, big the picture (or the video
 * cover).
 */
public class WorkPicResult implements Serializable
{
    public String _id;
    public String title;
    public String desc;
    public String small;
    public String big;
    public int imgwidth;
    public int imgheight;
    public String create_timestamp;

}
