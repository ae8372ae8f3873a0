/*
 * Wraps a titleless Dialog whose views are built by builder(). The other setters change those
 * views, so builder() must be called first. Buttons go into a horizontal row in equal shares.
 * Nothing appears until show() is called.
 */
package com.drabero.client.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.solbevio.client.R;

import com.drabero.client.utils.Commons;

/**
 * Confirm box: a message, an optional input line and up to two buttons. Used as
 * new AlertDialog(context).builder().setMsg(..).setPositiveButton(..).show(); every setter returns
 * this. A button runs its listener, when there is one, and then closes the box.
 */
public class AlertDialog {

	private Context context;
	private Dialog dialog;
	private TextView msgView;
	private EditText input;
	private LinearLayout buttons;

	public AlertDialog(Context context) {
		this.context = context;
	}

	/**
	 * Each call makes a new dialog and new views, discarding those from an earlier call.
	 */
	public AlertDialog builder() {
		int padding = Commons.dip2px(context, 15);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		layout.setPadding(padding, padding, padding, padding);
		msgView = new TextView(context);
		msgView.setTextColor(Color.BLACK);
		msgView.setTextSize(16);
		msgView.setGravity(Gravity.CENTER);
		msgView.setPadding(0, padding, 0, padding);
		layout.addView(msgView);
		input = new EditText(context);
		input.setVisibility(View.GONE);
		layout.addView(input);
		buttons = new LinearLayout(context);
		layout.addView(buttons);
		dialog = new Dialog(context, R.style.dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		msgView.setText(msg);
		return this;
	}

	public AlertDialog showInput() {
		input.setVisibility(View.VISIBLE);
		return this;
	}

	public String getInputMsg() {
		// Reads the text field even while it is hidden; before showInput it holds whatever was
		// typed, usually nothing.
		return input.getText().toString();
	}

	/**
	 * The negative button always sits left of the positive one.
	 */
	public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		// Inserting at index 0 puts this button first in the row whatever the call order; each
		// call adds another button, so calling it twice gives two.
		buttons.addView(button(text, listener), 0);
		return this;
	}

	public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		buttons.addView(button(text, listener));
		return this;
	}

	private TextView button(String text, final View.OnClickListener listener) {
		TextView button = new TextView(context);
		button.setText(text);
		button.setTextSize(16);
		button.setTextColor(Color.parseColor("#45c01a"));
		button.setGravity(Gravity.CENTER);
		int padding = Commons.dip2px(context, 10);
		button.setPadding(0, padding, 0, padding);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before the dismiss, so it can still read getInputMsg; a null
				// listener just closes the box.
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		// A zero width with weight 1 splits the row evenly: two buttons get half each, and one
		// button takes the whole width.
		button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	public void show() {
		dialog.show();
	}
}
