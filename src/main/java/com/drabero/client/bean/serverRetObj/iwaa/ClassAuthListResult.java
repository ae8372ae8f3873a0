/*
 * Server answer with the users asking to join the class, as UserInfo entries.
 */
package com.drabero.client.bean.serverRetObj.iwaa;

import com.drabero.client.bean.serverRetObj.BaseResult;

import java.util.ArrayList;

public class ClassAuthListResult extends BaseResult
{
    public ArrayList<UserInfo> list;// 申请加入班级的人

}
