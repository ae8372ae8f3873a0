package com.drabero.client.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cc.solbevio.client.R;

/**
 * Title-bar menu with an icon beside each label. The entries take the ids R.id.pop_share and
 * R.id.pop_fav in that order (share first, favourite second), which the listener switches on.
 */
public class ShareFavUpdatePopupWindow extends ItemsPopupWindow {

	private static final int[] IDS = { R.id.pop_share, R.id.pop_fav };

	public ShareFavUpdatePopupWindow(Activity context, String[] names, int[] icons,
			View.OnClickListener listener) {
		super(context);
		for (int i = 0; i < names.length; i++) {
			TextView item = addItem(names[i], listener);
			if (i < IDS.length) {
				item.setId(IDS[i]);
			}
			item.setGravity(Gravity.CENTER_VERTICAL);
			item.setCompoundDrawablesWithIntrinsicBounds(icons[i], 0, 0, 0);
			item.setCompoundDrawablePadding(padding);
		}
		setContentView(items);
	}
}
