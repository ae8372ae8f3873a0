/*
 * Draws up to nine bitmaps as a grid over a white rounded rectangle with a gray outline.
 * setBitmaps stores the list and redraws. onDraw picks a layout by list size: one image fills the
 * inset view, and two sit side by side, centred vertically. Three put one centred image above two,
 * and four form a 2×2 grid. Five to nine fill a 3×3 grid row by row through drawit. A null or
 * empty list draws only the default view, and more than nine draws just the background.
 */
package com.drabero.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * 九宫格图片组合视图
 * 
 */
public class JGGView extends View {

	private final Context context;

	private final int width = 100;
	private final int height = 100;
	/**
	 * Gap in pixels around the grid edge and between cells.
	 */
	private final int border = 5;
	/**
	 * Corner radius of the rounded background.
	 */
	private static int corn = 10;
	Paint mBitmapPaint = new Paint();
	Paint mBitmapPaintS = new Paint();

	private List<Bitmap> bitmaps;
	BitmapShader mBitmapShader;
	Paint mBitmapPaintImg = new Paint();
	private final RectF mDrawableRect = new RectF();
	private final RectF mBorderRect = new RectF();
	private final Matrix mShaderMatrix = new Matrix();

	private List<String> url;

	private int type = 1;

	private Bitmap currentBitmap;

	public List<String> getUrl() {
		return url;
	}

	public void setUrl(List<String> url) {
		this.url = url;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<Bitmap> getBitmaps() {
		return bitmaps;
	}

	public void setBitmaps(List<Bitmap> bitmaps) {
		this.bitmaps = bitmaps;
		invalidate();
	}

	public Bitmap getCurrentBitmap() {
		return currentBitmap;
	}

	public void setCurrentBitmap(Bitmap currentBitmap) {
		this.currentBitmap = currentBitmap;
	}

	public JGGView(Context context, AttributeSet attrs) {

		super(context, attrs);
		this.context = context;
		mBitmapPaint.setStyle(Style.FILL);
		mBitmapPaint.setAntiAlias(true);
		mBitmapPaint.setColor(Color.WHITE);

		mBitmapPaintS.setStyle(Style.STROKE);
		mBitmapPaintS.setAntiAlias(true);
		mBitmapPaintS.setColor(Color.GRAY);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (bitmaps == null || bitmaps.size() == 0) {
			super.onDraw(canvas);
			return;
		}

		int di = getWidth();
		int qi = getHeight();

		// The background always uses a fixed 0–100 rectangle, whatever the view's actual size in
		// di and qi.
		mDrawableRect.set(0, 0, 100, 100);

		canvas.drawRoundRect(mDrawableRect, corn, corn, mBitmapPaint);
		canvas.drawRoundRect(mDrawableRect, corn, corn, mBitmapPaintS);

		switch (bitmaps.size()) {
		case 1:
			// A single image fills the view inset by border on every side, e.g. 5,5 to 95,95 in a
			// 100×100 view.
			drawBitmap(canvas, bitmaps.get(0), border, border, di - border, qi - border);
			break;
		case 2:
			// Two cells split the width, and the row is centred vertically. At 100×100: kk = kk2 =
			// (100-15)/2 = 42, and the rows run from (100-42)/2 = 29 to (100+42)/2 = 71. The left
			// cell spans x 5–47 and the right spans x 52–94.
			int kk = (di - 3 * border) / 2;
			int kk2 = (qi - 3 * border) / 2;
			drawBitmap(canvas, bitmaps.get(0), border, (int) ((qi - kk2) / 2), kk + border, (int) ((qi + kk2) / 2));
			drawBitmap(canvas, bitmaps.get(1), kk + 2 * border, (int) ((qi - kk2) / 2), 2 * kk + 2 * border, (int) ((qi + kk2) / 2));
			break;
		case 3:
			int kk3 = (di - 3 * border) / 2;
			int k3 = (qi - 3 * border) / 2;
			// At 100×100, kk3 = k3 = 42. The top image spans x 29–71 and y 5–47. The two bottom
			// images span y 52–94, at x 5–47 and x 52–94.
			drawBitmap(canvas, bitmaps.get(0), (int) ((di - kk3) / 2), border, (int) ((di + kk3) / 2), k3 + border);
			drawBitmap(canvas, bitmaps.get(1), border, k3 + 2 * border, kk3 + border, 2 * k3 + 2 * border);
			drawBitmap(canvas, bitmaps.get(2), kk3 + 2 * border, k3 + 2 * border, 2 * kk3 + 2 * border, 2 * k3 + 2 * border);
			break;
		case 4:
			int kk4 = (di - 3 * border) / 2;
			int k4 = (qi - 3 * border) / 2;
			drawBitmap(canvas, bitmaps.get(0), border, border, kk4 + border, k4 + border);
			drawBitmap(canvas, bitmaps.get(1), kk4 + 2 * border, border, 2 * kk4 + 2 * border, k4 + border);
			drawBitmap(canvas, bitmaps.get(2), border, k4 + 2 * border, kk4 + border, 2 * k4 + 2 * border);
			drawBitmap(canvas, bitmaps.get(3), kk4 + 2 * border, k4 + 2 * border, 2 * kk4 + 2 * border, 2 * k4 + 2 * border);

			break;
		case 5:
			drawit(5, canvas, di, qi);
			break;
		case 6:
			drawit(6, canvas, di, qi);
			break;
		case 7:
			drawit(7, canvas, di, qi);
			break;
		case 8:
			drawit(8, canvas, di, qi);
			break;
		case 9:
			drawit(9, canvas, di, qi);
			break;
		default:
			break;
		}
	}

	private void drawit(int size, Canvas canvas, int di, int qi) {
		// Cells are a third of the space left after four borders. At 100×100: kk = kqk =
		// (100-20)/3 = 26. That gives columns x 5–31, 36–62 and 67–93, with rows the same, and
		// integer division leaves the last few pixels unused.
		int kk = (di - 4 * border) / 3;
		int kqk = (qi - 4 * border) / 3;
		drawBitmap(canvas, bitmaps.get(0), border, border, kk + border, kqk + border);
		drawBitmap(canvas, bitmaps.get(1), kk + 2 * border, border, 2 * kk + 2 * border, kqk + border);

		drawBitmap(canvas, bitmaps.get(2), (2 * kk) + (3 * border), border, (3 * kk) + (3 * border), kqk + border);
		drawBitmap(canvas, bitmaps.get(3), border, kqk + (2 * border), kk + (border), (2 * kqk) + (2 * border));

		drawBitmap(canvas, bitmaps.get(4), kk + (2 * border), kqk + (2 * border), (2 * kk) + (2 * border), (2 * kqk) + (2 * border));
		// The early returns stop after exactly size cells. The switch only calls this with 5 to 9
		// bitmaps, so every index used exists.
		if (size == 5) {
			return;
		}
		drawBitmap(canvas, bitmaps.get(5), (2 * kk) + (3 * border), kqk + (2 * border), (3 * kk) + (3 * border), (2 * kqk) + (2 * border));
		if (size == 6) {
			return;
		}

		drawBitmap(canvas, bitmaps.get(6), border, (2 * kqk) + (3 * border), kk + (border), (3 * kqk) + (3 * border));
		if (size == 7) {
			return;
		}
		drawBitmap(canvas, bitmaps.get(7), kk + (2 * border), (2 * kqk) + (3 * border), (2 * kk) + (2 * border), (3 * kqk) + (3 * border));
		if (size == 8) {
			return;
		}

		drawBitmap(canvas, bitmaps.get(8), (2 * kk) + (3 * border), 2 * kqk + (3 * border), (3 * kk) + (3 * border), (3 * kqk) + (3 * border));
	}

	/**
	 * The last four arguments are the left, top, right and bottom edges. The null source rectangle
	 * stretches the whole bitmap into that box without keeping its aspect ratio.
	 */
	private void drawBitmap(Canvas canvas, Bitmap bitmap, int l, int t, int w, int h) {

		mBorderRect.set(l, t, w, h);
		canvas.drawBitmap(bitmap, null, mBorderRect, null);

	}

	private void updateShaderMatrix(int mBitmapWidth, int mBitmapHeight) {

		mShaderMatrix.set(null);

		float scale;
		float dx = 0;
		float dy = 0;

		if (mBitmapWidth * mDrawableRect.height() > mDrawableRect.width() * mBitmapHeight) {
			scale = mDrawableRect.height() / (float) mBitmapHeight;
			dx = (mDrawableRect.width() - mBitmapWidth * scale) * 0.5f;
		} else {
			scale = mDrawableRect.width() / (float) mBitmapWidth;
			dy = (mDrawableRect.height() - mBitmapHeight * scale) * 0.5f;
		}

		mShaderMatrix.setScale(scale, scale);
		mShaderMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
		mBitmapShader.setLocalMatrix(mShaderMatrix);

	}
}
