/*
 * Shows a titleless prompt with three lines of text and OK and cancel buttons. The first line is
 * partly coloured red. Each button uses the listener passed to the constructor, or just cancels
 * the dialog when that listener is null.
 */
package com.drabero.client.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cc.solbevio.client.R;

/**
 * 升级提示对话框
 * 
 * 
 */
public class GroupUpgradeDialog extends Dialog {

	private String string1 = "";
	private String string2 = "";
	private String string3 = "";
	/**
	 * Either listener may be null; onCreate then substitutes a plain cancel.
	 */
	View.OnClickListener okListener;
	View.OnClickListener cancleListener;

	public GroupUpgradeDialog(Context context, String string1, String string2, String string3, android.view.View.OnClickListener okListener,
			android.view.View.OnClickListener cancleListener) {
		super(context, R.style.dialog);
		this.string1 = string1;
		this.string2 = string2;
		this.string3 = string3;
		this.okListener = okListener;
		this.cancleListener = cancleListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_upgrade_diglog);

		TextView btn_ok = (TextView) findViewById(R.id.btn_ok);
		TextView btn_cancle = (TextView) findViewById(R.id.btn_cancle);
		TextView text1 = (TextView) findViewById(R.id.text1);
		TextView text2 = (TextView) findViewById(R.id.text2);
		TextView text3 = (TextView) findViewById(R.id.text3);
		
		
		/*
		 * 第6个字符到“积分”之前的文字标红
		 */
		SpannableString ss = new SpannableString(string1);
		// The red range runs from index 6 up to, but not including, the first "积分". For
		// "abcdef123积分" that is indexes 6 to 9, which colours "123". string1 must contain "积分" at
		// index 6 or later. Otherwise the end falls before the start, which includes indexOf
		// returning -1, and setSpan throws.
		ss.setSpan(new ForegroundColorSpan(Color.RED), 6, string1.indexOf("积分"), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		text1.setText(ss);
		text2.setText(string2);
		text3.setText(string3);

		// Without a caller listener, OK behaves the same as cancel.
		if (okListener == null) {
			btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancel();
				}
			});
		} else {
			btn_ok.setOnClickListener(okListener);
		}

		if (cancleListener == null) {
			btn_cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancel();
				}
			});
		} else {
			btn_cancle.setOnClickListener(cancleListener);
		}

	}

}
