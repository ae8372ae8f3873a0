package com.drabero.client.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading indicator placed in layouts: a spinner over the text "加载中...". show() and cancel()
 * only change its visibility; the layout decides whether it starts visible.
 */
public class LoadingDialog extends LinearLayout {

	private TextView text;

	public LoadingDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		addView(new ProgressBar(context));
		text = new TextView(context);
		text.setText("加载中...");
		text.setTextColor(Color.GRAY);
		addView(text);
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void cancel() {
		setVisibility(GONE);
	}

	public void setBackGround(int color) {
		setBackgroundColor(color);
	}

	public void hideText() {
		text.setVisibility(GONE);
	}
}
