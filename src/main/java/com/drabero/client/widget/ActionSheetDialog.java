/*
 * Builds a vertical list of TextView rows in onCreate: the title row without a click action, one
 * clickable row per item, then a cancel row. It places the window at the bottom of the screen
 * across its full width. Item rows dismiss the sheet and then pass their position, counted from
 * one, to the listener. The cancel row only dismisses.
 */
package com.drabero.client.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.solbevio.client.R;

import com.drabero.client.utils.Commons;

/**
 * Sheet of choices at the bottom of the screen: an optional grey title, one row per item and a
 * "取消" row. Tapping an item closes the sheet and reports the item's 1-based number.
 */
public class ActionSheetDialog extends Dialog {

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private String title;
	private String[] items;
	private OnSheetItemClickListener listener;

	public ActionSheetDialog(Context context, String title, String[] items, OnSheetItemClickListener listener) {
		super(context, R.style.dialog);
		this.title = title;
		this.items = items;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.parseColor("#ededed"));
		if (title != null) {
			addRow(layout, title, Color.GRAY, null);
		}
		for (int i = 0; i < items.length; i++) {
			// Example: for items {"Camera", "Album"}, tapping "Album" reports 2, so 0 never
			// reaches the listener.
			final int which = i + 1;
			addRow(layout, items[i], Color.BLACK, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					// The sheet is dismissed before the listener runs, so a listener that opens
					// another dialog does not stack it on this one.
					listener.onClick(which);
				}
			});
		}
		addRow(layout, "取消", Color.BLACK, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(layout);
		// Gravity and size are set on the window after the content, so the sheet hugs the bottom
		// edge at full screen width.
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void addRow(LinearLayout layout, String text, int color, View.OnClickListener click) {
		TextView row = new TextView(getContext());
		row.setText(text);
		row.setTextColor(color);
		row.setTextSize(16);
		row.setGravity(Gravity.CENTER);
		row.setBackgroundColor(Color.WHITE);
		int padding = Commons.dip2px(getContext(), 14);
		row.setPadding(0, padding, 0, padding);
		if (click != null) {
			row.setOnClickListener(click);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The one-pixel top margin lets the grey layout background show between the white rows as
		// a thin separator.
		params.topMargin = 1;
		layout.addView(row, params);
	}
}
