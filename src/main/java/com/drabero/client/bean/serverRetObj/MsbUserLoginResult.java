package com.drabero.client.bean.serverRetObj;

import com.drabero.client.bean.serverRetObj.v2.City;

/**
 * The logged-in user. usertype 1 student, 2 teacher; schooltype is the role in the school, and
 * uschoolid/classid name the school and class the user belongs to.
 */
public class MsbUserLoginResult extends BaseResult
{
    public String userid;
    public int usertype;
    public String nickname;
    public String icon;
    public String school;
    public String grade;
    public City local;
    public int cateid;
    public boolean ischeck;
    public int schooltype;
    public String uschoolid;
    public String schoolname;
    public String classid;
    public String classname;

}
