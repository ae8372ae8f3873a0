package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

/**
 * A contact read from the phone's address book.
 */
public class Contact implements Serializable
{
    public long contactId;
    public String desplayName;
    public String phoneNum;

}
