/*
 * Plain class with no fields; it does not extend BaseResult.
 */
package com.drabero.client.bean.serverRetObj;

public class ProductDetailAnswer
{
}
