/*
 * Shows work pictures as a grid whose cells are square, each a third of the screen width, and
 * loads each cell's small image through ImageLoaderMsb with a placeholder drawable. Tapping a cell
 * opens PageScrollNewActivity with the whole picture list and the tapped index.
 */
package com.drabero.client.activity.teacher;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.image.PageScrollNewActivity;
import com.drabero.client.bean.serverRetObj.WorkPicResult;
import com.drabero.imageutils.ImageLoaderMsb;

import java.util.ArrayList;

public class TeacherPhotoWallAdapter extends ArrayAdapter<WorkPicResult> {
	private Context context;
	AQuery aq;
	private ArrayList<WorkPicResult> list;
	public TeacherPhotoWallAdapter(Context context, int textViewResourceId, ArrayList<WorkPicResult> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		aq = new AQuery(context);
		this.list = objects;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		WorkPicResult url = getItem(position);
		// The inflate call reuses convertView when it can, and recycle points aq at this row so
		// the following id lookups find views inside this cell only.
		View view = aq.inflate(convertView, R.layout.grid_work_item, parent);
		aq.recycle(view);
		ImageView image = aq.id(R.id.photo).getImageView();
		// Integer division gives the cell side, so a 1080-pixel-wide screen gives 360 by 360
		// pixels.
		image.setLayoutParams(new FrameLayout.LayoutParams(
				GlobalConstants.screenWidth / 3,
				GlobalConstants.screenWidth / 3));
		ImageLoaderMsb.getInstance().loadImage(url.small,
				aq.id(R.id.photo).getImageView(), R.drawable.img_bg);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, PageScrollNewActivity.class);
				intent.putExtra("iscommon", false);
				// The full list is passed, not just the tapped item, so the viewer can page
				// through all pictures starting at the given position.
				intent.putExtra("imgs", list);
				intent.putExtra("type", 1);
				intent.putExtra("position", position);
				context.startActivity(intent);
			}
		});
		return view;
	}
}
