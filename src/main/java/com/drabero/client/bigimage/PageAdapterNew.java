/*
 * ViewPager adapter for full-screen zoomable images, taking items from the first non-null of three
 * lists in the order PicResult, Object, Image_Paint. instantiateItem inflates a page holding a
 * PhotoView and a progress bar and adds it to the container. It then resolves a URL from the
 * item's type and hands it to Universal Image Loader, whose listener switches between the bar and
 * the image. The inflated page is itself the key object returned to the pager, which
 * isViewFromObject and destroyItem rely on. A tap on the image goes to the BigImgInter handler if
 * one is set, or else finishes the hosting Activity.
 */
package com.drabero.client.bigimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.drabero.client.bean.serverRetObj.Image_Paint;
import com.drabero.client.bean.serverRetObj.PicResult;
import com.drabero.client.bean.serverRetObj.WorkPicResult;
import com.drabero.client.interfaces.BigImgInter;
import com.drabero.client.utils.Commons;
import com.drabero.client.view.photoview.PhotoView;
import com.drabero.client.view.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class PageAdapterNew extends PagerAdapter {
	private final AQuery aq;
	private final Activity mActivity;

	private final ArrayList<PicResult> list;
	private final ArrayList<Object> listcommon;
	private final ArrayList<Image_Paint> listimages;

	LayoutInflater inflater;

	private DisplayImageOptions options;
	
	private BigImgInter biginter;

	public BigImgInter getBiginter() {
		return biginter;
	}

	public void setBiginter(BigImgInter biginter) {
		this.biginter = biginter;
	}

	public PageAdapterNew(Activity mActivity, ArrayList<PicResult> list,
			ArrayList<Object> listcommon, ArrayList<Image_Paint> listimages) {
		aq = new AQuery(mActivity);
		this.mActivity = mActivity;
		this.list = list;
		this.listcommon = listcommon;
		this.listimages = listimages;
		inflater = LayoutInflater.from(mActivity);
		// Every load shows img_bg while the URI is empty, while loading and on failure. Images are
		// cached in memory and on disk and decoded with exact scaling at full ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.img_bg)
				.showImageOnLoading(R.drawable.img_bg)
				.showImageOnFail(R.drawable.img_bg).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	@Override
	public int getCount() {
		int size = 0;
		if (list != null) {
			size = list.size();
		} else if (listcommon != null) {
			size = listcommon.size();
		} else if (listimages != null) {
			size = listimages.size();
		}
		return size;
	}

	@Override
	public View instantiateItem(ViewGroup container, final int position) {
		// Inflated with a null parent, so the layout params come from the addView call below,
		// which makes the page fill the container both ways.
		View view = View.inflate(mActivity, R.layout.page_item_new, null);

		final PhotoView photoView = (PhotoView) view
				.findViewById(R.id.photoview);

		final ProgressBar pb = (ProgressBar) view.findViewById(R.id.pb);
		// Converts 50dp to pixels for the top padding, pushing each page's content down by that
		// height.
		int padding = Commons.dip2px(mActivity, 50.0F);
		view.setPadding(0, padding, 0, 0);
		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		Object pic = getItem(position);

		// Same URL rules as PageAdapter, plus a WorkPicResult branch that uses big with no suffix.
		// Only listcommon items can reach that branch, because the other two lists are typed. An
		// unmatched type leaves url null, which the loader handles as an empty URI and shows
		// img_bg.
		String url = null;
		if (pic != null && pic instanceof PicResult) {
			url = ((PicResult) pic).big + "!big500";
		} else if (pic != null && pic instanceof Image_Paint) {
			url = ((Image_Paint) pic).imgurl;
		} else if (pic != null && pic instanceof String) {
			url = pic.toString();
		}else if (pic != null && pic instanceof WorkPicResult) {
			url = ((WorkPicResult) pic).big;
		}

		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				// With no handler set, a tap closes the whole Activity hosting the pager.
				if(biginter!=null){
					biginter.handlerBigImg(photoView);
				}else{
					mActivity.finish();				
				}
			}
		});

		// The spinner replaces the PhotoView when loading starts. Completion, failure and
		// cancellation all swap them back, so the spinner never stays visible after any of these
		// three endings.
		ImageLoader.getInstance().displayImage(url, photoView, options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						photoView.setVisibility(View.GONE);
						pb.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						photoView.setVisibility(View.VISIBLE);
						pb.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						photoView.setVisibility(View.VISIBLE);
						pb.setVisibility(View.GONE);
						
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						photoView.setVisibility(View.VISIBLE);
						pb.setVisibility(View.GONE);
					}
				});

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is the page View returned by instantiateItem, so it is removed directly.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public Object getItem(int position) {
		// Uses the same priority as getCount. Returns null when all three lists are null;
		// positions out of range throw from ArrayList.get.
		return list != null ? list.get(position) : listcommon != null ? listcommon
				.get(position) : listimages != null ? listimages.get(position)
				: null;
	}

}
