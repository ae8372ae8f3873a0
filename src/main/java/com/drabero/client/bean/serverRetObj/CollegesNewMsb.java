/*
 * Serializable entry that carries only a title string.
 */
package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

public class CollegesNewMsb implements Serializable
{
    public String title;

}
