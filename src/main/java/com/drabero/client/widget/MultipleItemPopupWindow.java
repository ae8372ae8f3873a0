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

import java.util.List;

/**
 * "More" menu under a view. It shows itself when built; each entry carries its label as its tag,
 * which is how the listener tells the entries apart.
 */
public class MultipleItemPopupWindow extends PopupWindow {

	public MultipleItemPopupWindow(Activity context, View anchor, List<String> items,
			View.OnClickListener listener) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.parseColor("#333333"));
		int padding = Commons.dip2px(context, 12);
		for (String name : items) {
			TextView item = new TextView(context);
			item.setTag(name);
			item.setText(name);
			item.setTextColor(Color.WHITE);
			item.setTextSize(16);
			item.setPadding(padding * 2, padding, padding * 2, padding);
			item.setOnClickListener(listener);
			layout.addView(item);
		}
		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		showAsDropDown(anchor);
	}
}
