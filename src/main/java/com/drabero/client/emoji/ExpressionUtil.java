package com.drabero.client.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns emoji text into images and back. In the input box an emoji is its code, f000 to f039 (the
 * index into the two panel pages); the text sent and received names it "[微笑]", NAMES[index].
 */
public class ExpressionUtil {

	/** The number of emoji the last getExpressionString calls found; callers reset it. */
	public static int emojiNum = 0;

	private static final String[] NAMES = { "[微笑]", "[撇嘴]", "[色]", "[发呆]", "[得意]",
			"[流泪]", "[害羞]", "[闭嘴]", "[睡]", "[大哭]", "[尴尬]", "[发怒]", "[调皮]", "[呲牙]",
			"[惊讶]", "[难过]", "[酷]", "[冷汗]", "[抓狂]", "[吐]", "[偷笑]", "[可爱]", "[白眼]",
			"[傲慢]", "[饥饿]", "[困]", "[惊恐]", "[流汗]", "[憨笑]", "[大兵]", "[奋斗]", "[咒骂]",
			"[疑问]", "[嘘]", "[晕]", "[折磨]", "[衰]", "[骷髅]", "[敲打]", "[再见]" };

	/**
	 * Puts an emoji image over every match of regex in str. isCode says what regex matches: the
	 * codes of the input box (true) or the bracketed names of sent text (false). Matches that
	 * name no emoji stay text.
	 */
	public static SpannableString getExpressionString(Context context, String str,
			String regex, boolean isCode) {
		SpannableString spannableString = new SpannableString(str);
		Matcher matcher = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(str);
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		while (matcher.find()) {
			int index = isCode ? codeIndex(matcher.group()) : nameIndex(matcher.group());
			if (index < 0) {
				continue;
			}
			emojiNum++;
			Drawable drawable = context.getResources().getDrawable(imageOf(index));
			drawable.setBounds(0, 0, size, size);
			spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
					matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

	/** Replaces the codes that regex matches in content by the names that are sent. */
	public static String getExpressionStringToEmojiName(Context context, String content,
			String regex) {
		Matcher matcher = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(content);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			int index = codeIndex(matcher.group());
			matcher.appendReplacement(sb, Matcher.quoteReplacement(index < 0 ? matcher.group()
					: NAMES[index]));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	private static int codeIndex(String code) {
		int index = Integer.parseInt(code.substring(1));
		return index < NAMES.length ? index : -1;
	}

	private static int nameIndex(String name) {
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}

	private static int imageOf(int index) {
		int first = Expressions.expressionImgs.length;
		return index < first ? Expressions.expressionImgs[index]
				: Expressions.expressionImgs1[index - first];
	}
}
