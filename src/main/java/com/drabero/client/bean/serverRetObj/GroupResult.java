/*
 * Server answer that adds nothing beyond status and msg.
 */
package com.drabero.client.bean.serverRetObj;

public class GroupResult extends BaseResult
{

}
