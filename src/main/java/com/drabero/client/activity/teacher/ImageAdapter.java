/*
 * List adapter for work videos. Each row shows a title, description and thumbnail, falling back to
 * a default icon when there is no image URL. In toggle mode the row or its checkbox selects up to
 * 9 entries by _id into video_ids, which callers read and clear; otherwise the row is made
 * non-clickable so the list's own item click applies. It also shows a loading dialog that is
 * created once and reused.
 */
package com.drabero.client.activity.teacher;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.drabero.client.bean.serverRetObj.WorkPicResult;
import com.drabero.client.utils.Util;
import com.drabero.client.widget.WeiXinLoadingDialog;
import com.drabero.framework.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

 

	private final Activity act;

	private final AQuery aq;
	private final List<WorkPicResult> dataList;
	private final ImageOptions teacherIconOptions;
	private int total;
	private WeiXinLoadingDialog weixinDialog;
	private ArrayList<String> video_ids;

	private boolean isShowToggle;

	public void setShowToggle(boolean isShowToggle) {
		this.isShowToggle = isShowToggle;
	}

	public void clearVideoIds() {
		video_ids.clear();
	}

	public ArrayList<String> getVideo_ids() {
		return video_ids;
	}

	/**
	 * A null list is replaced by an empty one, so later calls can add to and size it.
	 */
	public ImageAdapter(Activity act, List<WorkPicResult> datalist) {
		this.act = act;
		aq = new AQuery(act);
		video_ids = new ArrayList<String>();
		if (null == datalist) {
			this.dataList = new ArrayList<WorkPicResult>();
		} else {
			this.dataList = datalist;
		}
		teacherIconOptions = BitmapUtil.getLoadImageOptions(R.drawable.default_student_icon, true);
	}

	/**
	 * The message is applied only when the dialog is first created; later calls show it again with
	 * that first message. Back cancels it, and touches outside do not.
	 */
	public void weixinDialogInit(String msg, Activity context) {
		if (null == weixinDialog) {
			weixinDialog = new WeiXinLoadingDialog(context);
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
	public WorkPicResult getItem(int position) {
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Does not notify the list, unlike clearItems; callers refresh after adding.
	 */
	public void addItems(List<WorkPicResult> list) {
		dataList.addAll(list);
	}
	
	public void clearItems() {
		dataList.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		view = aq.inflate(convertView, R.layout.teacherimagelist_item, parent);
		aq.recycle(view);
		final WorkPicResult data = dataList.get(position);
		if (null != data) {
			aq.id(R.id.name).text(data.title);
			aq.id(R.id.level_).text(data.desc);
			CheckBox ck_toggle = aq.id(R.id.ck_toggle).getCheckBox();
			ImageView icon = aq.id(R.id.icon).getImageView();
			RelativeLayout rl_item = (RelativeLayout) aq.id(R.id.rl_item).getView();
			// An empty or null URL shows the default icon instead of loading.
			if (TextUtils.isEmpty(data.small)) {
				aq.id(R.id.user_icon).image(R.drawable.default_student_icon);
			} else {
				BitmapUtil.loadImage(aq.id(R.id.user_icon), data.small, teacherIconOptions);
			}

			// Toggle mode swaps the icon for the checkbox, and the row and checkbox share the same
			// selection logic.
			if (isShowToggle) {
				ck_toggle.setVisibility(View.VISIBLE);
				icon.setVisibility(View.GONE);
				ck_toggle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The click comes from the checkbox itself, so its parent is searched to
						// reach it.
						ViewGroup vg = (ViewGroup) v.getParent();
						if (isInSelectedDataList(data._id)) {
							video_ids.remove(data._id);
							System.out.println("top wolf--remove---" + data._id);
							((CheckBox) vg.findViewById(R.id.ck_toggle)).setChecked(false);

						} else {
							// With 9 selected, a tenth tap leaves the box unchecked and shows a
							// toast.
							if (video_ids.size() >= 9) {
								Util.toast("您最多只能选择9个视频");
								((CheckBox) vg.findViewById(R.id.ck_toggle)).setChecked(false);
								return;
							}
							video_ids.add(data._id);
							System.out.println("top wolf--add---" + data._id);
							((CheckBox) vg.findViewById(R.id.ck_toggle)).setChecked(true);
						}
					}
				});

				rl_item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Here v is the row, so the checkbox is found inside it directly.
						if (isInSelectedDataList(data._id)) {
							video_ids.remove(data._id);
							System.out.println("top wolf--remove---" + data._id);
							((CheckBox) v.findViewById(R.id.ck_toggle)).setChecked(false);

						} else {
							if (video_ids.size() >= 9) {
								Util.toast("您最多只能选择9个视频");
								((CheckBox) v.findViewById(R.id.ck_toggle)).setChecked(false);
								return;
							}
							video_ids.add(data._id);
							System.out.println("top wolf--add---" + data._id);
							((CheckBox) v.findViewById(R.id.ck_toggle)).setChecked(true);
						}
					}
				});

			} else {
				ck_toggle.setVisibility(View.GONE);
				icon.setVisibility(View.VISIBLE);
				// A row left clickable would take the tap from the list, which opens the video.
				rl_item.setOnClickListener(null);
				rl_item.setClickable(false);
			}

			// Restores the check state from video_ids for recycled rows.
			if (isInSelectedDataList(data._id)) {
				ck_toggle.setChecked(true);
			} else {
				ck_toggle.setChecked(false);
			}

		}

		return view;
	}

	/**
	 * Linear scan by string equality on _id.
	 */
	private boolean isInSelectedDataList(String selectedString) {
		boolean found = false;
		for (int i = 0; i < video_ids.size(); i++) {
			if (video_ids.get(i).equals(selectedString)) {
				found = true;
				break;
			}
		}
		return found;
	}
}
