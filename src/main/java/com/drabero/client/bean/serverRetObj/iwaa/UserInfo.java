package com.drabero.client.bean.serverRetObj.iwaa;

import java.io.Serializable;

/**
 * A user as the class and letter answers give it: a class member or applicant (type, status,
 * authid, text) or the other side of a letter thread.
 */
public class UserInfo implements Serializable
{
    public String _id;
    public String userid;
    public int type;
    public String icon;
    public String nickname;
    public String classname;
    public String text;
    public int status;// 0 审核中, 1 已通过
    public String authid;

}
