/*
 * Draws a small red filled circle at the top-left inner corner of a text view while the notify
 * flag is on. showNotify sets the flag and forces a redraw, and onDraw paints the circle over the
 * normal text.
 */
package com.drabero.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 
 * @name: RedCircleTextView
 * @desc: 左上角带小红点的文本框
 */
public class RedCircleTextView extends TextView {

	private Paint paint;
	private int radius = 8;
	private boolean showNotify = false;

	public RedCircleTextView(Context context) {
		this(context, null);
	}

	public RedCircleTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RedCircleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
	}
	  
    @Override  
    protected void onDraw(Canvas canvas) {  
        super.onDraw(canvas);  
        if (showNotify) {
        	// The centre sits one radius in from the padding edges, so the circle touches the
        	// padding corner. For example, radius 8 with padding 4 gives centre (12,12), and the
        	// circle spans 4 to 20 on both axes. The radius is used as raw pixels.
        	canvas.drawCircle(getPaddingLeft() + radius, getPaddingTop() + radius, radius, paint);  
        }
    }

	public boolean isShowNotify() {
		return showNotify;
	}

	public void showNotify(boolean showNotify) {
		this.showNotify = showNotify;
		// invalidate schedules onDraw, so the change shows without waiting for a text or layout
		// change.
		invalidate();
	}
	
}
