/*
 * Backs a list of users with a follow button on each row, bound in getView through one shared
 * AQuery. The button's text and style come from each user's rltype, and a tap sends a follow or
 * unfollow request built by IwaaApi. When the server answers with status 0, the callback changes
 * rltype on the same UserMsb object and calls notifyDataSetChanged, so the next bind redraws the
 * button from the new state. With no network, a tap only shows a toast.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.UserMsb;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.BitmapUtil;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;
import com.drabero.imageutils.ImageLoaderMsb;

import java.util.ArrayList;
import java.util.List;
import android.widget.Toast;

public class AttentionAdapter extends BaseAdapter {

	private final AQuery aq;
	private List<UserMsb> dataList;
	private int total;
	private final ImageOptions teacherIconOptions;
	/**
	 * Holds the request from the latest tap; each tap replaces it.
	 */
	private BaseProtocol<BaseResult> baseRequest;

	private int type;
	private Activity act;

	public AttentionAdapter(Activity act, int type) {
		aq = new AQuery(act);
		this.act = act;
		this.type = type;
		dataList = new ArrayList<UserMsb>();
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
	public UserMsb getItem(int position) {
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends without notifying; the caller must refresh the list afterwards.
	 */
	public void addItems(List<UserMsb> list) {
		dataList.addAll(list);
	}

	public void clearItems() {
		dataList.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = aq.inflate(convertView, R.layout.attention_item, parent);
		aq.recycle(convertView);

		final UserMsb data = dataList.get(position);
		if (data != null) {
			aq.id(R.id.tv_name).text(data.nickname == null ? "" : data.nickname);

			// cateid is looked at only for type 2: 0, 11 and 12 pick a label. Other values leave
			// the label empty.
			aq.id(R.id.tv_role).text("");
			if (data.type == 1) {//学生
				aq.id(R.id.tv_role).text("学生");
			}else if (data.type == 2) {
				if (data.cateid == 0) {
					aq.id(R.id.tv_role).text("老师");
				}else if (data.cateid == 11) {
					aq.id(R.id.tv_role).text("画室");
				}else if (data.cateid == 12) {
					aq.id(R.id.tv_role).text("出版社");
				}
			}
		
			// Throws if local is null, so each entry is expected to carry a location; province and
			// city are joined with two spaces.
			aq.id(R.id.tv_addr).text(data.local.province+"  "+data.local.city);
		}
		
		//关注按钮
		aq.id(R.id.tv_cancel).visibility(View.VISIBLE);
		// The row position rides on the button's tag so the click handler can read it back; on a
		// recycled row both the tag and the listener are replaced on every bind.
		aq.id(R.id.tv_cancel).tag(position);
		// rltype drives the button: 1 and 2 get grey text on the list-button background, 3 and 5
		// get the follow label in the highlight color, and 4 hides the button. Any other value
		// keeps whatever text the recycled view had, though the button was made visible above.
		if (data.rltype == 1) {
			aq.id(R.id.tv_cancel).text("互相关注").textColor(Color.parseColor("#707070")).background(R.drawable.list_item_button_bg);
		}else if (data.rltype == 2) {
			aq.id(R.id.tv_cancel).text("取消关注").textColor(Color.parseColor("#707070")).background(R.drawable.list_item_button_bg);
		}else if (data.rltype == 3) {
			aq.id(R.id.tv_cancel).text("+关注").textColor(Color.parseColor("#F95555")).background(R.drawable.quick_reply_bg);
		}else if (data.rltype == 4) {
			aq.id(R.id.tv_cancel).visibility(View.GONE);
		}else if (data.rltype == 5) {
			aq.id(R.id.tv_cancel).text("+关注").textColor(Color.parseColor("#F95555")).background(R.drawable.quick_reply_bg);
		}
		
		aq.id(R.id.tv_cancel).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checked first, so no request object is built while offline.
				if (!SystemInfoUtil.isNetworkAvailable()) {
					CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					return;
				}
				final int position = (Integer) v.getTag();
				// 3 and 5 both mean the user is not followed yet; they stay distinct so a
				// successful follow can map each one to its own followed state.
				if (data.rltype == 3 || data.rltype == 5) {//+关注
					baseRequest = IwaaApi.getFollowTest(data.userid);
					AjaxCallback<BaseResult> cb = new AjaxCallback<BaseResult>() {
						
						@Override
						public void callback(String url, BaseResult object, AjaxStatus status) {
							if (this == null) { return; }
							if(object == null){ return; }
							
							if (object.status != 0) {
								CommonUtil.toast(Toast.LENGTH_SHORT, "关注失败 "+object.msg);
							}else {
								System.out.println("---aq.id(R.id.tv_cancel).getTag()--"+aq.id(R.id.tv_cancel).getTag());
								// Follow success moves 3 to 1 and 5 to 2. For example, a user at 5
								// taps, the server returns status 0, rltype becomes 2, and the
								// refresh redraws the button for state 2. The update is skipped
								// when the list no longer reaches the tapped position, as after
								// clearItems.
								if (data.rltype == 3) {//+关注
									if (dataList != null && dataList.size() > 0 && dataList.size() > position) {
										data.rltype = 1;
									}
								}else if (data.rltype == 5) {
									if (dataList != null && dataList.size() > 0 && dataList.size() > position) {
										data.rltype = 2;
									}
								}
								notifyDataSetChanged();
							}
						}
					};
					baseRequest.callback(cb);
					baseRequest.execute(aq, -1);
				}else if(data.rltype == 1 || data.rltype == 2){
					baseRequest = IwaaApi.getUnFollowTest(data.userid);
					AjaxCallback<BaseResult> cb = new AjaxCallback<BaseResult>() {
						
						@Override
						public void callback(String url, BaseResult object, AjaxStatus status) {
							super.callback(url, object, status);
							if (this == null) { return; }
							if(object == null){ return; }
							
							if (object.status != 0) {
								CommonUtil.toast(Toast.LENGTH_SHORT, "取消关注失败 "+object.msg);
							}else {
								System.out.println("---aq.id(R.id.tv_cancel).getTag()--"+aq.id(R.id.tv_cancel).getTag());
								// Unfollow success is the reverse mapping: 1 becomes 3 and 2
								// becomes 5, again skipped when the list no longer reaches the
								// tapped position.
								if (data.rltype == 1) {
									if (dataList != null && dataList.size() > 0 && dataList.size() > position) {
										data.rltype = 3;
									}
								}else if (data.rltype == 2) {
									if (dataList != null && dataList.size() > 0 && dataList.size() > position) {
										data.rltype = 5;
									}
								}
								notifyDataSetChanged();
							}
						}
					};
					baseRequest.callback(cb);
					baseRequest.execute(aq, -1);
				}
			}
		});
			
		//icon
		if (TextUtils.isEmpty(data.icon)) {
			aq.id(R.id.iv_icon).image(R.drawable.default_student_icon);
		} else {
			ImageLoaderMsb.getInstance().loadImage(XxmdClientImageApi.getHxImageUrlForHW(data.icon), aq.id(R.id.iv_icon).getImageView(), R.drawable.default_student_icon);
		}
		return convertView;
	}

}
