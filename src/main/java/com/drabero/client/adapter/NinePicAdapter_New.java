/*
 * Supplies thumbnail cells for a grid of picture URL strings tied to a FirstPageMsb item. The
 * picture count decides sizing, loading and the column count of the given GridView. A single
 * picture gets one column and a size from the item's stored dimensions. More pictures get three
 * columns of quarter-screen squares. The tap handler reads the item saved by the four-argument
 * constructor and passes its paint, its image list, the tapped position and the author's nickname
 * to PageScrollNewActivity.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.image.PageScrollNewActivity;
import com.drabero.client.bean.serverRetObj.FirstPageMsb;
import com.drabero.client.bean.serverRetObj.Image_Paint;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.client.utils.ImageUtils;
import com.drabero.imageutils.ImageLoaderMsb;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of URL strings for a first-page item. With item data, every thumbnail opens the full-screen viewer.
 */
public class NinePicAdapter_New extends BaseAdapter {

	private AQuery aq;
	private List<String> pics;
	private ArrayList<Image_Paint> lists;
	private Activity mActivity;
	private FirstPageMsb msb;
	private GridView gridView;

	public NinePicAdapter_New(Activity mActivity, List<String> pics,
			GridView gridView, FirstPageMsb data) {
		aq = new AQuery(mActivity);
		// data and data.paint must be non-null because paint.imgs is read here; the single-picture
		// path reads dimensions from this list at the same position as pics.
		this.lists = data.paint.imgs;
		this.msb = data;
		this.mActivity = mActivity;
		this.gridView = gridView;
		this.pics = pics;
	}

	/**
	 * This constructor leaves msb, lists and gridView null. The tap handler reads msb, so taps
	 * do nothing unless the other constructor is used.
	 */
	public NinePicAdapter_New(Activity mActivity, List<String> pics) {
		aq = new AQuery(mActivity);
		this.mActivity = mActivity;
		this.pics = pics;
	}

	@Override
	public int getCount() {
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
		String url = pics.get(position);
		View view = aq.inflate(convertView, R.layout.nine_pic_item, parent);
		aq.recycle(view);
		ImageView imageView = aq.id(R.id.photo).getImageView();
		// The grid is switched to one column for a lone picture and to three columns otherwise; a
		// null gridView leaves it as laid out.
		if (pics.size() == 1) {
			if (gridView != null) {
				gridView.setNumColumns(1);
			}
			// Position is 0 on this path, so lists needs an entry whose imgwidth and imgheight
			// parse as floats; with no lists the layout's size is kept.
			if (lists != null) {
				ImageUtils.handlerImgLinearLayout(imageView, Float
						.parseFloat(lists.get(position).imgwidth),
						Float.parseFloat(lists.get(position).imgheight));
			}
		} else if (pics.size() == 3) {
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					GlobalConstants.screenWidth / 4,
					GlobalConstants.screenWidth / 4));
			if (gridView != null) {
				gridView.setNumColumns(3);
			}
		} else {
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					GlobalConstants.screenWidth / 4,
					GlobalConstants.screenWidth / 4));
			if (gridView != null) {
				gridView.setNumColumns(3);
			}
		}
		if (!TextUtils.isEmpty(url)) {
			// A lone picture loads the HW URL form and more pictures load the Web10 form; an empty
			// URL starts no load.
			if (pics.size() == 1) {
				ImageLoaderMsb
						.getInstance()
						.loadImage(XxmdClientImageApi.getHxImageUrlForHW(url),
								aq.id(R.id.photo).getImageView(),
								R.drawable.img_bg);
			} else {
				ImageLoaderMsb
						.getInstance()
						.loadImage(
								XxmdClientImageApi.getHxImageUrlForWeb10(url),
								aq.id(R.id.photo).getImageView(),
								R.drawable.img_bg);
			}
		}
		// The listener is attached to every cell whichever constructor was used; the null check
		// inside decides whether a tap does anything.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (msb == null) {
					return;
				}
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(mActivity, PageScrollNewActivity.class);
				// The viewer receives the item's paint, the full image list and the tapped
				// position, so it can open on the picture that was touched.
				bundle.putSerializable("paintMsb", msb.paint);
				bundle.putInt("position", position);
				bundle.putSerializable("imgs", lists);
				// msb.author must be non-null here because its nickname is read without a check.
				bundle.putString("nick_name", msb.author.nickname);
				intent.putExtras(bundle);
				mActivity.startActivity(intent);
			}
		});
		return view;
	}
}
