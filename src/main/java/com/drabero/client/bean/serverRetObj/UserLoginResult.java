/*
 * Server answer that adds no fields, so only status and msg are read.
 */
package com.drabero.client.bean.serverRetObj;

public class UserLoginResult extends BaseResult
{
}
