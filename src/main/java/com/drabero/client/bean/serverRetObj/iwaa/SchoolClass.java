/*
 * One class, serializable, as its _id and name strings.
 */
package com.drabero.client.bean.serverRetObj.iwaa;

import java.io.Serializable;

public class SchoolClass implements Serializable
{
    public String _id;
    public String name;

}
