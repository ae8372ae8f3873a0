/*
 * A serializable entry with a name, an icon and a url.
 */
package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

public class FoundItem implements Serializable
{
    public String name;
    public String icon;
    public String url;

}
