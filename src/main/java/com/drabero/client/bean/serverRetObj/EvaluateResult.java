/*
 * Server answer that declares nothing beyond status and msg.
 */
package com.drabero.client.bean.serverRetObj;

public class EvaluateResult extends BaseResult
{

}
