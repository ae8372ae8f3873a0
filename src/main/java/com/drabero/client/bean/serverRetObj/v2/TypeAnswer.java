package com.drabero.client.bean.serverRetObj.v2;

import java.io.Serializable;

/**
 * One entry of a teacher's answer thread (voice, draft voice, text, follow-up question, work,
 * collected item). Entries sort by create_timestamp, which holds epoch milliseconds, oldest first.
 */
public class TypeAnswer implements Serializable, Comparable<TypeAnswer>
{
    public String _id;
    public String create_timestamp;

    @Override
    public int compareTo(TypeAnswer another) {
        long time = Long.parseLong(create_timestamp);
        long anotherTime = Long.parseLong(another.create_timestamp);
        return time < anotherTime ? -1 : (time == anotherTime ? 0 : 1);
    }

}
