package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of v1/asyncconf: one block per requested item. Only signin and profession are read.
 */
public class AsynConfigResult extends BaseResult
{
    public Signin signin;
    public Profession profession;

    public static class Signin implements Serializable
    {
        public int money;// 积分
        public int signincount;// 连续签到天数
        public boolean issignin;// 今天是否已签到
    }

    public static class Profession implements Serializable
    {
        public ArrayList<Tag> items;
    }

}
