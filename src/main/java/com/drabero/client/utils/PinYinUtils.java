/*
 * Turns each Chinese character of a string into its first lowercase, toneless pinyin reading and
 * keeps every other character as it is. One output format, set up once when the class loads, is
 * shared by all calls.
 */
package com.drabero.client.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Names to pinyin, for sorting and indexing them by letter.
 */
public class PinYinUtils {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as the letter "v", so the result is plain ASCII letters.
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** "张山" gives "zhangshan"; letters, digits and signs are kept as they are. */
	public static String convertWordGroup(String words) {
		StringBuilder sb = new StringBuilder();
		// words must not be null.
		for (char c : words.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
			}
			// A character with several readings takes only the first one.
			if (pinyin != null && pinyin.length > 0) {
				sb.append(pinyin[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
