package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

/**
 * Carries the courses chosen on the course page back to the answer screen.
 */
public class ClassTempMsb implements Serializable
{
    public CourseMsb[] courses;

}
