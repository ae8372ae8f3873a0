/*
 * One recommended user: an id, a title, a description, an icon and the ischeck and isgov flags.
 */
package com.drabero.client.bean.serverRetObj.v2;

public class RecommandObj
{
    public String userid;
    public String title;
    public String desc;
    public String icon;
    public boolean ischeck;
    public boolean isgov;

}
