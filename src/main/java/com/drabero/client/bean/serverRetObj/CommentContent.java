package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

/**
 * The comment itself; link, when set, makes the text open that web page.
 */
public class CommentContent implements Serializable
{
    public String _id;
    public String text;
    public String link;
    public String last_modified_time;

}
