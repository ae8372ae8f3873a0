package com.drabero.client.bean.serverRetObj;

import com.drabero.client.bean.serverRetObj.v2.City;

import java.io.Serializable;

/**
 * A user as lists and posts show it. type 1 student, 2 teacher (cateid then says which kind, 11
 * studio, 12 publisher); rltype is the follow relation to the viewer.
 */
public class UserMsb implements Serializable
{
    public String _id;
    public String userid;
    public int type;
    public int cateid;
    public String nickname;
    public String icon;
    public String mobile;
    public String grade;
    public String leveldesc;
    public City local;
    public Organization organization;
    public boolean ischeck;
    public boolean isgov;
    public int rltype;
    public int ivstu;// 邀请状态: 0 未邀请, 1 已加群, 2 已邀请, 3 邀请已达上限
    public String create_timestamp;
    public UserMsb touser;// 被赞的人

    // as the author of an answer
    public int supportcount;
    public boolean isevaled;
    public float average;
    public String answer_last_timestamp;

    /**
     * The studio (画室) a user belongs to.
     */
    public static class Organization implements Serializable
    {
        public String _id;
        public String title;
    }

}
