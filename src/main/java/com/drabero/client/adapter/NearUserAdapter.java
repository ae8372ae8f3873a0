/*
 * Fills rows of a nearby-people list from MeDetailMsb records, choosing the row text by the
 * adapter's type. Type 1 shows an answer count and organization, type 2 shows grade and school,
 * and type 3 shows fans, comment count and badges. Each row also gets an avatar, a badge in iv_v
 * and distance text formatted by Commons. Records are appended with addItems and cleared with
 * clearItems, and total is only stored.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.drabero.client.bean.serverRetObj.MeDetailMsb;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.client.utils.Commons;
import com.drabero.imageutils.ImageLoaderMsb;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近的人适配器
 * 
 */
public class NearUserAdapter extends BaseAdapter {
	private final AQuery aq;
	private Activity act;

	private List<MeDetailMsb> dataList;
	/**
	 * Applies to the whole adapter and is separate from each record's data.type used for the badge
	 * below. A value other than 1, 2 or 3 leaves the text views holding whatever the recycled row
	 * had.
	 */
	private int type = 3; //1：老师，2：学生，3：机构
	private int total;
	public void setType(int type) {
		this.type = type;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public MeDetailMsb getItem(int position) {
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	/**
	 * Appends without notifying, so new rows show only after a later notifyDataSetChanged.
	 */
	public void addItems(List<MeDetailMsb> list) {
		dataList.addAll(list);
	}

	public void clearItems() {
		dataList.clear();
		notifyDataSetChanged();
	}

	public NearUserAdapter(Activity act) {
		super();
		this.aq = new AQuery(act);
		this.act = act;
		this.dataList = new ArrayList<MeDetailMsb>();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View res = aq.inflate(convertView, R.layout.near_user_item, parent);
		aq.recycle(res);
		final MeDetailMsb data = dataList.get(position);
		if (data != null) {
			
			if(TextUtils.isEmpty(data.icon)){
				aq.id(R.id.iv_icon).image(R.drawable.default_student_icon);
				}else{
				ImageLoaderMsb.getInstance().loadImage(XxmdClientImageApi.getHxImageUrlForHW(data.icon),aq.id(R.id.iv_icon).getImageView(), R.drawable.default_student_icon);
			}
			// Hidden first because a recycled row may still show it; only adapter type 3 can turn
			// it back on.
			aq.id(R.id.iv_honest).visibility(View.GONE);
			// Badge order matters: ischeck picks a badge from the record's own type, isgov then
			// replaces it with the government icon, and in adapter type 3 the auth check overrides
			// both. For example, type 3 with ischeck true and auth false ends with iv_v hidden.
			if (data.ischeck) {
				if (data.type == 2) {
					aq.id(R.id.iv_v).image(R.drawable.v).visibility(View.VISIBLE);
				} else {
					aq.id(R.id.iv_v).image(R.drawable.icon_v_student).visibility(View.VISIBLE);
				}
			} else {
				aq.id(R.id.iv_v).visibility(View.GONE);
			}	
			if (data.isgov) {
				aq.id(R.id.iv_v).image(R.drawable.icon_gov).visibility(View.VISIBLE);
			}
			if (type == 1) {
				aq.id(R.id.tv_name).text(data.nickname == null ? "" : data.nickname);
				aq.id(R.id.tv_1).text("已回答");
				// Joining with "" turns the count into text, so 0 shows "0".
				aq.id(R.id.tv_2).text(data.answercount + "");
				aq.id(R.id.tv_3).text("个问题");
				aq.id(R.id.tv_city).text(data.local == null ? "" : data.local.province);
				aq.id(R.id.tv_profile).text(data.organization == null ? "" : data.organization.title);
				// Distance and last-active time are joined by a bar with two spaces on each side.
				aq.id(R.id.tv_distance).text(Commons.formatDistance(data.distance) + "  |  " + Commons.getShowdate(data.last_active_time));
			} else if (type == 2) {
				aq.id(R.id.tv_name).text(data.nickname == null ? "" : data.nickname);
				// tv_1 and tv_2 are blanked so a recycled teacher row leaves no count behind, and
				// tv_3 carries the grade alone.
				aq.id(R.id.tv_1).text("");
				aq.id(R.id.tv_3).text(data.grade);
				aq.id(R.id.tv_2).text("");
				aq.id(R.id.tv_city).text(data.local == null ? "" : data.local.province);
				aq.id(R.id.tv_profile).text(data.school == null ? "" : data.school);
				aq.id(R.id.tv_distance).text(Commons.formatDistance(data.distance) + "  |  " + Commons.getShowdate(data.last_active_time));
			} else if (type == 3) {
				aq.id(R.id.tv_name).text(data.title == null ? "" : data.title);
				if(data.auth){
					aq.id(R.id.iv_v).image(R.drawable.icon_studios_v).visibility(View.VISIBLE);
				}else{
					aq.id(R.id.iv_v).visibility(View.GONE);
				}
				if(data.honest){
					aq.id(R.id.iv_honest).visibility(View.VISIBLE);
				} else {
					aq.id(R.id.iv_honest).visibility(View.GONE);
				}
				aq.id(R.id.tv_1).text("");
				aq.id(R.id.tv_2).text(data.fanscount + "");
				aq.id(R.id.tv_3).text("人关注");
				aq.id(R.id.tv_city).text(data.province == null ? "" : data.province);
				aq.id(R.id.tv_profile).text(data.commentcount + "评");
				// Organization rows show only the distance, with no last-active time.
				aq.id(R.id.tv_distance).text(Commons.formatDistance(data.distance));
			}

		}
		return res;
	}

}
