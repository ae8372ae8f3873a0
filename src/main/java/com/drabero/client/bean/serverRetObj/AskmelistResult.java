/*
 * Server reply: one page of posts in paintlist, plus totalcount.
 */
package com.drabero.client.bean.serverRetObj;

import java.util.List;

public class AskmelistResult extends BaseResult
{
    public List<FirstPageMsb> paintlist;
    public int totalcount;

}
