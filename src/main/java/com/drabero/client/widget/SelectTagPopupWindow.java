package com.drabero.client.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drabero.client.GlobalConstants;
import com.drabero.client.bean.serverRetObj.ProblemTag;
import com.drabero.client.event.PublishEvent;
import com.drabero.client.utils.Commons;

import de.greenrobot.event.EventBus;

/**
 * Tag picker that opens under the publish button when a class post still has no tag. It lists
 * GlobalConstants.getTaglist(); picking one posts a PublishEvent carrying the tag's _id and closes
 * the popup.
 */
public class SelectTagPopupWindow extends PopupWindow {

	public SelectTagPopupWindow(Activity context, View anchor) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.parseColor("#333333"));
		int padding = Commons.dip2px(context, 12);
		for (final ProblemTag tag : GlobalConstants.getTaglist()) {
			TextView item = new TextView(context);
			item.setText(tag.name);
			item.setTextColor(Color.WHITE);
			item.setTextSize(16);
			item.setPadding(padding * 2, padding, padding * 2, padding);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					EventBus.getDefault().post(new PublishEvent(tag._id));
				}
			});
			layout.addView(item);
		}
		ScrollView scroll = new ScrollView(context);
		scroll.addView(layout);
		setContentView(scroll);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		showAsDropDown(anchor);
	}
}
