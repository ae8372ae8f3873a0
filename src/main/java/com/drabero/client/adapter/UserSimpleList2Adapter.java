/*
 * Lists recommended users, each row showing a title, a description, one badge and an avatar built
 * from the entry's icon. Callers add pages with addItems and then notify the list themselves,
 * while clearItems empties and notifies in one call; total is only stored for the caller.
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
import com.drabero.client.bean.serverRetObj.v2.RecommandObj;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.framework.util.BitmapUtil;
import com.drabero.imageutils.ImageLoaderMsb;

import java.util.ArrayList;
import java.util.List;

public class UserSimpleList2Adapter extends BaseAdapter{

	private final AQuery aq;

	private List<RecommandObj> dataList;
	
	private int total;

	private Activity act;

	private final ImageOptions teacherIconOptions;
	
	public UserSimpleList2Adapter(Activity act) {
		aq = new AQuery(act);
		this.act = act;
		dataList = new ArrayList<RecommandObj>(); 
		teacherIconOptions = BitmapUtil.getLoadImageOptions(R.drawable.default_student_icon, true);
		teacherIconOptions.animation = R.anim.activity_in_default;
	}
	
	public void setTotal(int total){
		this.total = total;
	}
	
	public int getTotal(){
		return total;
	}

	@Override
	public int getCount() {
		return dataList !=null ? dataList.size() : 0 ;
	}

	@Override
	public RecommandObj getItem(int position) {
		return dataList!=null?dataList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void addItems(List<RecommandObj> list){
		dataList.addAll(list);
	}
	
	public void clearItems(){
		dataList.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("------getView-----position="+position);
		// The row is inflated or reused and aq is pointed at it, so the ids below resolve inside
		// this row.
		final View rowView = aq.inflate(convertView, R.layout.user_simple_list_item2, parent);
		aq.recycle(rowView);

		final RecommandObj data = dataList.get(position);
		if (data != null) {
			// Null title or desc is shown as an empty string, so a recycled row never keeps the
			// previous text.
			aq.id(R.id.tv_name).text(data.title==null?"":data.title);
			aq.id(R.id.tv_desc).text(data.desc==null?"":data.desc);
			// The badge is reset on each bind: ischeck shows the v drawable, otherwise it is
			// removed with GONE; isgov is tested afterwards, so a government entry shows icon_gov
			// even when ischeck is also set.
			if(data.ischeck){
				aq.id(R.id.iv_v).image(R.drawable.v).visibility(View.VISIBLE);
			}else{
				aq.id(R.id.iv_v).visibility(View.GONE);
			}
			if(data.isgov) {
				aq.id(R.id.iv_v).visibility(View.VISIBLE).image(R.drawable.icon_gov);
			}
		} 
		
		// A missing entry or empty icon gets the default student image; otherwise the icon value
		// is turned into a URL by getHxImageUrlForHW and loaded with the same image as
		// placeholder.
		if(data == null || TextUtils.isEmpty(data.icon)){
			aq.id(R.id.iv_icon).image(R.drawable.default_student_icon);
		}else{
			ImageLoaderMsb.getInstance().loadImage(XxmdClientImageApi.getHxImageUrlForHW(data.icon),aq.id(R.id.iv_icon).getImageView(), R.drawable.default_student_icon);
		}
		
		return rowView;
	}
	
}
