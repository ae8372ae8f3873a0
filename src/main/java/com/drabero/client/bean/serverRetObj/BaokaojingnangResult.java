/*
 * Server answer that adds no fields, so parsing keeps only status and msg.
 */
package com.drabero.client.bean.serverRetObj;

public class BaokaojingnangResult extends BaseResult
{

}
