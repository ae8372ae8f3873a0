/*
 * A subscribed school with its id, name, icon and description, and a create_timestamp kept as
 * text.
 */
package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

public class SubscribeMsb implements Serializable
{
    public String schoolid;
    public String schoolname;
    public String schoolicon;
    public String schooldesc;
    public String create_timestamp;

}
