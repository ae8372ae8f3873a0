/*
 * Answer type for calls whose body only needs status and msg.
 */
package com.drabero.client.bean.serverRetObj;

public class EmptyResult extends BaseResult
{

}
