/*
 * A server answer that adds one classid string to BaseResult's fields.
 */
package com.drabero.client.bean.serverRetObj.iwaa;

import com.drabero.client.bean.serverRetObj.BaseResult;

public class CreateClassResult extends BaseResult
{
    public String classid;

}
