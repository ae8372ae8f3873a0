/*
 * Stores an on/off state and paints it as a rounded track with a white round thumb at the right
 * end when on and the left end when off. Taps reach performClick, because the view is made
 * clickable, and flip the state through setState with notify set to true. The listener is told
 * about each call with notify set, even when the state does not change.
 */
package com.drabero.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.drabero.client.utils.Commons;

/**
 * On/off switch. A tap flips it and tells the SlideListener (open when it turns on, close when it
 * turns off); setState(state, notify) sets it from code and tells the listener only when notify
 * is true.
 */
public class SlideSwitch extends View {

	public interface SlideListener {
		void open(SlideSwitch v);

		void close(SlideSwitch v);
	}

	private boolean state;
	private SlideListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setSlideListener(SlideListener listener) {
		this.listener = listener;
	}

	public void setState(boolean state, boolean notify) {
		this.state = state;
		invalidate();
		if (notify && listener != null) {
			if (state) {
				listener.open(this);
			} else {
				listener.close(this);
			}
		}
	}

	@Override
	public boolean performClick() {
		// The state flips before super.performClick, so an OnClickListener on the view already
		// sees the new state.
		setState(!state, true);
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default size is 50 by 28 dp, and resolveSize lets an exact or smaller size from the
		// parent win.
		setMeasuredDimension(resolveSize(Commons.dip2px(getContext(), 50), widthMeasureSpec),
				resolveSize(Commons.dip2px(getContext(), 28), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float radius = h / 2;
		rect.set(0, 0, getWidth(), h);
		paint.setColor(state ? Color.parseColor("#45c01a") : Color.parseColor("#cccccc"));
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setColor(Color.WHITE);
		// Example: on a 50x28 px switch the radius is 14, so the thumb, of radius 12, sits at x 36
		// when on and x 14 when off.
		float cx = state ? getWidth() - radius : radius;
		canvas.drawCircle(cx, radius, radius - 2, paint);
	}
}
