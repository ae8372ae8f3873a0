package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

/**
 * A choice of a filter or of a profession; id may hold several ids joined by commas.
 */
public class Tag implements Serializable
{
    public String id;
    public String name;

}
