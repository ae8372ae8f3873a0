package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

/**
 * A gallery category. datatype "list" has sub-categories, "item" holds pictures.
 */
public class ImageInfoResult implements Serializable
{
    public String id;
    public String title;
    public String datatype;
    public int count;
    public String last_time;
    public String icon;

}
