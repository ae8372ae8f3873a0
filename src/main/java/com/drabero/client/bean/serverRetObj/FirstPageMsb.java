package com.drabero.client.bean.serverRetObj;

import com.drabero.client.bean.serverRetObj.v3.AdsMsb;

import java.io.Serializable;

/**
 * One row of a post list: the post and its author, the last answerer, or an ad (then author is
 * null).
 */
public class FirstPageMsb implements Serializable
{
    public PaintMsb paint;
    public UserMsb author;
    public UserMsb replyAuthor;
    public AdsMsb ads;
    public int schoolusertype;

}
