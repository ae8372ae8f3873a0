/*
 * Supplies thumbnail cells for a grid of picture URL strings, with optional extras given to the
 * longer constructor. Besides sizing and loading each picture, getView sets the column count of
 * the given GridView: one column for a single picture, three otherwise. The URL list drives the
 * count and the loading, while the lists entries supply the width and height used to size a lone
 * picture. Depending on isClicked, taps either open PageScrollNewActivity with the position and
 * the PaintMsb or run the caller's listener.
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
import com.drabero.client.bean.serverRetObj.Image_Paint;
import com.drabero.client.bean.serverRetObj.PaintMsb;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.client.utils.ImageUtils;
import com.drabero.imageutils.ImageLoaderMsb;

import java.util.ArrayList;
import java.util.List;

public class NinePicAdapter_Answer extends BaseAdapter {

	private AQuery aq;
	private List<String> pics;
	private ArrayList<Image_Paint> lists;
	private Activity mActivity;
	private boolean isClicked;
	private View.OnClickListener listener;
	private GridView gridView;
	PaintMsb paintMsb = null;

	/**
	 * Leaves gridView, lists, listener and paintMsb null and isClicked false. A lone picture then
	 * keeps the layout's size, the grid's columns are not changed, and taps get the null listener.
	 */
	public NinePicAdapter_Answer(Activity mActivity, List<String> pics) {
		aq = new AQuery(mActivity);
		this.mActivity = mActivity;
		this.pics = pics;
	}

	public NinePicAdapter_Answer(Activity mActivity, List<String> pics,
			GridView gridView, ArrayList<Image_Paint> lists, boolean isClicked,
			View.OnClickListener listener, PaintMsb paint) {
		aq = new AQuery(mActivity);
		this.lists = lists;
		this.mActivity = mActivity;
		this.gridView = gridView;
		this.pics = pics;
		this.isClicked = isClicked;
		this.listener = listener;
		this.paintMsb = paint;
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
		if (pics.size() == 1) {
			System.out.println("-----pics---size-getView---------");
			// Setting the column count while rows bind matches the grid to how many pictures it
			// holds; a null gridView skips this.
			if (gridView != null) {
				gridView.setNumColumns(1);
			}
			if (lists != null) {
				// Position is 0 on this path, so lists needs at least one entry whose imgwidth and
				// imgheight parse as floats.
				ImageUtils.handlerImgLinearLayout(imageView,
						Float.parseFloat(lists.get(position).imgwidth),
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

		if (isClicked) {
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mActivity, PageScrollNewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					// The viewer gets the PaintMsb given to the constructor, not the URL list;
					// with the short constructor it is null.
					bundle.putSerializable("paintMsb", paintMsb);
					intent.putExtras(bundle);
					mActivity.startActivity(intent);
				}
			});
		} else {
			// With isClicked false, the caller's listener handles taps and receives this ImageView
			// as its View argument.
			imageView.setOnClickListener(listener);

		}
		return view;
	}
}
