package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

public class EventDescMsb implements Serializable
{
    public String event;
    public String starttime;
    public String endtime;
    public String img;

}
