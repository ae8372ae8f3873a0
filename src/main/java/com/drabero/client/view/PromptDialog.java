/*
 * Shows a message with a single button in a titleless dialog whose layout is built in code. The
 * message is fixed at construction and put into the view in onCreate; the button only dismisses
 * the dialog.
 */
package com.drabero.client.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.solbevio.client.R;

import com.drabero.client.utils.Commons;

/**
 * One-off notice (for example the hint to allow camera access) with a "知道了" button.
 */
public class PromptDialog extends Dialog {

	private String msg;

	public PromptDialog(Context context, String msg) {
		super(context, R.style.dialog);
		this.msg = msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature must be requested before any content view is set, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Context context = getContext();
		int padding = Commons.dip2px(context, 15);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		layout.setPadding(padding, padding, padding, padding);
		TextView text = new TextView(context);
		text.setText(msg);
		text.setTextColor(Color.BLACK);
		text.setTextSize(16);
		layout.addView(text);
		TextView ok = new TextView(context);
		ok.setText("知道了");
		ok.setTextSize(16);
		ok.setTextColor(Color.parseColor("#45c01a"));
		ok.setGravity(Gravity.CENTER);
		ok.setPadding(0, padding, 0, 0);
		// No callback is given, so a caller learns of the close only through the Dialog's own
		// dismiss listener.
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		layout.addView(ok);
		setContentView(layout);
	}
}
