/*
 * Pairs a comment's content with the user who wrote it.
 */
package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

public class CommentsMsb implements Serializable
{
    public UserMsb author;
    public CommentContent comment;

}
