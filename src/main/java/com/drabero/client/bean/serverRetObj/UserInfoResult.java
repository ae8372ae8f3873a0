/*
 * Server answer carrying users as a list of UserMsb.
 */
package com.drabero.client.bean.serverRetObj;

import java.util.List;

public class UserInfoResult extends BaseResult
{
    public List<UserMsb> users;

}
