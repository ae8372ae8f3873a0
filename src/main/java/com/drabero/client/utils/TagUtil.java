/*
 * Builds a log tag: a fixed prefix plus the class's simple name.
 */
package com.drabero.client.utils;

public class TagUtil {
	public static String getTag(Class clazz){
		return "CharterMember." + clazz.getSimpleName();
	}
}
