package com.drabero.client.bean.serverRetObj.iwaa;

import java.io.Serializable;

/**
 * One letter thread: the other user, the last text and the number of unread letters.
 */
public class ChatUserListResult implements Serializable
{
    public UserInfo author;
    public String last_text;
    public String last_modified_time;
    public int urcount;

}
