/*
 * Serializable entry with a title and an icon, plus a description text.
 */
package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

public class CourseNewMsbDesc implements Serializable
{
    public String title;
    public String desc;
    public String icon;

}
