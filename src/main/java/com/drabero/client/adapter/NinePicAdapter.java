/*
 * Supplies thumbnail cells for a grid of Image_Paint pictures. Each cell inflates nine_pic_item,
 * sizes its image and starts a load through ImageLoaderMsb with img_bg as the placeholder. A lone
 * picture is sized from its own width and height and loaded through the HW URL form. With more
 * pictures, each cell is a square a quarter of the screen wide and uses the Web10 form. If
 * setViewBig(true) is called before the grid binds, a tap opens PageScrollNewActivity with the
 * tapped position and the whole list.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.image.PageScrollNewActivity;
import com.drabero.client.bean.serverRetObj.Image_Paint;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.client.utils.ImageUtils;
import com.drabero.framework.util.BitmapUtil;
import com.drabero.imageutils.ImageLoaderMsb;

import java.util.ArrayList;

public class NinePicAdapter extends BaseAdapter {

	private AQuery aq;
	private ArrayList<Image_Paint> pics;
	private Activity mActivity;
	private boolean viewBig = false;
	private final ImageOptions paintIconOptions;

	public NinePicAdapter(Activity mActivity, ArrayList<Image_Paint> pics) {
		aq = new AQuery(mActivity);
		this.mActivity = mActivity;
		this.pics = pics;
		paintIconOptions = BitmapUtil.getLoadImageOptions(R.drawable.img_bg, false);
		paintIconOptions.animation = R.anim.activity_in_default; // 添加打开窗口动画
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid asks getView for no rows and its unguarded
		// pics.get is not reached.
		return pics == null ? 0 : pics.size();
	}

	@Override
	public Object getItem(int position) {
		return pics == null ? null : pics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Image_Paint img = pics.get(position);
		View view = aq.inflate(convertView, R.layout.nine_pic_item, parent);
		aq.recycle(view);
		ImageView image = aq.id(R.id.photo).getImageView();
		// imgwidth and imgheight must hold numeric strings here; a null or non-numeric value makes
		// Float.parseFloat throw.
		if (pics.size() == 1) {
			System.out.println("-----pics---size-getView---------");
			ImageUtils.handlerImgLinearLayout(image, Float.parseFloat(pics.get(position).imgwidth), Float.parseFloat(pics.get(position).imgheight));
		}else if (pics.size()==4) {
			image.setLayoutParams(new LinearLayout.LayoutParams(GlobalConstants.screenWidth/4, GlobalConstants.screenWidth/4));
		}else {
			image.setLayoutParams(new LinearLayout.LayoutParams(GlobalConstants.screenWidth/4, GlobalConstants.screenWidth/4));
		}
		// A null or empty URL starts no load.
		if (!TextUtils.isEmpty(img.imgurl)) {
			if (pics.size() == 1) {
				ImageLoaderMsb.getInstance().loadImage(XxmdClientImageApi.getHxImageUrlForHW(img.imgurl),
						aq.id(R.id.photo).getImageView(),R.drawable.img_bg);
			}else {
				ImageLoaderMsb.getInstance().loadImage(XxmdClientImageApi.getHxImageUrlForWeb10(img.imgurl),
						aq.id(R.id.photo).getImageView(),R.drawable.img_bg);
			}
		}

		if (viewBig) {
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						intent.setClass(mActivity, PageScrollNewActivity.class);
						bundle.putInt("position", position);
						// The whole list goes into the bundle as a Serializable, so the viewer can
						// page through every picture starting at the tapped position.
						bundle.putSerializable("imgs", pics);
						intent.putExtras(bundle);
						mActivity.startActivity(intent);
					
				}
			});
		}
		return view;
	}

	public boolean isViewBig() {
		return viewBig;
	}

	/**
	 * @param viewBig the viewBig to set
	 */
	public void setViewBig(boolean viewBig) {
		// Read by getView, so only cells bound after this call get the tap handler.
		this.viewBig = viewBig;
	}
}
