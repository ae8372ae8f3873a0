package com.drabero.client.bean.serverRetObj.iwaa;

import com.drabero.client.bean.serverRetObj.BaseResult;

/**
 * The user's class: usertype is the user's role in the school, and the ur* fields are the unread
 * counts of each part of the class page.
 */
public class ClassDetailResult extends BaseResult
{
    public int usertype;
    public String schoolid;
    public String schoolname;
    public String classid;
    public String classname;
    public int urall;
    public int uruser;
    public int urpubnotice;
    public int urnotice;
    public int urmenu;
    public int urhomework;
    public int urauthuser;
    public int urcourse;
    public int urclass;

}
