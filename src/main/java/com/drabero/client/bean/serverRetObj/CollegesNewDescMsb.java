/*
 * Serializable entry with an id, title, description and icon, all held as strings.
 */
package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

public class CollegesNewDescMsb implements Serializable
{
    public String id;
    public String title;
    public String desc;
    public String icon;

}
