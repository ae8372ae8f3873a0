/*
 * Server answer that adds no fields to BaseResult.
 */
package com.drabero.client.bean.serverRetObj;

public class FirstPageResult extends BaseResult
{

}
