/*
 * Draws a horizontal row of filled circles, one per page, centred in the padded area, with the
 * circle at the selected index in a second colour. The constructor reads count, spacing, radius
 * and both colours from XML attributes, then clamps radius to at least 1 and count to at least 0.
 * Each setter redraws only when its value changes. onMeasure sizes the view to fit the whole row
 * unless the parent fixes the size.
 */
package com.drabero.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.drabero.framework.R;

public class CircleIndicator extends View implements PageIndicator {
	private int count = 0;
	private int selected = 0;
	/**
	 * Both defaults are used as pixels, since getDimension returns pixels and falls back to these
	 * raw values.
	 */
	private float space = 9;
	private float radius = 9;
	private int point_normal_color;
	private int point_selected_color;
	
	private final Paint paint = new Paint();
	
	public CircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		point_normal_color = Color.parseColor("#666666");
		point_selected_color = Color.parseColor("#000000");
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CircleIndicator);
		count = a.getInteger(R.styleable.CircleIndicator_count, count);
		space = a.getDimension(R.styleable.CircleIndicator_space, space);
		radius = a.getDimension(R.styleable.CircleIndicator_point_radius,
				radius);
		point_normal_color = a.getColor(R.styleable.CircleIndicator_point_normal_color, point_normal_color);
		point_selected_color = a.getColor(R.styleable.CircleIndicator_point_selected_color, point_selected_color);
		
		a.recycle();
		
		// A radius of at least 1 keeps the circles visible and the measured size positive.
		if (radius < 1)
			radius = 1;
		if (count < 0)
			count = 0;
	}

	@Override
	public void setPageSelected(int index) {
		// The index is not clamped, so a value outside 0..count-1 leaves every circle in the
		// normal colour.
		if (selected != index) {
			selected = index;
			invalidate();
		}
	}

	@Override
	public int getPageSelected() {
		return selected;
	}

	@Override
	public void setPageCount(int newCount) {
		if (newCount < 0)
			newCount = 0;
		if (count != newCount) {
			count = newCount;
			invalidate();
		}
	}

	@Override
	public int getPageCount() {
		return count;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true);

		// This is the centre of the first circle. Example: width 100, no padding, radius 9, space
		// 9, count 3 gives a row of 72, leftover 28, half 14, so startX = 9 + 14 = 23 and the
		// centres fall at 23, 50 and 77.
		float startX = getPaddingLeft()
				+ radius
				+ (getWidth() - getPaddingLeft() - getPaddingRight() - radius
						* 2 * count - space * (count - 1)) / 2;
		float y = getPaddingTop()
				+ ((getHeight() - getPaddingTop() - getPaddingBottom()) / 2.0F);

		// Each step moves one diameter plus one gap to the next centre.
		for (int i = 0; i < count; ++i, startX += radius * 2 + space) {
			// When the row is wider than the view, circles past the right padding stop the loop
			// and those left of the left padding are skipped.
			if (startX + radius > getWidth() - getPaddingRight())
				break;
			else if (startX - radius < getPaddingLeft())
				continue;

			paint.setColor((i == selected) ? point_selected_color : point_normal_color);
			canvas.drawCircle(startX, y, radius, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// The extra 1 pixel and the int casts round the fractional row width; the gaps are
			// added only when count > 0, so an empty row needs only padding plus 1.
			result = getPaddingLeft() + getPaddingRight()
					+ (int) (radius * 2 * count) + 1;
			if (count > 0) {
				result += (int) (space * (count - 1));
			}
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = getPaddingTop() + getPaddingBottom()
					+ (int) (2 * radius) + 1;
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

}
