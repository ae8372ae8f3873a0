/*
 * A server answer with no fields beyond those BaseResult declares.
 */
package com.drabero.client.bean.serverRetObj.iwaa;

import com.drabero.client.bean.serverRetObj.BaseResult;

public class SendPrivateMessageResult extends BaseResult
{
}
