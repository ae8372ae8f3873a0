/*
 * Server answer with no fields beyond BaseResult's status and msg.
 */
package com.drabero.client.bean.serverRetObj;

public class UserRequestCodeResult extends BaseResult
{
}
