/*
 * Draws its image clipped to the largest circle centred in the view, then adds a red dot on the
 * circle's upper right rim while the flag set by showNotify is true. showNotify only stores the
 * flag and invalidates, so onDraw repaints.
 */
package com.drabero.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round avatar with a red dot at its top right while showNotify(true) (an unread notice).
 */
public class NotificationCircleImageView extends ImageView {

	private boolean notify;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public NotificationCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.RED);
	}

	public void showNotify(boolean show) {
		notify = show;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float radius = Math.min(w, h) / 2;
		path.reset();
		path.addCircle(w / 2, h / 2, radius, Path.Direction.CW);
		// The clip is saved and restored around the image alone, so the dot drawn afterwards is
		// not cut off by the circle.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
		if (notify) {
			// Example: a 100x80 view gives radius 40, a dot of radius 10, centred at (78, 12).
			float dot = radius / 4;
			canvas.drawCircle(w / 2 + radius * 0.7f, h / 2 - radius * 0.7f, dot, paint);
		}
	}
}
