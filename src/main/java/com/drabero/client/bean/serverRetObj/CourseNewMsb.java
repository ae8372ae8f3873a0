/*
 * Serializable entry with just a title and an icon string.
 */
package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

public class CourseNewMsb implements Serializable
{
    public String title;
    public String icon;

}
