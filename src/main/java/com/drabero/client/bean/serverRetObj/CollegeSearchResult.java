/*
 * Server answer with no fields of its own beyond status and msg.
 */
package com.drabero.client.bean.serverRetObj;

public class CollegeSearchResult extends BaseResult
{

}
