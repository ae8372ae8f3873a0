/*
 * Server answer with only status and msg.
 */
package com.drabero.client.bean.serverRetObj;

public class StudioSearchResult extends BaseResult
{
}
