/*
 * Shows a flat list of work pictures as a grid three cells wide, treating each list row as three
 * consecutive entries of pics. Callers change the list with addItems, clearItems or delete and
 * then refresh the list view themselves, because none of these calls notifyDataSetChanged.
 * getCount turns the picture count into a row count, and getView fills the cells of one row from
 * indexes position*3 to position*3+2. A tap on any cell opens the picture viewer on the whole list
 * at that cell's flat index.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.image.PageScrollNewActivity;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.WorkPicResult;
import com.drabero.client.bean.serverRetObj.v2.SupportMsb;
import com.drabero.client.widget.SelectAddPopupWindow;
import com.drabero.client.widget.WeiXinLoadingDialog;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.imageutils.ImageLoaderMsb;

import java.util.ArrayList;
import java.util.List;

public class TeacherWorksAdapter extends BaseAdapter{

	private final AQuery aq;

	/**
	 * Flat picture list behind every row; row r reads entries 3r, 3r+1 and 3r+2, so adding or
	 * removing an entry shifts pictures between rows.
	 */
	private final ArrayList<WorkPicResult> pics;
	
	/**
	 * Kept only for callers through setTotal and getTotal; getCount does not use it.
	 */
	private int total;

	public WeiXinLoadingDialog weixinDialog;

	private String userIcon;
	
	private int width;
	
	private BaseProtocol<BaseResult> deleteRequest;
	
	private BaseProtocol<SupportMsb> supportRequest;
	
	SelectAddPopupWindow menuWindow;
	
	private int requestType;
	
	private Activity mActivity;
	
	private String userId;
	private String userNickname;
	
	public TeacherWorksAdapter(Activity act) {
		aq = new AQuery(act);
		pics = new ArrayList<WorkPicResult>();
		mActivity = act;
		// Side length of each square cell is the screen width less 20, split three ways, so a
		// width of 1080 gives 353.
		width = (GlobalConstants.screenWidth-20)/3;
	}
	
	public void setTotal(int total){
		this.total = total;
	}
	
	public int getTotal(){
		return total;
	}

	@Override
	public int getCount() {
		// Rounds the picture count up to whole rows: 7 pictures give 7/3+1 = 3 rows, 6 give
		// exactly 2, and an empty list gives 0, so getView is never asked for a row of an empty
		// list.
		if(pics != null && pics.size() != 0){
			if(pics.size() % 3 == 0){
				return pics.size()/3;
			} else {
				return pics.size()/3+1;
			}
		} else
		return 0;
	}

	@Override
	public WorkPicResult getItem(int position) {
		// Indexes pics directly by the given value; List.get throws for an index outside the list.
		return pics!=null?pics.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void addItems(List<WorkPicResult> list){
	    pics.addAll(list);
	}
	
	public void clearItems(){
		pics.clear();
	}
	
	public void delete(int position){
		// A position at or past the end is ignored, but a negative position still reaches
		// List.remove, which throws.
		if(pics != null && pics.size() > position){
			pics.remove(position);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		System.out.println("------getView-----position="+position+"=="+pics.size());
		final View rowView = aq.inflate(convertView, R.layout.teacher_work_item, parent);
		aq.recycle(rowView);
		
		// Every cell is sized again on each bind, so a recycled row keeps the square width
		// computed in the constructor.
		aq.id(R.id.iv_1).getImageView().setLayoutParams(new LinearLayout.LayoutParams(width, width));
		aq.id(R.id.iv_2).getImageView().setLayoutParams(new LinearLayout.LayoutParams(width, width));
		aq.id(R.id.iv_3).getImageView().setLayoutParams(new LinearLayout.LayoutParams(width, width));
		
		// the last row may hold fewer than three pictures
		if (position == (pics.size()%3==0?(pics.size()/3-1):pics.size()/3)) {
			// Worked case: with 6 pictures the last row is 1 and holds entries 3 to 5, so all
			// three cells are filled; with 7 pictures the last row is 2 and only entry 6 exists.
			if(pics.size() % 3 == 0){
				aq.id(R.id.iv_1).visibility(View.VISIBLE);
				aq.id(R.id.iv_2).visibility(View.VISIBLE);
				aq.id(R.id.iv_3).visibility(View.VISIBLE);
				// An entry with no small URL shows the img_bg drawable instead, so a recycled cell
				// does not keep the previous picture.
				if(TextUtils.isEmpty(pics.get(position*3).small)){
					aq.id(R.id.iv_1).image(R.drawable.img_bg);
				}else{
					ImageLoaderMsb.getInstance().loadImage(pics.get(position*3).small,aq.id(R.id.iv_1).getImageView());
				}
				if(TextUtils.isEmpty(pics.get(position*3+1).small)){
					aq.id(R.id.iv_2).image(R.drawable.img_bg);
				}else{
					ImageLoaderMsb.getInstance().loadImage(pics.get(position*3+1).small, aq.id(R.id.iv_2).getImageView());
				}
				if(TextUtils.isEmpty(pics.get(position*3+2).small)){
					aq.id(R.id.iv_3).image(R.drawable.img_bg);
				}else{
					ImageLoaderMsb.getInstance().loadImage(pics.get(position*3+2).small,aq.id(R.id.iv_3).getImageView());
				}
				// Each listener captures the final position and passes the flat index of its own
				// cell.
				aq.id(R.id.iv_1).clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(position*3);
					}
				});
				aq.id(R.id.iv_2).clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(position*3+1);
					}
				});
				aq.id(R.id.iv_3).clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(position*3+2);
					}
				});
			} else if (pics.size()%3==1) {
				// One picture left over: only the first cell is filled, and the other two are made
				// INVISIBLE, which keeps their space so the single picture stays in the left slot.
				if(TextUtils.isEmpty(pics.get(position*3).small)){
					aq.id(R.id.iv_1).image(R.drawable.img_bg);
				}else{
					ImageLoaderMsb.getInstance().loadImage(pics.get(position*3).small,aq.id(R.id.iv_1).getImageView());
				}
				aq.id(R.id.iv_1).visibility(View.VISIBLE);
				aq.id(R.id.iv_2).visibility(View.INVISIBLE);
				aq.id(R.id.iv_3).visibility(View.INVISIBLE);
				aq.id(R.id.iv_1).clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(position*3);
					}
				});
			} else if (pics.size()%3==2) {
				// Two pictures left over: the first two cells are filled and the third is hidden
				// while keeping its space.
				if(TextUtils.isEmpty(pics.get(position*3).small)){
					aq.id(R.id.iv_1).image(R.drawable.img_bg);
				}else{
					ImageLoaderMsb.getInstance().loadImage(pics.get(position*3).small, aq.id(R.id.iv_1).getImageView());
				}
				if(TextUtils.isEmpty(pics.get(position*3+1).small)){
					aq.id(R.id.iv_2).image(R.drawable.img_bg);
				}else{
					ImageLoaderMsb.getInstance().loadImage(pics.get(position*3+1).small,aq.id(R.id.iv_2).getImageView());
				}
				
				aq.id(R.id.iv_1).visibility(View.VISIBLE);
				aq.id(R.id.iv_2).visibility(View.VISIBLE);
				aq.id(R.id.iv_3).visibility(View.INVISIBLE);
				aq.id(R.id.iv_1).clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(position*3);
					}
				});
				aq.id(R.id.iv_2).clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					    startActivity(position*3+1);
					}
				});
			}
		} else{
			// A row before the last is always full, so all three cells are made visible again in
			// case this view was recycled from a short last row.
			aq.id(R.id.iv_1).visibility(View.VISIBLE);
			aq.id(R.id.iv_2).visibility(View.VISIBLE);
			aq.id(R.id.iv_3).visibility(View.VISIBLE);
			if(TextUtils.isEmpty(pics.get(position*3).small)){
				aq.id(R.id.iv_1).image(R.drawable.img_bg);
			}else{
				ImageLoaderMsb.getInstance().loadImage(pics.get(position*3).small,aq.id(R.id.iv_1).getImageView());
			}
			if(TextUtils.isEmpty(pics.get(position*3+1).small)){
				aq.id(R.id.iv_2).image(R.drawable.img_bg);
			}else{
				ImageLoaderMsb.getInstance().loadImage(pics.get(position*3+1).small, aq.id(R.id.iv_2).getImageView());
			}
			if(TextUtils.isEmpty(pics.get(position*3+2).small)){
				aq.id(R.id.iv_3).image(R.drawable.img_bg);
			}else{
				ImageLoaderMsb.getInstance().loadImage(pics.get(position*3+2).small,aq.id(R.id.iv_3).getImageView());
			}
			aq.id(R.id.iv_1).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(position*3);
				}
			});
			aq.id(R.id.iv_2).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(position*3+1);
				}
			});
			aq.id(R.id.iv_3).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(position*3+2);
				}
			});
		} 

		
		
		return rowView;
	}
	
	private void startActivity(int p) {
		// Passes the whole pics list as "imgs" with the flat index p as "position", so the viewer
		// can page through every picture starting at the tapped one.
		Intent intent = new Intent();
		intent.setClass(aq.getContext(), PageScrollNewActivity.class);
		intent.putExtra("imgs", pics);
		intent.putExtra("iscommon", false);
		intent.putExtra("type", 1);
		
		intent.putExtra("position", p);
		aq.getContext().startActivity(intent);
	}
	
}
