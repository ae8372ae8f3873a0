/*
 * A course title and its url; ClassTempMsb carries arrays of these.
 */
package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

public class CourseMsb implements Serializable
{
    public String coursetitle;
    public String courseurl;

}
