package com.drabero.client.bean.serverRetObj;

import java.util.List;

/**
 * The phone contacts matched against the users: regusers have an account, unregusers only a
 * mobile number to invite.
 */
public class MobileContactUserInfoResult extends BaseResult
{
    public List<UserMsb> regusers;
    public List<UserMsb> unregusers;

}
