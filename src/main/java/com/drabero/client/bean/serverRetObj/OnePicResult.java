/*
 * Server answer that adds no fields to BaseResult.
 */
package com.drabero.client.bean.serverRetObj;

public class OnePicResult extends BaseResult
{
}
