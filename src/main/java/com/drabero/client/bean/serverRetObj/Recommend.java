package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

/**
 * A recommended entry (banner or list head). nodetype and opentype say what it opens; contentid,
 * url and cateid are what it opens.
 */
public class Recommend implements Serializable
{
    public int _id;
    public String title;
    public String desc;
    public String icon;
    public String url;
    public String contentid;
    public int nodetype;
    public int opentype;
    public int cateid;

}
