/*
 * Draws the strings of b evenly down its height and maps each touch's y position to one of them.
 * It calls the listener only when the touched entry changes, highlights that entry, and tints its
 * own background while touched. On release or cancel it clears the choice, the tint and the choose
 * text.
 */
package com.drabero.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Letter index beside the contact list. Touching or sliding over a letter reports it once to the
 * listener and shows it large in the choose text; lifting the finger hides that text.
 */
public class SideBar extends View {

	public static String[] b = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	public interface OnTouchingChangedListener {
		void onTouchingChanged(String s);
	}

	private OnTouchingChangedListener listener;
	private TextView chooseText;
	/**
	 * Index into b of the entry under the finger, or -1 when nothing is touched; onDraw colours
	 * that entry.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setShowChooseText(TextView chooseText) {
		this.chooseText = chooseText;
	}

	public void setOnTouchingChangedListener(OnTouchingChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Example: with a height of 540 and 27 entries, each slot is 20 high, the text size is 14
		// and entry i's baseline is at 20 * (i + 1) - 4.
		float letterHeight = (float) getHeight() / b.length;
		paint.setTextSize(letterHeight * 0.7f);
		for (int i = 0; i < b.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#45c01a") : Color.GRAY);
			canvas.drawText(b[i], getWidth() / 2f, letterHeight * (i + 1) - letterHeight * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: with a height of 540, y = 100 gives 100 / 540 * 27 = 5, that is "E".
		int index = (int) (event.getY() / getHeight() * b.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			setBackgroundColor(Color.TRANSPARENT);
			if (chooseText != null) {
				chooseText.setVisibility(View.INVISIBLE);
			}
		} else {
			setBackgroundColor(Color.parseColor("#40000000"));
			// Comparing with choose keeps a finger resting on one letter from firing again; a y
			// past the bottom edge gives an index of 27 or more and is ignored.
			if (index != choose && index >= 0 && index < b.length) {
				choose = index;
				if (listener != null) {
					listener.onTouchingChanged(b[index]);
				}
				if (chooseText != null) {
					chooseText.setText(b[index]);
					chooseText.setVisibility(View.VISIBLE);
				}
			}
		}
		invalidate();
		// Returning true claims the whole gesture, so the move and up events keep arriving here.
		return true;
	}
}
