/*
 * Renders Tag rows with a name and a checkbox, and lets the user select at most two tags. The
 * selection lives in two parallel lists: pic_ids holds the ids and tags holds the Tag objects.
 * Both click handlers update them together, and the caller reads them through getPic_ids and
 * getTags. Each bind sets the checkbox from pic_ids, so recycled rows show the right state.
 * weixinDialogInit shows a loading dialog built on its first call.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.drabero.client.bean.serverRetObj.Tag;
import com.drabero.client.utils.Util;
import com.drabero.client.widget.WeiXinLoadingDialog;
import com.drabero.framework.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class ProfessionSelectAdapter extends BaseAdapter {

	private final Activity act;
	private final AQuery aq;
	/**
	 * clearCollects empties only tags and clearPicIds only pic_ids; calling just one leaves the
	 * two selection lists out of step.
	 */
	private ArrayList<Tag> tags;
	private ArrayList<String> pic_ids;

	public ArrayList<Tag> getTags() {
		return tags;
	}

	public void clearPicIds() {
		this.pic_ids.clear();
	}

	public void clearCollects() {
		this.tags.clear();
	}

	public ArrayList<String> getPic_ids() {
		return pic_ids;
	}

	private final List<Tag> dataList;

	private WeiXinLoadingDialog weixinDialog;

	private int total;


	private final ImageOptions teacherIconOptions;

	/**
	 * A non-null datalist is used as is, so addItems and clearItems change the caller's list too.
	 */
	public ProfessionSelectAdapter(Activity act, List<Tag> datalist) {
		this.act = act;
		aq = new AQuery(act);
		this.tags = new ArrayList<Tag>();
		pic_ids = new ArrayList<String>();
		if (datalist == null) {
			this.dataList = new ArrayList<Tag>();
		} else {
			this.dataList = datalist;
		}
		teacherIconOptions = BitmapUtil.getLoadImageOptions(R.drawable.default_student_icon, true);
	}

	/**
	 * The dialog is built once; on later calls msg and act are ignored and the same dialog is
	 * shown again.
	 */
	public void weixinDialogInit(String msg, Activity act) {
		if (weixinDialog == null) {
			weixinDialog = new WeiXinLoadingDialog(act);
			weixinDialog.setShowMsg(msg);
			weixinDialog.setCanceledOnTouchOutside(false);
			weixinDialog.setCancelable(true);
		}
		weixinDialog.show();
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
	public Tag getItem(int position) {
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addItems(List<Tag> list) {
		dataList.addAll(list);
	}

	public void clearItems() {
		dataList.clear();
		// Unlike addItems, clearing refreshes the list at once.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View v = aq.inflate(convertView, R.layout.profession_item, parent);
		aq.recycle(v);

		final Tag data = dataList.get(position);
		if (data != null) {
			// A null name is shown as empty text.
			aq.id(R.id.tv_name).text(data.name == null ? "" : data.name);

			final CheckBox ck_toggle = aq.id(R.id.ck_toggle).getCheckBox();


			final RelativeLayout rl_item = (RelativeLayout) aq.id(R.id.rl_item).getView();
			ck_toggle.setVisibility(View.VISIBLE);
			// A tap has already flipped the checkbox, so each branch sets its state explicitly to
			// match the selection lists.
			ck_toggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewGroup vg = (ViewGroup) v.getParent();
					// Membership is checked by id string through isInSelectedDataList, not by Tag
					// identity.
					if (isInSelectedDataList(data.id)) {
						// 不选择
						tags.remove(data);
						// data.id is a String, so this calls remove(Object) and drops the first
						// equal id, not an index.
						pic_ids.remove(data.id);
						System.out.println("top wolf--remove---" + data.id);
						((CheckBox) vg.findViewById(R.id.ck_toggle)).setChecked(false);
					} else {
						// 选择
						if(pic_ids.size() >= 2) {
							Util.toast("您最多只能选择2个选项");
							((CheckBox) vg.findViewById(R.id.ck_toggle)).setChecked(false);
							return;
						}

						pic_ids.add(data.id);
						tags.add(data);
						System.out.println("top wolf--add---" + data.id);
						((CheckBox) vg.findViewById(R.id.ck_toggle)).setChecked(true);
					}

				}
			});

			// A tap anywhere on the row runs the same toggle; here v is the row, so the checkbox
			// is found inside it.
			rl_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isInSelectedDataList(data.id)) {
						// 不选择
						pic_ids.remove(data.id);
						tags.remove(data);
						System.out.println("top wolf--remove---" + data.id);
						((CheckBox) v.findViewById(R.id.ck_toggle)).setChecked(false);
					} else {
						// 选择
						if(pic_ids.size() >= 2) {
							Util.toast("您最多只能选择2个选项");
							((CheckBox) v.findViewById(R.id.ck_toggle)).setChecked(false);
							return;
						}
						pic_ids.add(data.id);
						tags.add(data);
						System.out.println("top wolf--add---" + data.id);
						((CheckBox) v.findViewById(R.id.ck_toggle)).setChecked(true);
					}
				}
			});

			// The state is set from pic_ids on every bind, because a recycled checkbox still holds
			// the state of its previous tag.
			if (isInSelectedDataList(data.id)) {
				ck_toggle.setChecked(true);
			} else {
				ck_toggle.setChecked(false);
			}


		}

		return v;
	}

	/**
	 * Scans pic_ids with equals, so a null id never matches and the cost grows with the size of
	 * the selection, at most two here.
	 */
	private boolean isInSelectedDataList(String selectedString) {
		for (int i = 0; i < pic_ids.size(); i++) {
			if (pic_ids.get(i).equals(selectedString))
				return true;
		}
		return false;
	}

}
