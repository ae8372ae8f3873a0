package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

/**
 * The QQ account a user logged in with.
 */
public class UserQQ implements Serializable
{
    public String openid;
    public String nickname;
    public String icon;

}
