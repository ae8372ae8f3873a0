package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

/**
 * A tag group of the filter popup: name is the popup's position as text, tags are 1-based
 * positions in the problem tag list.
 */
public class FirstItemSaiTag implements Serializable
{
    public String name;
    public int[] tags;

}
