/*
 * Server answer with fans as UserMsb entries and a totalcount.
 */
package com.drabero.client.bean.serverRetObj;

import java.util.List;

public class MsbFanslistResult extends BaseResult
{
    public List<UserMsb> fans;
    public int totalcount;

}
