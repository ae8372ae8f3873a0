/*
 * Lists recommended users with title, description, badge, avatar and a follow label whose state
 * comes from followMap, a map keyed by user id that the caller passes in and this adapter only
 * reads. Tapping the label sends a user who is not logged in to the login screen; for a logged-in
 * user the tap does nothing here. addItems needs a notifyDataSetChanged from the caller, while
 * clearItems notifies by itself.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cc.solbevio.client.R;
import cc.solbevio.client.activity.SUserLoginActivity;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.drabero.client.GlobalConstants;
import com.drabero.client.bean.serverRetObj.v2.RecommandObj;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.framework.util.BitmapUtil;
import com.drabero.imageutils.ImageLoaderMsb;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserSimpleListAdapter extends BaseAdapter{

	private final AQuery aq;

	private List<RecommandObj> dataList;
	
	private int total;

	private Activity act;

	private Map<String, Boolean> followMap;
	
	private final ImageOptions teacherIconOptions;
	
	public UserSimpleListAdapter(Activity act,Map<String, Boolean> followMap) {
		aq = new AQuery(act);
		this.act = act;
		// The caller's map is kept by reference, so follow changes it makes appear on the next
		// bind; it must not be null, since getView calls containsKey on it.
		this.followMap = followMap;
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
		final View rowView = aq.inflate(convertView, R.layout.user_simple_list_item, parent);
		aq.recycle(rowView);

		final RecommandObj data = dataList.get(position);
		if (data != null) {
			aq.id(R.id.tv_name).text(data.title==null?"":data.title);
			aq.id(R.id.tv_desc).text(data.desc==null?"":data.desc);
			// ischeck shows the v badge and otherwise removes it; isgov is checked second, so it
			// wins and shows icon_gov when both are set.
			if(data.ischeck){
				aq.id(R.id.iv_v).image(R.drawable.v).visibility(View.VISIBLE);
			}else{
				aq.id(R.id.iv_v).visibility(View.GONE);
			}
			if(data.isgov) {
				aq.id(R.id.iv_v).visibility(View.VISIBLE).image(R.drawable.icon_gov);
			}
			// Three states: an id mapped to true shows "已关注" (followed) on a transparent
			// background, false shows "+ 关注" (follow) with the button background, and an absent id
			// hides the label with INVISIBLE so the row keeps its layout. The stored Boolean is
			// unboxed, so a key mapped to null would throw.
			if(followMap.containsKey(data.userid)){
				aq.id(R.id.tv_attention_state).visibility(View.VISIBLE);
				if (followMap.get(data.userid)) {
					aq.id(R.id.tv_attention_state).text("已关注").backgroundColor(0);
				}else{
					aq.id(R.id.tv_attention_state).text("+ 关注").background(R.drawable.list_item_button_bg);
				}
			}else{
				aq.id(R.id.tv_attention_state).visibility(View.INVISIBLE);
			}
		} 
		
		aq.id(R.id.tv_attention_state).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null or empty GlobalConstants.userid counts as logged out.
				if(GlobalConstants.userid == null || GlobalConstants.userid.equals("")){
					Intent intent = new Intent(act, SUserLoginActivity.class);
					act.startActivity(intent);
				}
			}
		});
		// Avatar falls back to the default student image when the entry or its icon is missing;
		// otherwise the URL comes from getHxImageUrlForHW with that image as placeholder.
		if(data == null || TextUtils.isEmpty(data.icon)){
			aq.id(R.id.iv_icon).image(R.drawable.default_student_icon);
		}else{
			ImageLoaderMsb.getInstance().loadImage(XxmdClientImageApi.getHxImageUrlForHW(data.icon),aq.id(R.id.iv_icon).getImageView(), R.drawable.default_student_icon);
		}
		
		return rowView;
	}
	
}
