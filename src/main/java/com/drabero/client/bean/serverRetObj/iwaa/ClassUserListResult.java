/*
 * A server answer whose list holds UserInfo entries, added to BaseResult's fields.
 */
package com.drabero.client.bean.serverRetObj.iwaa;

import com.drabero.client.bean.serverRetObj.BaseResult;

import java.util.ArrayList;

public class ClassUserListResult extends BaseResult
{
    public ArrayList<UserInfo> list;// 班级成员

}
