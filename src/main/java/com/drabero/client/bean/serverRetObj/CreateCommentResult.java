/*
 * Server answer to creating a comment; status and msg come from BaseResult.
 */
package com.drabero.client.bean.serverRetObj;

public class CreateCommentResult extends BaseResult
{
    public CommentContent result;// 新建的评论

}
