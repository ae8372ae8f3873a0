/*
 * A question type with an int id and a name, set together through the two-argument constructor.
 */
package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

public class ProblemTag implements Serializable
{
    public int _id;
    public String name;

    public ProblemTag(int _id, String name)
    {
        this._id = _id;
        this.name = name;
    }

}
