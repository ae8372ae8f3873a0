package com.drabero.client.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drabero.client.utils.Commons;

/**
 * The menus' popup: white entries in a dark column, closed by a touch outside. The subclasses add
 * their entries with addItem and set the column (or a view holding it) as the content.
 */
class ItemsPopupWindow extends PopupWindow {

	protected final LinearLayout items;
	protected final int padding;

	ItemsPopupWindow(Activity context) {
		super(context);
		items = new LinearLayout(context);
		items.setOrientation(LinearLayout.VERTICAL);
		items.setBackgroundColor(Color.parseColor("#333333"));
		padding = Commons.dip2px(context, 12);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	protected TextView addItem(String text, View.OnClickListener listener) {
		TextView item = new TextView(items.getContext());
		item.setText(text);
		item.setTextColor(Color.WHITE);
		item.setTextSize(16);
		item.setPadding(padding * 2, padding, padding * 2, padding);
		item.setOnClickListener(listener);
		items.addView(item);
		return item;
	}
}
