/*
 * A server answer that adds one invitecode string to BaseResult's fields.
 */
package com.drabero.client.bean.serverRetObj.v2;

import com.drabero.client.bean.serverRetObj.BaseResult;

public class InvitecodeResult extends BaseResult
{
    public String invitecode;

}
