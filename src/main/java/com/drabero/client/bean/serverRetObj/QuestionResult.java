/*
 * Server answer with no fields of its own.
 */
package com.drabero.client.bean.serverRetObj;

public class QuestionResult extends BaseResult
{
}
