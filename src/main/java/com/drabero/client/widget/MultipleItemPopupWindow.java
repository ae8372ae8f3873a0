package com.drabero.client.widget;

import android.app.Activity;
import android.view.View;

import java.util.List;

/**
 * "More" menu under a view. It shows itself when built; each entry carries its label as its tag,
 * which is how the listener tells the entries apart.
 */
public class MultipleItemPopupWindow extends ItemsPopupWindow {

	public MultipleItemPopupWindow(Activity context, View anchor, List<String> items,
			View.OnClickListener listener) {
		super(context);
		for (String name : items) {
			addItem(name, listener).setTag(name);
		}
		setContentView(this.items);
		showAsDropDown(anchor);
	}
}
