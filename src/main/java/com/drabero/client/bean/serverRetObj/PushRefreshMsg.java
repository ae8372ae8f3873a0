package com.drabero.client.bean.serverRetObj;

/**
 * A custom push message (parsed with fastjson). Type 2001 asks for a new feed count; it may come
 * at the top level or under content.
 */
public class PushRefreshMsg
{
    public int type;
    public PushRefreshMsg content;

}
