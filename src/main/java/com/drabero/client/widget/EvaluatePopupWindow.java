/*
 * Builds a column with a title, three labelled rating rows in the order patience, expertise,
 * experience, and a submit text. It then opens itself in the centre of the parent's window, so a
 * caller only constructs it. Submitting passes the three whole-star ratings to listener in that
 * same order and dismisses the popup.
 */
package com.drabero.client.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.drabero.client.utils.Commons;

/**
 * Asks the post's owner to rate a teacher's answer on patience, expertise and experience (the
 * three marks of the evaluation request). It shows itself in the middle of parent when built.
 * "提交" hands the three marks (1 to 5 stars) to listener and closes the popup.
 */
public class EvaluatePopupWindow extends PopupWindow {

	public interface OnEvaluateListener {
		void onEvaluate(int patient, int professional, int experience);
	}

	public EvaluatePopupWindow(Activity context, View parent, final OnEvaluateListener listener) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setBackgroundColor(Color.WHITE);
		int padding = Commons.dip2px(context, 15);
		layout.setPadding(padding, padding, padding, padding);
		TextView title = new TextView(context);
		title.setText("评价老师");
		title.setTextColor(Color.BLACK);
		title.setTextSize(18);
		layout.addView(title);
		String[] names = { "耐心", "专业性", "体验" };
		// The bars are kept in an array so the submit handler can read them by index in the same
		// order as names.
		final RatingBar[] bars = new RatingBar[names.length];
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			LinearLayout row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			TextView label = new TextView(context);
			label.setText(name);
			label.setTextColor(Color.BLACK);
			label.setMinWidth(Commons.dip2px(context, 60));
			row.addView(label);
			RatingBar bar = bars[i] = new RatingBar(context);
			bar.setNumStars(5);
			// A step of 1 keeps ratings whole, so the int casts below lose nothing.
			bar.setStepSize(1);
			row.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.addView(row);
		}
		TextView submit = new TextView(context);
		submit.setText("提交");
		submit.setTextSize(16);
		submit.setTextColor(Color.parseColor("#45c01a"));
		submit.setPadding(padding, padding, padding, 0);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (RatingBar b : bars) {
					// If any bar is below one star, submit does nothing and the popup stays open
					// until every rating is given.
					if (b.getRating() < 1) {
						return;
					}
				}
				// Example: ratings of 4, 5 and 3 stars call onEvaluate(4, 5, 3).
				listener.onEvaluate((int) bars[0].getRating(), (int) bars[1].getRating(), (int) bars[2].getRating());
				dismiss();
			}
		});
		layout.addView(submit);
		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// Focusable and outside touchable, together with the transparent background drawable, let
		// a touch outside or the back key close the popup without a rating.
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		// showAtLocation uses the parent's window, so the parent must already be attached when the
		// popup is constructed.
		showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}
