/*
 * Checks that convertWordGroup turns Han characters into lower-case pinyin without tone marks or
 * separators, and leaves Latin letters, in their case, and symbols unchanged.
 */
package com.drabero.client.utils;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinYinUtilsTest {

	@Test
	public void hanBecomesToneLessLowerCasePinyinAndTheRestStays() {
		assertEquals("zhangshan", PinYinUtils.convertWordGroup("张山"));
		assertEquals("erqingchun", PinYinUtils.convertWordGroup("而青春"));
		assertEquals("HTC", PinYinUtils.convertWordGroup("HTC"));
		assertEquals("R*&", PinYinUtils.convertWordGroup("R*&"));
	}
}
