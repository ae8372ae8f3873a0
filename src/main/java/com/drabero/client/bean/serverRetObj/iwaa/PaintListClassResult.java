/*
 * A server answer with two separate lists, FirstPageMsb entries in paintlist and Recommend entries
 * in recommends, added to BaseResult's fields.
 */
package com.drabero.client.bean.serverRetObj.iwaa;

import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.FirstPageMsb;
import com.drabero.client.bean.serverRetObj.Recommend;

import java.util.List;

public class PaintListClassResult extends BaseResult
{
    public List<FirstPageMsb> paintlist;
    public List<Recommend> recommends;

}
