package com.drabero.client.activity;

import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * State of BaseImageActivity's "take a photo / pick from album" flow: the mode, the temp file
 * names under ImageUtils.getSDPath, the request and message codes, and where the results go.
 * type 1 collects up to 9 pictures into paths for a grid adapter; types 2 to 4 crop one picture
 * and hand it to inter.
 */
public class ImageSelectObj {

	public interface SelectInter {
		void handlerResult();

		void uploadImage(Bitmap bitmap, String url, String width, String height);
	}

	public int type = 1;
	public SelectInter inter;
	public BaseAdapter adapter;
	public ArrayList<String> paths = new ArrayList<String>();
	public Bitmap currentbitmap;
	public int screenWidth, screenHeight;

	/** Type 1 names its n-th photo stf + n + TAGFOR9. */
	public String stf = "select_";
	public String TAGFOR9 = ".jpg";
	public int cnum;
	/** The photo being taken or cropped, and the crop output. */
	public String s = "select.jpg";
	public String s3 = "select_crop.jpg";
	/** The file of the last result. */
	public String s1;

	public int handler1 = 1;
	public int handler2 = 2;
	public int result10 = 10;
	public int result11 = 11;
	public int result12 = 12;
	public int result13 = 13;
	public int result14 = 14;
	public int result18 = 18;

	public void buildSelectObj(int type, SelectInter inter) {
		this.type = type;
		this.inter = inter;
	}
}
