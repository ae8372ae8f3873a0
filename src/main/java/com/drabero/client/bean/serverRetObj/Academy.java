package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

/**
 * A college category (left pane: cid, title) or a college under it (right pane: id, title, text,
 * icon; type 3 can be subscribed).
 */
public class Academy implements Serializable
{
    public String id;
    public String cid;
    public String title;
    public String text;
    public String icon;
    public int type;

}
