/*
 * Server answer with comments, each paired with its author, and a totalcount.
 */
package com.drabero.client.bean.serverRetObj;

import java.util.List;

public class CommentResult extends BaseResult
{
    public List<CommentsMsb> comments;
    public int totalcount;

}
