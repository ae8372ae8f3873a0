/*
 * A modal loading dialog whose layout is built in code: a spinner above a white message on a
 * translucent dark background. The message may be set before the dialog is shown. It is kept in
 * msg and put into the text view when onCreate builds it.
 */
package com.drabero.client.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.solbevio.client.R;

import com.drabero.client.utils.Commons;

/**
 * Modal "working" box: a spinner over a short message such as "正在处理中...".
 */
public class WeiXinLoadingDialog extends Dialog {

	private String msg;
	private TextView msgView;

	public WeiXinLoadingDialog(Context context) {
		super(context, R.style.dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before super.onCreate and setContentView,
		// because the window refuses feature requests once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Context context = getContext();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(Color.parseColor("#b0000000"));
		int padding = Commons.dip2px(context, 20);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		msgView = new TextView(context);
		msgView.setTextColor(Color.WHITE);
		msgView.setText(msg);
		layout.addView(msgView);
		setContentView(layout);
	}

	/**
	 * May be called before or after show().
	 */
	public void setShowMsg(String msg) {
		this.msg = msg;
		if (msgView != null) {
			msgView.setText(msg);
		}
	}
}
