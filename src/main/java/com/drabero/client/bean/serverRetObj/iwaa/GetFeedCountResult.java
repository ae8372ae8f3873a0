package com.drabero.client.bean.serverRetObj.iwaa;

import com.drabero.client.bean.serverRetObj.BaseResult;

/**
 * Unread counts for the badges: notices and private messages.
 */
public class GetFeedCountResult extends BaseResult
{
    public int urnoticecount;
    public int urprivatemesscount;

}
