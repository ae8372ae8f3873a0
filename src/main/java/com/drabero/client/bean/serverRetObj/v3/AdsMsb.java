/*
 * Serializable bean holding one ad entry: image URL with pixel width and height, text, link, type
 * codes, ids and a nested show-view object.
 */
package com.drabero.client.bean.serverRetObj.v3;

import java.io.Serializable;

public class AdsMsb implements Serializable
{
    public String pic;
    public int nodetype;
    public int opentype;
    public String desc;
    public int pid;
    public String url;
    public int cateid;
    public String contentid;
    public int _id;
    public String title;
    public Ads_ShowView showview;
    public int picheight;
    public int picwidth;
    
}
