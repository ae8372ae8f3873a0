package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

/**
 * One conversation of the consult list: the other user and the last message.
 */
public class Consult implements Serializable
{
    public String nickname;
    public String icon;
    public int type;
    public boolean ischeck;
    public boolean isgov;
    public String lastmessage;
    public String last_modified_time;

}
