package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A tag class with its child classes or tags in list.
 */
public class TagClassMsb implements Serializable
{
    public String _id;
    public String title;
    public ArrayList<TagClassMsb> list;

}
