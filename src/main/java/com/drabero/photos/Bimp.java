package com.drabero.photos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.drabero.client.utils.ImageUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pictures chosen for one post. paths[i] is a chosen picture and realpaths[i] the file its
 * optimized copy is written to, so both lists change together.
 */
public class Bimp {
	public static List<String> paths = new ArrayList<String>();
	public static List<String> realpaths = new ArrayList<String>();
	/**
	 * Thumbnails made by revitionImageSizeNew, by path.
	 */
	public static Map<String, Bitmap> imageCache = new HashMap<String, Bitmap>();

	private static int opt = 0;

	/**
	 * The name (without folder and ".jpg") that the next added picture's optimized copy gets.
	 */
	public static String getRealOpt() {
		return "real" + opt;
	}

	/**
	 * Adds a chosen picture; its optimized copy goes to ImageUtils.getSDTPath + getRealOpt() + ".jpg".
	 */
	public static void addPath(String path, Context context) {
		paths.add(path);
		realpaths.add(ImageUtils.getSDTPath(context) + getRealOpt() + ".jpg");
		opt++;
	}

	public static void removePath(int index) {
		paths.remove(index);
		realpaths.remove(index);
	}

	/**
	 * Forgets every chosen picture and starts the copy names from the beginning.
	 */
	public static void clearOpts() {
		paths.clear();
		realpaths.clear();
		imageCache.clear();
		opt = 0;
	}

	/**
	 * Decodes the picture at path, shrunk by the largest power of two that keeps it at least
	 * width x height, and keeps it in imageCache.
	 */
	public static Bitmap revitionImageSizeNew(String path, int width, int height) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0) {
			throw new IOException("cannot decode " + path);
		}
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IOException("cannot decode " + path);
		}
		imageCache.put(path, bitmap);
		return bitmap;
	}
}
