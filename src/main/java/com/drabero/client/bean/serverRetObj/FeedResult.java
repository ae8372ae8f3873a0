package com.drabero.client.bean.serverRetObj;

/**
 * Which notifications the user receives: likes, comments, replies/notices and news.
 */
public class FeedResult extends BaseResult
{
    public boolean support;
    public boolean comment;
    public boolean restore;
    public boolean trend;

}
