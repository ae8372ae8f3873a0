/*
 * Shows the people who liked a post as list rows, each with name, badge, a "liked X" line, a
 * subtitle, time, province and avatar. Callers fill the list through addItems and clearItems.
 * getView rebinds a possibly recycled row view through the shared AQuery. Tapping the row, avatar
 * or name opens that user's page through the hosting activity, which must be a BaseActivity.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.UserMsb;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.client.utils.Commons;
import com.drabero.client.view.SupportClickSpan;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.imageutils.ImageLoaderMsb;

import java.util.ArrayList;
import java.util.List;

public class SupportAdapter extends BaseAdapter {
	private final AQuery aq;
	private List<UserMsb> dataList;
	private int total;
	private BaseProtocol<BaseResult> baseRequest;
	private Activity mActivity;
	/**
	 * The viewer's own user id; a like aimed at this id is worded as aimed at the thread starter
	 * instead of at a nickname.
	 */
	private String userid;
	public SupportAdapter(Activity act,String userid) {
		this.aq = new AQuery(act);
		mActivity=act;
		this.userid=userid;
		dataList = new ArrayList<UserMsb>();
	}

	/**
	 * Only stored for callers, such as a total count from the server; getCount ignores it and uses
	 * the loaded items.
	 */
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
	public UserMsb getItem(int position) {
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Does not call notifyDataSetChanged, unlike clearItems, so callers must notify after adding
	 * for the list to redraw.
	 */
	public void addItems(List<UserMsb> list) {
		dataList.addAll(list);
	}

	public void clearItems() {
		dataList.clear();
		notifyDataSetChanged();
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("---support---getView-----position="+position);
		// aq.inflate reuses convertView when given one, and recycle points later aq.id lookups at
		// this row, so every lookup below hits the current row.
		convertView = aq.inflate(convertView, R.layout.support_item, parent);
		aq.recycle(convertView);
		final UserMsb data = dataList.get(position);
		if(data!=null){
			aq.id(R.id.tv_name).text(data.nickname==null?"":data.nickname);
			if(data.ischeck){
				Drawable right;
				if(data.type==1){
					right = mActivity.getResources().getDrawable(R.drawable.icon_v_student);
				}else{
					right = mActivity.getResources().getDrawable(R.drawable.v);
				}
				// Bounds must be set by hand because setCompoundDrawables, unlike its
				// IntrinsicBounds variant, draws the drawable at its current bounds.
				right.setBounds(0, 0, Commons.dip2px(mActivity, 15),Commons.dip2px(mActivity, 15));
				aq.id(R.id.tv_name).getTextView().setCompoundDrawablePadding(Commons.dip2px(mActivity, 5));
				aq.id(R.id.tv_name).getTextView().setCompoundDrawables(null, null, right, null); 
			}else{
				// Clearing is needed because a recycled row may still carry the badge of the user
				// it last showed.
				aq.id(R.id.tv_name).getTextView().setCompoundDrawables(null, null, null, null); 
			}
			// Runs after the verified badge, so when both ischeck and isgov are set the government
			// icon replaces it.
			if(data.isgov){
				Drawable right  = mActivity.getResources().getDrawable(R.drawable.icon_gov);
				right.setBounds(0, 0, Commons.dip2px(mActivity, 15),Commons.dip2px(mActivity, 15));
				aq.id(R.id.tv_name).getTextView().setCompoundDrawablePadding(Commons.dip2px(mActivity, 5));
				aq.id(R.id.tv_name).getTextView().setCompoundDrawables(null, null, right, null);
			}
			
			//内容
			if(data.touser!=null&&data.touser._id.equals(userid)){
				// The span from 1 to 3 covers the two characters after the leading one, the words
				// naming the thread starter, drawn in the given red.
				String content="向楼主点了赞";
				SpannableString sps = new SpannableString(content);
				sps.setSpan(new SupportClickSpan(mActivity,Color.parseColor("#f95555"),TextUtils.isEmpty(data.touser._id)?"":data.touser._id,data.touser.type + "",data.touser.cateid+ ""), 1, 3,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				aq.id(R.id.tv_desc).getTextView().setText(sps);
				// LinkMovementMethod lets the TextView route taps to the span; without it the span
				// would not react.
				aq.id(R.id.tv_desc).getTextView().setMovementMethod(LinkMovementMethod.getInstance());
			}else if(data.touser!=null&&!data.touser._id.equals(userid)){
				String nick=data.touser.nickname==null?"":data.touser.nickname;
				String content="向"+nick+"点了赞";
				SpannableString sps = new SpannableString(content);
				// The span starts after the one leading character and covers the nickname; for
				// nickname "Ann" the text becomes 向Ann点了赞 and the span runs 1 to 4. An empty
				// nickname gives an empty span.
				sps.setSpan(new SupportClickSpan(mActivity,TextUtils.isEmpty(data.touser._id)?"":data.touser._id,data.touser.type + "",data.touser.cateid+ ""), 1, 1+nick.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				aq.id(R.id.tv_desc).getTextView().setText(sps);
				aq.id(R.id.tv_desc).getTextView().setMovementMethod(LinkMovementMethod.getInstance());
			}else{
				// Clears text left over from a recycled row.
				aq.id(R.id.tv_desc).text("");
			}			
			// The subtitle depends on the liker's type: grade for 1, organization title for 2,
			// empty otherwise.
			if(data.type==1){
				aq.id(R.id.tv_extra).text(TextUtils.isEmpty(data.grade)?"":data.grade);
			}else if(data.type==2){
				aq.id(R.id.tv_extra).text(data.organization==null?"":(TextUtils.isEmpty(data.organization.title)?"":data.organization.title));
			}else{
				aq.id(R.id.tv_extra).text("");
			}
			aq.id(R.id.tv_time).text(Commons.getImShowdate(data.create_timestamp));
			aq.id(R.id.tv_location).text(data.local==null?"":(TextUtils.isEmpty(data.local.province)?"":data.local.province));
			if(TextUtils.isEmpty(data.icon)){
				aq.id(R.id.iv_icon).image(R.drawable.default_student_icon);
			}else{
				ImageLoaderMsb.getInstance().loadImage(XxmdClientImageApi.getHxImageUrlForHW(data.icon),aq.id(R.id.iv_icon).getImageView(),R.drawable.default_student_icon);
			}
		}
		// Listeners are set on every bind so a recycled row opens the user it now shows, not the
		// one it showed before.
		aq.id(R.id.support_layout).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jump2activity(data);
			}
		});
		aq.id(R.id.iv_icon).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jump2activity(data);
			}
		});
		aq.id(R.id.tv_name).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jump2activity(data);
			}
		});
		return convertView;
	}
	
	/**
	 * Casts the host activity, so an adapter built with an activity that is not a BaseActivity
	 * fails here on the first tap.
	 */
	private void jump2activity(UserMsb data){
		((BaseActivity)mActivity).startUserBrowserActivity(data._id, data.type, data.cateid);
	}
}
