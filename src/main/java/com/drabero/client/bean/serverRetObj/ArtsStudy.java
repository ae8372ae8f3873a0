/*
 * Serializable article entry with a title, a news time string and an icon.
 */
package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

public class ArtsStudy implements Serializable
{
    public String title;
    public String newstime;
    public String icon;

}
