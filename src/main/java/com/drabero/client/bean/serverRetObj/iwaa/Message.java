package com.drabero.client.bean.serverRetObj.iwaa;

import java.io.Serializable;

/**
 * One private letter; userid is its sender.
 */
public class Message implements Serializable
{
    public String _id;
    public String userid;
    public String text;
    public String create_timestamp;

}
