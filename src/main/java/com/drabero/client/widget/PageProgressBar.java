package com.drabero.client.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabero.client.utils.Commons;

/**
 * Builds the "loading more" footer that list screens add under their last row.
 */
public class PageProgressBar {

	/**
	 * text is the line beside the spinner; null shows "正在加载...".
	 */
	public static View getPageProgressBar(Context context, String text) {
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		int padding = Commons.dip2px(context, 10);
		layout.setPadding(padding, padding, padding, padding);
		int size = Commons.dip2px(context, 20);
		layout.addView(new ProgressBar(context), new LinearLayout.LayoutParams(size, size));
		TextView tv = new TextView(context);
		tv.setText(text == null ? "正在加载..." : text);
		tv.setTextColor(Color.GRAY);
		tv.setPadding(padding, 0, 0, 0);
		layout.addView(tv);
		return layout;
	}
}
