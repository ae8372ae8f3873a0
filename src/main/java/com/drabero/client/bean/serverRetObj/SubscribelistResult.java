/*
 * Server answer with subscriptions as SubscribeMsb entries and a totalcount.
 */
package com.drabero.client.bean.serverRetObj;

import java.util.List;

public class SubscribelistResult extends BaseResult
{
    public List<SubscribeMsb> subscribes;
    public int totalcount;

}
