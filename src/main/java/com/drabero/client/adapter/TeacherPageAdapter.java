/*
 * Lists teacher rows with nickname, badge, avatar and one subtitle line chosen by the mode passed
 * in. Callers fill the list through addItems and clearItems, and getView rebinds a possibly
 * recycled row through the shared AQuery.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.drabero.client.bean.serverRetObj.TeacherMsb;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.framework.util.BitmapUtil;
import com.drabero.imageutils.ImageLoaderMsb;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TeacherPageAdapter extends BaseAdapter {
	private final AQuery aq;
	private final ImageOptions teacherIconOptions;
	private final List<TeacherMsb> dataList;
	private int total;
	/**
	 * Picks the subtitle: 1 description, 2 last active time, 3 answer count, 4 follower count; any
	 * other value leaves that line as the recycled row had it.
	 */
	private int type;

	public TeacherPageAdapter(Activity act,int type) {
		this.type=type;
		this.aq = new AQuery(act);
		dataList = new ArrayList<TeacherMsb>();
		teacherIconOptions = BitmapUtil.getLoadImageOptions(R.drawable.default_student_icon, true);
		teacherIconOptions.animation = R.anim.activity_in_default;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getTotal() {
		return total;
	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public TeacherMsb getItem(int position) {
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Does not notify, so callers must call notifyDataSetChanged after adding.
	 */
	public void addItems(List<TeacherMsb> list) {
		dataList.addAll(list);
	}

	public void clearItems() {
		dataList.clear();
		notifyDataSetChanged();
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = aq.inflate(convertView, R.layout.teacher_item, parent);
		aq.recycle(convertView);
		TeacherMsb data = dataList.get(position);
		// Resets the avatar first so a recycled row never shows the previous teacher's picture
		// while the new one loads.
		aq.id(R.id.user_icon).image(R.drawable.default_student_icon);
		if(data!=null){
			aq.id(R.id.name).text(data.nickname==null?"":data.nickname);
			
			if(type==1){
				aq.id(R.id.level_).text(data.sdescription==null?"":data.sdescription);
			}else if(type==2){
				// last_active_time holds epoch milliseconds
				Date date = data.last_active_time==null?null:new Date(Long.valueOf(data.last_active_time));
				aq.id(R.id.level_).text(data.last_active_time==null?"":"最近活跃："+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
			}else if(type==3){
				aq.id(R.id.level_).text("回答数："+data.answercount);
			}else if(type==4){
				aq.id(R.id.level_).text("粉丝数："+data.fanscount);
			}
			// A verified teacher of type 2 gets the v badge and any other type the student badge;
			// unverified rows hide the badge view.
			if(data.ischeck){
				if(data.type==2){
					aq.id(R.id.iv_v).image(R.drawable.v).visibility(View.VISIBLE);
				}else{
					aq.id(R.id.iv_v).image(R.drawable.icon_v_student).visibility(View.VISIBLE);
				}
			}else{
				aq.id(R.id.iv_v).visibility(View.GONE);
			}
			// Comes after the verified check, so the government icon replaces either badge and
			// also shows for unverified rows.
			if(data.isgov){
				aq.id(R.id.iv_v).image(R.drawable.icon_gov).visibility(View.VISIBLE);
			}
			
			if(TextUtils.isEmpty(data.icon)){
				aq.id(R.id.user_icon).image(R.drawable.default_student_icon);
			}else{
				ImageLoaderMsb.getInstance().loadImage(XxmdClientImageApi.getHxImageUrlForHW(data.icon),aq.id(R.id.user_icon).getImageView(),R.drawable.default_student_icon);
			}
		}
		return convertView;
	}
}
