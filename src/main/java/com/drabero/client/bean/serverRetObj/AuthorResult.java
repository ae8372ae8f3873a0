package com.drabero.client.bean.serverRetObj;

import java.io.Serializable;

/**
 * The user a notice comes from. type 1 student, 2 teacher (cateid then says which kind).
 */
public class AuthorResult implements Serializable
{
    public String _id;
    public String nickname;
    public String icon;
    public int type;
    public int cateid;

}
