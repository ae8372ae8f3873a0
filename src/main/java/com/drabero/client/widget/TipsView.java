package com.drabero.client.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A tip that covers a page (for example "请先登录") and acts when tapped.
 */
public class TipsView extends TextView {

	public TipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setTextColor(Color.GRAY);
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void cancel() {
		setVisibility(GONE);
	}

	public void setTips(String tips) {
		setText(tips);
	}

	public void setClickListener(OnClickListener listener) {
		setOnClickListener(listener);
	}
}
