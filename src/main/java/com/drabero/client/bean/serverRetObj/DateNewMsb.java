/*
 * A dated entry with a title, event text, an icon, and start and end times kept as strings.
 */
package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

public class DateNewMsb implements Serializable
{
    public String title;
    public String event;
    public String starttime;
    public String endtime;
    public String icon;

}
