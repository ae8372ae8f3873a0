/*
 * Draws a centred horizontal row of drawables, one per page, using the selected image at the
 * selected index and the normal image elsewhere. Both images must be given as XML attributes, or
 * the constructor throws IllegalArgumentException. The slot size comes from the normal image's
 * intrinsic size, and the selected image is drawn into the same bounds. Changing the page count
 * requests a new layout as well as a redraw, so a wrap-content width follows the count.
 */
package com.drabero.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.drabero.framework.R;

public class ImageIndicator extends View implements PageIndicator {
	private int count = 0;
	private int selected = 0;
	private int space = 9;
	private int imageWidth = 0;
	private int imageHeight = 0;

	private final Drawable selectedImage;
	private final Drawable normalImage;

	private final Rect mRect = new Rect();

	public ImageIndicator(Context context, AttributeSet attrs)
			throws IllegalArgumentException {
		super(context, attrs);

		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageIndicator);
				
		count = a.getInteger(R.styleable.ImageIndicator_count, count);
		// The spacing is in whole pixels, so the layout below uses integer arithmetic.
		space = a.getDimensionPixelSize(R.styleable.ImageIndicator_space, space);
		selectedImage = a.getDrawable(R.styleable.ImageIndicator_image_selected);
		normalImage = a.getDrawable(R.styleable.ImageIndicator_image_normal);
		
		a.recycle();

		if (count < 0) {
			count = 0;
		}

		if (selectedImage == null || normalImage == null) {
			throw new IllegalArgumentException(
					"Attribute image_selected or image_normal must be specified.");
		}

		// Get Images' size
		imageHeight = normalImage.getIntrinsicHeight();
		imageWidth = normalImage.getIntrinsicWidth();
	}

	@Override
	public void setPageSelected(int index) {
		// The index is not clamped, so an out-of-range value draws every slot with the normal
		// image.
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
			// A new layout is needed because the measured width depends on the count.
			requestLayout();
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

		if (count > 0) {
			mRect.top = getPaddingTop();
			mRect.bottom = mRect.top + imageHeight;

			// The rectangle starts at the first slot. Example: width 100, no padding, imageWidth
			// 10, space 9, count 3 gives a row of 48 and left (100 - 48) / 2 = 26, so the slots
			// span 26-36, 45-55 and 64-74.
			mRect.left = getPaddingLeft() + (getWidth() - getPaddingLeft()
					- getPaddingRight() - imageWidth * count - space
					* (count - 1)) / 2;
			mRect.right = mRect.left + imageWidth;

			// Each step shifts the rectangle by one image width plus one gap; rectangles past the
			// right padding end the loop, and those left of the left padding are skipped.
			for (int i = 0; i < count; ++i, mRect.offset(imageWidth + space, 0)) {
				if (mRect.right > getWidth() - getPaddingRight())
					break;
				else if (mRect.left < getPaddingLeft())
					continue;

				Drawable image = (i == selected) ? selectedImage : normalImage;
				image.setBounds(mRect);
				image.draw(canvas);
			}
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
			// The gaps are added only when count > 0, so an empty indicator measures just its
			// padding.
			result = getPaddingLeft() + getPaddingRight() + imageWidth * count;
			if (count > 0) {
				result += (count - 1) * space;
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
			result = getPaddingTop() + getPaddingBottom() + imageHeight;
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

}
