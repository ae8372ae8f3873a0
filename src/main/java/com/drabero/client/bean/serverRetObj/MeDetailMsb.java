/*
 * Profile data parsed from the server and read straight from its public fields. local reuses the
 * City type and organization reuses UserMsb.Organization, so changes to those types reach this one
 * too. The int counters declared after distance hold per-kind totals such as works, posts, fans
 * and unread messages, and each one sits in its own field.
 */
package com.drabero.client.bean.serverRetObj;

import com.drabero.client.bean.serverRetObj.v2.City;

import java.io.Serializable;
import java.util.List;

/**
 * A user's profile with its counters, as the user pages and the nearby list show it.
 */
public class MeDetailMsb implements Serializable
{
    public String number;// 用户ID
    public String nickname;
    public String icon;
    public int type;
    public String description;
    public String leveldesc;
    public String homepage;
    public int gender;
    public String mobile;
    public String grade;
    public String school;
    public String province;
    public String title;
    public City local;
    public UserMsb.Organization organization;
    public List<String> profession;
    public String classid;
    public int rltype;
    public boolean recommend;
    public boolean hasphone;
    public String viewphone;
    public String realphone;
    public int hastalk;
    public String talktitle;
    public int money;// 积分
    public boolean ischeck;
    public boolean isgov;
    public boolean auth;
    public boolean honest;
    public String last_active_time;
    public double distance;

    /**
     * Like every int field here, these counters stay 0 when the answer leaves them out.
     */
    public int workscount;
    public int postcount;
    public int videocount;
    public int groupcount;
    public int commentcount;
    public int answercount;
    public int gallerycount;
    public int fanscount;
    public int followcount;
    /**
     * Unread counts, for notices and for private letters.
     */
    public int urnoticecount;
    public int urprivatemesscount;

}
