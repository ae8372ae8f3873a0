/*
 * Server answer that declares nothing beyond BaseResult.
 */
package com.drabero.client.bean.serverRetObj;

public class NewDynamicResult extends BaseResult
{
}
