/*
 * Server answer with post rows, recommended entries and a totalcount all in one object.
 */
package com.drabero.client.bean.serverRetObj;

import java.util.List;

public class FirstPageRecommendResult extends BaseResult
{
    public List<FirstPageMsb> paintlist;
    public List<Recommend> recommends;
    public int totalcount;

}
