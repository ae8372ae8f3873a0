package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

/**
 * A teacher in a list. last_active_time is epoch milliseconds as text; distance is the distance
 * from the viewer.
 */
public class TeacherMsb implements Serializable
{
    public String _id;
    public String nickname;
    public String icon;
    public int type;
    public String sdescription;
    public int answercount;
    public int fanscount;
    public boolean ischeck;
    public boolean isgov;
    public String last_active_time;
    public double distance;

}
