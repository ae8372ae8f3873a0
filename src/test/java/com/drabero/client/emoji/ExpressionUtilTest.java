/*
 * Round-trips emoji text through ExpressionUtil. Codes matched by CODES are turned into bracketed
 * names, and names matched by SHOWN are drawn as ImageSpans. The first test walks both panel
 * tables and checks each name's span and its drawable resource. The second checks a code without a
 * table entry and the static emojiNum counter.
 */
package com.drabero.client.emoji;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpressionUtilTest {

	/**
	 * CODES matches f000 to f099 and f100 to f107. SHOWN matches one bracketed run of CJK
	 * ideographs.
	 */
	private static final String CODES = "f0[0-9]{2}|f10[0-7]";
	private static final String SHOWN = "\\[[\u4e00-\u9fa5]+\\]";
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void everyPanelEmojiIsSentAsANameThatIsShownAsItsImage() {
		for (int page = 0; page < 2; page++) {
			int[] images = page == 0 ? Expressions.expressionImgs : Expressions.expressionImgs1;
			String[] names = page == 0 ? Expressions.expressionImgNames : Expressions.expressionImgNames1;
			for (int i = 0; i < names.length; i++) {
				// Drops the first and last character of the table name to get its code, then wraps
				// it in a leading 好 and a trailing ! so exactly one span is expected.
				String typed = "好" + names[i].substring(1, names[i].length() - 1) + "!";
				String sent = ExpressionUtil.getExpressionStringToEmojiName(context, typed, CODES);
				assertTrue(sent, sent.matches("好" + SHOWN + "!"));
				SpannableString shown = ExpressionUtil.getExpressionString(context, sent, SHOWN, false);
				ImageSpan[] spans = shown.getSpans(0, shown.length(), ImageSpan.class);
				assertEquals(sent, 1, spans.length);
				// The span must end just before the trailing !, at sent.length() - 1.
				assertEquals(sent.length() - 1, shown.getSpanEnd(spans[0]));
				assertEquals(sent, images[i], shadowOf(spans[0].getDrawable()).getCreatedFromResId());
			}
		}
	}

	@Test
	public void codesOutsideTheTableStayTextAndTypedEmojiAreCounted() {
		// f050 matches CODES but stays as text, while f000 is replaced by its name.
		assertEquals("f050[微笑]", ExpressionUtil.getExpressionStringToEmojiName(context, "f050f000", CODES));
		// emojiNum is static and is reset before the counting call. Of the three matches, f107
		// gets neither a count nor a span, so both the count and the span total are 2.
		ExpressionUtil.emojiNum = 0;
		SpannableString typed = ExpressionUtil.getExpressionString(context, "f001f107f002", CODES, true);
		assertEquals(2, ExpressionUtil.emojiNum);
		assertEquals(2, typed.getSpans(0, typed.length(), ImageSpan.class).length);
	}
}
