package com.drabero.client.bean.serverRetObj;

import com.drabero.client.push.model.PushMessage;

/**
 * One news item (动态). create_timestamp is epoch milliseconds; extra is the push payload the item
 * opens.
 */
public class NewDynamic
{
    public String _id;
    public String title;
    public String description;
    public long create_timestamp;
    public int isread;
    public PushMessage extra;

}
