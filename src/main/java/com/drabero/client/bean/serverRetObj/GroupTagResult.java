/*
 * Server answer that declares no fields of its own.
 */
package com.drabero.client.bean.serverRetObj;

public class GroupTagResult extends BaseResult
{

}
