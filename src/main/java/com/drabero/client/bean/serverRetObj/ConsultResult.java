/*
 * Server answer listing consult conversations in result, with a totalcount.
 */
package com.drabero.client.bean.serverRetObj;

import java.util.List;

public class ConsultResult extends BaseResult
{
    public List<Consult> result;
    public int totalcount;

}
