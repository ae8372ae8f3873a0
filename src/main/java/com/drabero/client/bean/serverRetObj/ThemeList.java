/*
 * Server answer that declares no list and no fields of its own.
 */
package com.drabero.client.bean.serverRetObj;

public class ThemeList extends BaseResult
{
}
