package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

/**
 * A gallery picture; tag holds its tag names.
 */
public class PicResult implements Serializable
{
    public String id;
    public String title;
    public String small;
    public String big;
    public String[] tag;
    public UserMsb author;

}
