package com.drabero.client.widget;

import android.app.Activity;
import android.view.View;
import android.widget.ScrollView;

import com.drabero.client.GlobalConstants;
import com.drabero.client.bean.serverRetObj.ProblemTag;
import com.drabero.client.event.PublishEvent;

import de.greenrobot.event.EventBus;

/**
 * Tag picker that opens under the publish button when a class post still has no tag. It lists
 * GlobalConstants.getTaglist(); picking one posts a PublishEvent carrying the tag's _id and closes
 * the popup.
 */
public class SelectTagPopupWindow extends ItemsPopupWindow {

	public SelectTagPopupWindow(Activity context, View anchor) {
		super(context);
		for (final ProblemTag tag : GlobalConstants.getTaglist()) {
			addItem(tag.name, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					EventBus.getDefault().post(new PublishEvent(tag._id));
				}
			});
		}
		ScrollView scroll = new ScrollView(context);
		scroll.addView(items);
		setContentView(scroll);
		showAsDropDown(anchor);
	}
}
