/*
 * Server answer that adds no fields, leaving only status and msg.
 */
package com.drabero.client.bean.serverRetObj;

public class HotSearchResult extends BaseResult
{

}
