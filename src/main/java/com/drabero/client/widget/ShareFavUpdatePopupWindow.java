package com.drabero.client.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.solbevio.client.R;

import com.drabero.client.utils.Commons;

/**
 * Title-bar menu with an icon beside each label. The entries take the ids R.id.pop_share and
 * R.id.pop_fav in that order (share first, favourite second), which the listener switches on.
 */
public class ShareFavUpdatePopupWindow extends PopupWindow {

	private static final int[] IDS = { R.id.pop_share, R.id.pop_fav };

	public ShareFavUpdatePopupWindow(Activity context, String[] names, int[] icons,
			View.OnClickListener listener) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.parseColor("#333333"));
		int padding = Commons.dip2px(context, 12);
		for (int i = 0; i < names.length; i++) {
			TextView item = new TextView(context);
			if (i < IDS.length) {
				item.setId(IDS[i]);
			}
			item.setText(names[i]);
			item.setTextColor(Color.WHITE);
			item.setTextSize(16);
			item.setGravity(Gravity.CENTER_VERTICAL);
			item.setCompoundDrawablesWithIntrinsicBounds(icons[i], 0, 0, 0);
			item.setCompoundDrawablePadding(padding);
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
	}
}
