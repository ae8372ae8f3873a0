/*
 * Server answer that adds no fields, despite its name.
 */
package com.drabero.client.bean.serverRetObj;

public class TeacherList extends BaseResult
{
}
