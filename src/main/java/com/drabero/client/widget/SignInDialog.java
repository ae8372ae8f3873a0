package com.drabero.client.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.solbevio.client.R;

import com.drabero.client.utils.Commons;

/**
 * Shown after a successful sign-in: the points earned and the run of days signed in. The screens
 * close it themselves after a short delay.
 */
public class SignInDialog extends Dialog {

	private int score;
	private int days;
	private boolean showDays;

	public SignInDialog(Context context, int score, int days) {
		this(context, score, days, true);
	}

	/**
	 * showDays false leaves out the "已连续签到" line, for a screen that shows the days itself.
	 */
	public SignInDialog(Context context, int score, int days, boolean showDays) {
		super(context, R.style.dialog);
		this.score = score;
		this.days = days;
		this.showDays = showDays;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Context context = getContext();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(Color.WHITE);
		int padding = Commons.dip2px(context, 20);
		layout.setPadding(padding, padding, padding, padding);
		addLine(layout, "签到成功", 20, Color.BLACK);
		addLine(layout, "+" + score + "积分", 18, Color.parseColor("#ff8200"));
		if (showDays) {
			addLine(layout, "已连续签到" + days + "天", 14, Color.GRAY);
		}
		setContentView(layout);
	}

	private void addLine(LinearLayout layout, String text, int sp, int color) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setTextSize(sp);
		tv.setTextColor(color);
		layout.addView(tv);
	}
}
