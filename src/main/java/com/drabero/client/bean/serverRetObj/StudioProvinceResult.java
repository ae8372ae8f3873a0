/*
 * Server answer that declares no fields beyond BaseResult.
 */
package com.drabero.client.bean.serverRetObj;

public class StudioProvinceResult extends BaseResult
{
}
