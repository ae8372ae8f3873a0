/*
 * Server answer with followed users as UserMsb entries and a totalcount.
 */
package com.drabero.client.bean.serverRetObj;

import java.util.List;

public class MsbFollowlistResult extends BaseResult
{
    public List<UserMsb> follows;
    public int totalcount;

}
