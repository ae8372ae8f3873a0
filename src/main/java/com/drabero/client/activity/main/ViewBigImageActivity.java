/*
 * Shows one image full screen, taken from a URL or a local path in the intent. initDisplay picks a
 * header with or without a share button, then, for a remote image, draws any cached bitmap into a
 * placeholder view while a zoomable view downloads the image and hides the placeholder when it
 * arrives. A local path is decoded straight into the placeholder, and an empty path only darkens
 * the background. The showImage overloads decode from storage or take a bitmap, fall back to a
 * bundled drawable, and turn landscape bitmaps upright before scaling them to the screen.
 */
package com.drabero.client.activity.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.utils.ImageUtils;
import com.drabero.client.utils.TagUtil;
import com.drabero.client.widget.TouchImageView;

public class ViewBigImageActivity extends BaseActivity {
	static final String TAG = TagUtil.getTag(ViewBigImageActivity.class);

	AQuery aq;
	TouchImageView imageview;
	String urlid;
	String imgurl;
	String productId;
	boolean isAccepted;
	int idx;
	private boolean hasShare = false;
	int teacherid = 1;
	private boolean local = false;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_big_image);
		aq = new AQuery(this);
		hasShare = getIntent().getBooleanExtra("hasShare", false);
		if (getIntent().hasExtra("urlid"))
			urlid = getIntent().getStringExtra("urlid");
		initDisplay();
	}

	private void initDisplay() {
		idx = 0;
		imgurl = getIntent().getStringExtra("imgurl");
		local = getIntent().getBooleanExtra("local", false);
		if (hasShare) {
			initHander(true, true, "", 0, cancelListener, "看大图", 0, null, "分享",
					R.drawable.icon_pop_share, problemListener);
		} else {
			initHander(true, "", 0, cancelListener, "看大图", 0, null, "", 0, null);
		}
		if (TextUtils.isEmpty(imgurl)) {
			aq.id(R.id.commend_pic_l).getView()
					.setBackgroundColor(Color.parseColor("#b0000000"));
		} else {
			if (!local) {
				// Whatever is already cached for this URL is drawn first so something shows while
				// the full image loads.
				Bitmap bm = aq.getCachedImage(imgurl);
				ImageUtils.suan(aq.id(R.id.commend_pic1).visible().getImageView(), bm,
						GlobalConstants.screenWidth, GlobalConstants.screenHeight, false, 0, 0,
						false);

				imageview = (TouchImageView) aq.id(R.id.commend_pic).getImageView();
				imageview.setIstu(false);
				// Loads with memory and file caching, no target width and no fallback image; the
				// progress view shows until the callback runs.
				aq.id(R.id.commend_pic)
						.progress(R.id.progress)
						.visible()
						.image(imgurl, true, true, 0, 0, new BitmapAjaxCallback() {

							@Override
							public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
								System.out.println("------callback------" + (bm == null));
								// Hides the placeholder once the download callback runs, then fits
								// the result into the zoomable view.
								aq.id(R.id.commend_pic1).gone();
								ImageUtils.suanYuan(imageview, bm, GlobalConstants.screenWidth,
										GlobalConstants.screenHeight, false, 0, 0, false);
							}
						});

			} else {
				Bitmap bm = ImageUtils.getBitmapByFdPath(imgurl);
				ImageUtils.suan(aq.id(R.id.commend_pic1).visible().getImageView(), bm,
						GlobalConstants.screenWidth, GlobalConstants.screenHeight, false, 0, 0,
						false);
			}
		}
	}

	public void showImage(ImageView imageview, String path) {
		Bitmap b = ImageUtils.getBitmapByFdPath(ImageUtils.getSDPath(this)
				+ path);
		Bitmap b1 = null;
		// A file that cannot be decoded falls back to the bundled startup image.
		if (b == null) {
			b = BitmapFactory.decodeResource(getResources(), R.drawable.startup_bg_img);
		}
		if (b != null && !b.isRecycled()) {
			// 判断，设置图片大小
			if (b.getWidth() > b.getHeight()) {
				b1 = adjustPhotoRotation(b, 90);

				// The original is recycled only when rotation succeeded; on failure b1 stays null
				// and the original is still shown.
				if (b1 != null) {
					b.recycle();
				}
			}
			if (b1 != null) {
				b = b1;
			}

			ImageUtils.suan(imageview, b, GlobalConstants.screenWidth,
					GlobalConstants.screenHeight, false);
		}
	}

	public void showImage(ImageView imageview, Bitmap b) {
		if (b == null) {
			b = BitmapFactory.decodeResource(getResources(), R.drawable.startup_bg_img);
		}
		Bitmap b1 = null;
		if (b != null && !b.isRecycled()) {
			// 判断，设置图片大小
			if (b.getWidth() > b.getHeight()) {
				b1 = adjustPhotoRotation(b, 90);
				if (b1 != null) {
					b.recycle();
				}
			}
			ImageUtils.suan(imageview, b1 != null ? b1 : b, GlobalConstants.screenWidth,
					GlobalConstants.screenHeight, false);
		}
	}

	// Returns null when the rotated bitmap cannot be allocated
	public static Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree) {

		// Rotates about the bitmap centre; createBitmap with the matrix sizes the result to the
		// rotated bounds, so width and height swap for 90 degrees, and filtering smooths the
		// resampled pixels.
		Matrix m = new Matrix();
		m.setRotate(orientationDegree, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);

		Bitmap bm1 = null;
		try {
			bm1 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
		} catch (java.lang.OutOfMemoryError e) {
		}
		return bm1;
	}

	public View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	public View.OnClickListener problemListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};
}
