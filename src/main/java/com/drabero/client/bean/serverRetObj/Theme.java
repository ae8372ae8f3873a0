/*
 * A theme name with its icon and takepartcount.
 */
package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

public class Theme implements Serializable
{
    public String theme;
    public String icon;
    public int takepartcount;

}
