package com.drabero.client.utils;

import android.icu.text.Transliterator;

/**
 * Names to pinyin, for sorting and indexing them by letter.
 */
public class PinYinUtils {

	private static Transliterator transliterator;

	/** "张山" gives "zhangshan"; letters, digits and signs are kept as they are. */
	public static synchronized String convertWordGroup(String words) {
		if (transliterator == null) {
			transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		return transliterator.transliterate(words).replace(" ", "");
	}
}
