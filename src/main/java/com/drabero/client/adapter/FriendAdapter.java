/*
 * Lists users so that some of them can be picked. Each row shows a nickname, a role derived from
 * type and cateid, a location, a relation label from rltype, and either a check box or a status
 * text chosen by ivstu. Picked user ids go into userids, with a cap of nine. Callers read them
 * through getUserIds and reset them with clearUserIds. The check box and the whole row both toggle
 * a pick, but the row does so only when ivstu is 0.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.UserMsb;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.client.utils.Util;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.BitmapUtil;
import com.drabero.imageutils.ImageLoaderMsb;

import java.util.ArrayList;
import java.util.List;

public class FriendAdapter extends BaseAdapter {
	private final AQuery aq;
	private List<UserMsb> dataList;
	private int total;
	private final ImageOptions iconOptions;
	private BaseProtocol<BaseResult> baseRequest;
	/**
	 * Holds the picked ids in the order they were tapped. An id is added only when absent, so it
	 * never appears twice.
	 */
	private ArrayList<String> userids;
	private Activity act;

	public FriendAdapter(Activity act) {
		aq = new AQuery(act);
		this.act = act;
		this.userids = new ArrayList<String>();
		dataList = new ArrayList<UserMsb>();
		iconOptions = BitmapUtil.getLoadImageOptions(
				R.drawable.default_student_icon, true);
		this.iconOptions.animation = R.anim.activity_in_default;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getTotal() {
		return total;
	}

	public void clearUserIds() {
		this.userids.clear();
	}

	public ArrayList<String> getUserIds() {
		return userids;
	}

	@Override
	public int getCount() {

		return (dataList != null) ? dataList.size() : 0;
	}

	@Override
	public UserMsb getItem(int position) {
		return (dataList != null) ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Appends without notifying the list, unlike clearItems, so the caller must refresh it.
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
		View view = aq.inflate(convertView, R.layout.friend_item, parent);
		aq.recycle(view);
		final UserMsb data = dataList.get(position);
		final CheckBox ck_toggle = aq.id(R.id.ck_toggle).getCheckBox();
		if (data != null) {
			aq.id(R.id.tv_name).text(data.nickname == null ? "" : data.nickname);
			// The role text is cleared first so that a reused row does not keep the previous
			// user's role. Example: type 2 with cateid 5 matches no branch and shows an empty
			// role.
			aq.id(R.id.tv_role).text("");
			if (data.type == 1) {
				aq.id(R.id.tv_role).text("学生");
			} else if (data.type == 2) {
				if (data.cateid == 0) {
					aq.id(R.id.tv_role).text("老师");
				} else if (data.cateid == 11) {
					aq.id(R.id.tv_role).text("画室");
				} else if (data.cateid == 12) {
					aq.id(R.id.tv_role).text("出版社");
				}
			}
			// When local is present the text is province, two spaces, then city; when it is null
			// the text is empty.
			aq.id(R.id.tv_addr).text(
					data.local == null ? "" : data.local.province + "  "
							+ data.local.city);
			if (data.rltype == 0) {
				aq.id(R.id.tv_attention_state).text("粉丝");
			} else if (data.rltype == 1) {
				aq.id(R.id.tv_attention_state).text("好友");
			}
			
			// ivstu 0 means the user can be picked, so the check box is shown. Values 1, 2 and 3
			// hide the box and show the matching status text instead.
			if(data.ivstu == 0){
				aq.id(R.id.ck_toggle).visibility(View.VISIBLE);
				aq.id(R.id.tv_state).visibility(View.GONE);
			}else if(data.ivstu == 1){//已加群
				aq.id(R.id.ck_toggle).visibility(View.GONE);
				aq.id(R.id.tv_state).text("已加群").visibility(View.VISIBLE);
			}else if(data.ivstu == 2){//已邀请
				aq.id(R.id.ck_toggle).visibility(View.GONE);
				aq.id(R.id.tv_state).text("已邀请").visibility(View.VISIBLE);
			}else if(data.ivstu == 3){//邀请已达上限
				aq.id(R.id.ck_toggle).visibility(View.GONE);
				aq.id(R.id.tv_state).text("邀请已达上限").visibility(View.VISIBLE);
			}
			
			if(TextUtils.isEmpty(data.icon)){
				aq.id(R.id.iv_icon).image(R.drawable.default_student_icon);
			}else{
				ImageLoaderMsb.getInstance().loadImage(XxmdClientImageApi.getHxImageUrlForHW(data.icon), aq.id(R.id.iv_icon).getImageView(), R.drawable.default_student_icon);
			}

			ck_toggle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The box's parent is searched for ck_toggle, so the check mark is set on the
					// box that belongs to this row.
					ViewGroup vg = (ViewGroup) v.getParent();
					if (isInSelectedDataList(data.userid)) {
						userids.remove(data.userid);
						System.out.println("dev--remove-userid--"
								+ data.userid);
						((CheckBox) vg.findViewById(R.id.ck_toggle))
								.setChecked(false);
					} else {
						// Example: with nine ids picked, a tenth tap shows the limit toast and
						// unchecks the box, and userids keeps nine entries.
						if (userids.size() >= 9) {
							Util.toast("您最多只能选择9个好友");
							((CheckBox) vg.findViewById(R.id.ck_toggle))
									.setChecked(false);
						} else {
							userids.add(data.userid);
							System.out.println("dev--add---"
									+ data.userid);
							((CheckBox) vg.findViewById(R.id.ck_toggle))
									.setChecked(true);
						}
					}
				}
			});
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View vg) {
					// Row taps do nothing unless ivstu is 0. Here vg is the row view itself, so
					// findViewById searches inside the row.
					if(data.ivstu != 0){
						return;
					}
					if (isInSelectedDataList(data.userid)) {
						userids.remove(data.userid);
						System.out.println("dev--remove-userid--"
								+ data.userid);
						((CheckBox) vg.findViewById(R.id.ck_toggle))
								.setChecked(false);
					} else {
						if (userids.size() >= 9) {
							Util.toast("您最多只能选择9个好友");
							((CheckBox) vg.findViewById(R.id.ck_toggle))
									.setChecked(false);
						} else {
							userids.add(data.userid);
							System.out.println("dev--add---"
									+ data.userid);
							((CheckBox) vg.findViewById(R.id.ck_toggle))
									.setChecked(true);
						}
					}
				}
			});
			// The check mark is restored from userids on every bind, so a reused row shows this
			// user's state rather than the last one's.
			if (isInSelectedDataList(data.userid)) {
				ck_toggle.setChecked(true);
			} else {
				ck_toggle.setChecked(false);
			}
		}

		return view;
	}

	/**
	 * Does a linear scan using equals and stops at the first match; the toggle handlers keep the
	 * list at nine entries or fewer.
	 */
	private boolean isInSelectedDataList(String selectedString) {
		boolean b = false;
		for (int i = 0; i < userids.size(); i++) {
			if (userids.get(i).equals(selectedString)) {
				b = true;
				break;
			}
		}
		return b;
	}

}
