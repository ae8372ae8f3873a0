package com.drabero.client.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drabero.client.GlobalConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Pictures taken, picked or shown: where they are kept, decoding them small enough, saving them,
 * and sizing the views that show them.
 */
public class ImageUtils {

	/** The size in KB a compressed upload copy (getimage) may have at most. */
	public static int xk = 100;

	/** The folder of the photos taken and picked, ending in "/"; "" without storage. */
	public static String getSDPath(Context context) {
		return dir(context, "image");
	}

	/** The folder of the copies made for upload, ending in "/". */
	public static String getSDTPath(Context context) {
		return dir(context, "image_temp");
	}

	private static String dir(Context context, String name) {
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			return "";
		}
		File dir = new File(root, name);
		dir.mkdirs();
		return dir.getPath() + "/";
	}

	public static void delete(String path) {
		new File(path).delete();
	}

	/** Decodes a file no larger than the screen needs; null when it can't be read. */
	public static Bitmap imageOptimize(String path) {
		return decode(path, GlobalConstants.screenWidth, GlobalConstants.screenHeight);
	}

	/** As imageOptimize(path), and saves the result to dst as the copy to upload. */
	public static Bitmap imageOptimize(String path, String dst) {
		Bitmap bitmap = imageOptimize(path);
		if (bitmap != null) {
			dumpBitmap(bitmap, dst, 80);
		}
		return bitmap;
	}

	public static Bitmap getBitmapByFdPath(String path) {
		return imageOptimize(path);
	}

	private static Bitmap decode(String path, int maxW, int maxH) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (maxW > 0 && maxH > 0
				&& (opts.outWidth / (sample * 2) >= maxW || opts.outHeight / (sample * 2) >= maxH)) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		try {
			FileInputStream in = new FileInputStream(path);
			try {
				return BitmapFactory.decodeFileDescriptor(in.getFD(), null, opts);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Saves bitmap as a JPEG of the given quality (0-100). */
	public static void dumpBitmap(Bitmap bitmap, String path, int quality) {
		if (bitmap == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The picture at path (or bitmap when given) scaled to fit w x h, and the JPEG quality at
	 * which it takes at most maxKb: {Bitmap, Integer}; null when there is no picture.
	 */
	public static Object[] getimage(Bitmap bitmap, String path, int w, int h, int maxKb) {
		Bitmap src = bitmap != null ? bitmap : decode(path, w, h);
		if (src == null) {
			return null;
		}
		float scale = Math.min(1f, Math.min((float) w / src.getWidth(), (float) h / src.getHeight()));
		Bitmap result = Bitmap.createScaledBitmap(src, Math.max(1, (int) (src.getWidth() * scale)),
				Math.max(1, (int) (src.getHeight() * scale)), true);
		int quality = 100;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		result.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() / 1024 > maxKb && quality > 10) {
			quality -= 10;
			out.reset();
			result.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return new Object[] { result, quality };
	}

	/** The rotation the camera stored in the photo's EXIF: 0, 90, 180 or 270. */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/** bitmap turned by degrees (clockwise); null when there is no memory for it. */
	public static Bitmap adjustPhotoRotation(Bitmap bitmap, int degrees) {
		Matrix m = new Matrix();
		m.setRotate(degrees);
		try {
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Where a dialog holding popup goes to open under anchor, right-aligned with it, or above it
	 * when there is no room below: {x, y} on the screen.
	 */
	public static int[] calcPopupXY(View popup, View anchor) {
		int[] loc = new int[2];
		anchor.getLocationOnScreen(loc);
		popup.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int x = Math.max(0, loc[0] + anchor.getWidth() - popup.getMeasuredWidth());
		int y = loc[1] + anchor.getHeight();
		if (y + popup.getMeasuredHeight() > GlobalConstants.screenHeight) {
			y = Math.max(0, loc[1] - popup.getMeasuredHeight());
		}
		return new int[] { x, y };
	}

	public static int[] suan(ImageView iv, Bitmap bitmap, int maxW, int maxH, boolean radian) {
		return suan(iv, bitmap, maxW, maxH, radian, 0, 0, false);
	}

	/**
	 * Shows bitmap in iv scaled to fit maxW x maxH and returns the size it takes {w, h}; null
	 * without a bitmap. With radian the view itself takes that size plus a border of edge pixels
	 * in color, so what is drawn next to the picture can be placed from {w, h}; gray is not used.
	 */
	public static int[] suan(ImageView iv, Bitmap bitmap, int maxW, int maxH, boolean radian,
			int edge, int color, boolean gray) {
		if (bitmap == null || iv == null) {
			return null;
		}
		float scale = Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight());
		int[] wh = new int[] { (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale) };
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setImageBitmap(bitmap);
		if (radian) {
			iv.setPadding(edge, edge, edge, edge);
			iv.setBackgroundColor(color);
			setSize(iv, wh[0] + 2 * edge, wh[1] + 2 * edge);
		}
		return wh;
	}

	/** As suan, but a picture smaller than the box keeps its own size. */
	public static int[] suanYuan(ImageView iv, Bitmap bitmap, int maxW, int maxH, boolean radian,
			int edge, int color, boolean gray) {
		if (bitmap != null && bitmap.getWidth() <= maxW && bitmap.getHeight() <= maxH) {
			return suan(iv, bitmap, bitmap.getWidth(), bitmap.getHeight(), radian, edge, color, gray);
		}
		return suan(iv, bitmap, maxW, maxH, radian, edge, color, gray);
	}

	private static void setSize(View v, int w, int h) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(w, h);
		}
		lp.width = w;
		lp.height = h;
		v.setLayoutParams(lp);
	}

	/** A list picture of w x h as a box of at most half the screen width on its longer side. */
	private static int[] box(float w, float h) {
		float side = GlobalConstants.screenWidth / 2f;
		float scale = side / Math.max(w, h);
		return new int[] { (int) (w * scale), (int) (h * scale) };
	}

	public static void handlerImg(ImageView iv, int w, int h) {
		if (w > 0 && h > 0) {
			int[] wh = box(w, h);
			setSize(iv, wh[0], wh[1]);
		}
	}

	public static void handlerImgLinearLayout(ImageView iv, float w, float h) {
		if (w > 0 && h > 0) {
			int[] wh = box(w, h);
			iv.setLayoutParams(new LinearLayout.LayoutParams(wh[0], wh[1]));
		}
	}

	public static void handlerImgFrameLayout(ImageView iv, int w, int h) {
		int[] wh = box(w, h);
		iv.setLayoutParams(new FrameLayout.LayoutParams(wh[0], wh[1]));
	}

	/** An ad picture across the screen width, as high as its proportions ask. */
	public static void handlerImgAds(ImageView iv, int w, int h) {
		if (w > 0) {
			setSize(iv, GlobalConstants.screenWidth, GlobalConstants.screenWidth * h / w);
		}
	}

	public static void handlerDetailImgAds(ImageView iv, int w, int h) {
		handlerImgAds(iv, w, h);
	}
}
