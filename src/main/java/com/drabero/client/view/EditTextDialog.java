/*
 * Dialog whose whole layout is built in code: a title, an optional grey message line, a
 * single-line input and a row of two equal-width buttons. The layout is created in onCreate, so
 * nothing in it exists before the dialog is first shown.
 */
package com.drabero.client.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.solbevio.client.R;

import com.drabero.client.utils.Commons;

/**
 * Asks for one line of text (a class name). "确定" only runs the listener, which reads editText and
 * closes the dialog when its request is answered; "取消" closes it.
 */
public class EditTextDialog extends Dialog {

	/**
	 * Public so the confirm listener can read the entered text; it stays null until onCreate runs.
	 */
	public EditText editText;

	private String title;
	private String hint;
	private String msg;
	private String text;
	private View.OnClickListener listener;

	public EditTextDialog(Context context, String title, String hint, String msg,
			View.OnClickListener listener) {
		// The shorter constructor starts the input empty.
		this(context, title, hint, msg, "", listener);
	}

	/**
	 * msg is an extra line under the title, left out when empty; text fills the input.
	 */
	public EditTextDialog(Context context, String title, String hint, String msg, String text,
			View.OnClickListener listener) {
		super(context, R.style.dialog);
		this.title = title;
		this.hint = hint;
		this.msg = msg;
		this.text = text;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before setContentView, which it must precede, so the dialog has no system
		// title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Context context = getContext();
		// The same 15 dp padding is used on all four sides of the white content box.
		int padding = Commons.dip2px(context, 15);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		layout.setPadding(padding, padding, padding, padding);
		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(18);
		layout.addView(titleView);
		if (!TextUtils.isEmpty(msg)) {
			TextView msgView = new TextView(context);
			msgView.setText(msg);
			msgView.setTextColor(Color.GRAY);
			layout.addView(msgView);
		}
		editText = new EditText(context);
		editText.setSingleLine(true);
		editText.setHint(hint);
		editText.setText(text);
		layout.addView(editText);
		LinearLayout buttons = new LinearLayout(context);
		// Cancel is added first, so it sits on the left and confirm on the right.
		buttons.addView(button("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		}));
		// This button gets the caller's listener directly, so pressing it neither dismisses the
		// dialog nor checks the input.
		buttons.addView(button("确定", listener));
		layout.addView(buttons);
		setContentView(layout);
	}

	private TextView button(String label, View.OnClickListener click) {
		TextView button = new TextView(getContext());
		button.setText(label);
		button.setTextSize(16);
		button.setTextColor(Color.parseColor("#45c01a"));
		button.setGravity(Gravity.CENTER);
		int padding = Commons.dip2px(getContext(), 10);
		button.setPadding(0, padding, 0, padding);
		button.setOnClickListener(click);
		// A width of 0 with weight 1 makes the buttons split the row evenly, whatever their
		// labels.
		button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return button;
	}
}
