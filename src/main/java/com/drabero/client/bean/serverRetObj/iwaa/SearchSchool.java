/*
 * One school search hit, serializable: its _id, name and create_timestamp.
 */
package com.drabero.client.bean.serverRetObj.iwaa;

import java.io.Serializable;

public class SearchSchool implements Serializable
{
    public String _id;
    public String name;
    public String create_timestamp;

}
