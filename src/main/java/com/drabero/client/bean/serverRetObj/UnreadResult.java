/*
 * Server answer with no fields beyond status and msg.
 */
package com.drabero.client.bean.serverRetObj;

public class UnreadResult extends BaseResult
{
}
