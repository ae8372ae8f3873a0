/*
 * Backs a list of FirstPageMsb entries, and when recommends is non-empty it draws a header built
 * from those recommends at position 0. getView binds each row from its item and from two maps held
 * by MainApplication: cgxMap gives the local draft or sending state, and supportMap gives a local
 * support count. It also wires a popup menu that reports the row or deletes a local draft. Callers
 * fill the list with addItems or clearItems and then notify the list themselves; only the draft
 * delete calls notifyDataSetChanged from inside the adapter. Click handlers find their item again
 * through integer view tags set while binding.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.drabero.client.GlobalConstants;
import com.drabero.client.MainApplication;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.activity.main.MainRecommendPaintActivity;
import com.drabero.client.bean.serverRetObj.FirstPageMsb;
import com.drabero.client.bean.serverRetObj.ProblemTag;
import com.drabero.client.bean.serverRetObj.Recommend;
import com.drabero.client.db.CGXDB;
import com.drabero.client.protocol.DrabeRoApiHTML;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.client.utils.Commons;
import com.drabero.client.utils.ImageUtils;
import com.drabero.client.widget.SelectAddPopupWindow;
import com.drabero.framework.util.BitmapUtil;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;
import com.norvelin.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import android.widget.Toast;

public class CgxListAdapter extends BaseAdapter {

	/**
	 * One AQuery serves every row: aq.recycle(v) points it at the row being bound, so each later
	 * aq.id call in getView targets that row's views.
	 */
	private final AQuery aq;
	private Activity mActivity;
	/**
	 * Public and final; userDetailListener and the delete handler index and remove entries
	 * directly, so a row's tag stays valid only while the list keeps its order.
	 */
	public final List<FirstPageMsb> dataList;
	/**
	 * When this is non-null and non-empty, position 0 shows the header; getCount still counts only
	 * dataList, so the header takes the slot of dataList entry 0.
	 */
	public List<Recommend> recommends;
	private int total;
	private final ImageOptions studentIconOptions;
	private final ImageOptions paintIconOptions;
	private final ImageOptions recommendIconOptions;
	/**
	 * Holds the most recently opened popup so its inner click listener can dismiss it; each tap on
	 * the more button replaces it.
	 */
	SelectAddPopupWindow menuWindow;

	public void setRecommends(List<Recommend> recommends) {
		this.recommends = recommends;
	}

	/**
	 * All three image options share one entry animation; only the student icon uses the student
	 * placeholder with the true flag, while paint and recommend images use img_bg with false.
	 */
	public CgxListAdapter(Activity act) {
		aq = new AQuery(act);
		dataList = new ArrayList<FirstPageMsb>();
		studentIconOptions = BitmapUtil.getLoadImageOptions(
				R.drawable.default_student_icon, true);
		studentIconOptions.animation = R.anim.activity_in_default;
		paintIconOptions = BitmapUtil.getLoadImageOptions(R.drawable.img_bg,
				false);
		paintIconOptions.animation = R.anim.activity_in_default;
		recommendIconOptions = BitmapUtil.getLoadImageOptions(R.drawable.img_bg,
				false);
		recommendIconOptions.animation = R.anim.activity_in_default;
		this.mActivity = act;
	}

	/**
	 * Stored only for callers; getCount does not read it.
	 */
	public void setTotal(int t) {
		total = t;
	}

	public int getTotal() {
		return total;
	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public FirstPageMsb getItem(int position) {
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;

	}

	/**
	 * Does not notify the list, so the caller must call notifyDataSetChanged after adding.
	 */
	public void addItems(List<FirstPageMsb> list) {
		dataList.addAll(list);
	}

	public void clearItems() {
		dataList.clear();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v;
		// The header is inflated with no convertView, so it is rebuilt and refilled on every call
		// rather than reused.
		if (position == 0 && recommends != null && recommends.size() > 0) {
			v = aq.inflate(null, R.layout.firstpage_header, null);
			drawHeaderView(v);
		} else {
			// AQuery reuses convertView when it already holds this layout, so every field below
			// must be set or cleared explicitly to avoid showing an older row's values.
			v = aq.inflate(convertView,
					R.layout.firstpage_list_item_cgx, parent);
			aq.recycle(v);
			FirstPageMsb data = dataList.get(position);
			if (data != null) {
				if (data.author == null) {
					return v;
				}
				aq.id(R.id.student_name)
						.text(data.author.nickname);

				String date = null;

				if (!TextUtils.isEmpty(data.paint.last_modified_time)){
					date = Commons.getShowdate(data.paint.last_modified_time);
				}
				aq.id(R.id.questtime).text(null == date ? "" : date);
				// Shows the sum of comments and answers; for example 3 comments and 2 answers
				// display as "5".
				aq.id(R.id.questmoney_tv).text(""
						+ (data.paint.commentcount + data.paint.answercount));

				// 是否和老师沟通过
				if (data.paint.replytype > 1 && data.replyAuthor != null) {
					aq.id(R.id.answer_type_status_layout)
							.visible();
					aq.id(R.id.teacher_name).visible();
					aq.id(R.id.teacher_name)
							.text(data.replyAuthor.nickname == null ? ""
									: data.replyAuthor.nickname);
					aq.id(R.id.answer_type).text("已回答");
				} else {
					aq.id(R.id.answer_type_status_layout).gone();
					aq.id(R.id.teacher_name).gone();
				}

				// 自己草稿箱或者正在发布中
				if (GlobalConstants.usertype == 2
						&& GlobalConstants.userid != null) {
					if (MainApplication.getInstance().cgxMap
							.containsKey(data.paint._id)) {
						aq.id(R.id.teacher_name).visible();
						if (MainApplication.getInstance().cgxMap
								.get(data.paint._id) == 0) {
							aq.id(R.id.teacher_name).text("正在发送");
						} else {
							aq.id(R.id.teacher_name).text("草稿箱");
						}
					}
				}

				aq.id(R.id.zan_tv).visible();
				// The local count wins only when it is larger: map 8 with server 7 shows 8, while
				// map 5 with server 7 shows 7. The zan_layout tag is a String in the first branch
				// and an Integer in the second.
				if (MainApplication.getInstance().supportMap
						.containsKey(data.paint._id)
						&& MainApplication.getInstance().supportMap
								.get(data.paint._id) > data.paint.supportcount) {
					aq.id(R.id.zan_tv).text(
							""
									+ String.valueOf(MainApplication
											.getInstance().supportMap
											.get(data.paint._id)));
					aq.id(R.id.zan_layout)
							.tag("" + String.valueOf(MainApplication
									.getInstance().supportMap
									.get(data.paint._id)));
				} else {
					aq.id(R.id.zan_tv)
							.text("" + data.paint.supportcount);
					aq.id(R.id.zan_layout).tag(data.paint.supportcount);
					if (data.paint.supportcount == 0)
						aq.id(R.id.zan_tv).gone();
				}

				// Icon and colour depend only on whether supportMap has the id, not on which count
				// was shown above.
				if (!MainApplication.getInstance().supportMap
						.containsKey(data.paint._id)) {
					aq.id(R.id.zan_icon).background(R.drawable.main_zan_normal);
					aq.id(R.id.zan_tv).textColor(Color.parseColor("#8e8e8e"));
				} else {
					aq.id(R.id.zan_tv).textColor(Color.parseColor("#f50090"));
					aq.id(R.id.zan_icon).background(R.drawable.main_zan_press);
				}
				if (StringUtils.isBlank(data.paint.text)) {
					aq.id(R.id.questtext).gone();
				} else {
					aq.id(R.id.questtext).visible();
					aq.id(R.id.questtext).text(data.paint.text);
				}
				aq.id(R.id.popmore_layout).tag(position);
				// A new listener is set on each bind and captures this row's final data, so the
				// popup acts on the item shown when it was bound.
				aq.id(R.id.popmore_layout).clicked(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 屏蔽学生上传的画作
						if (!SystemInfoUtil.isNetworkAvailable()) {
							CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
							return;
						}
						// 实例化SelectAddPopupWindow
						menuWindow = new SelectAddPopupWindow(
								mActivity,
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										String questid = "";
										switch (v.getId()) {
										// 举报
										case R.id.pop_report_layout:
											// The list may have changed since the popup opened,
											// so the id is taken from this row's own item.
											questid = data.paint._id;
											// The block request is fired and the success toast
											// appears at once, without waiting for the response.
											DrabeRoApiHTML.block(questid,
													GlobalConstants.userid)
													.execute(aq, -1);
											CommonUtil.toast(Toast.LENGTH_SHORT, "举报成功");
											break;
										// 删除
										case R.id.pop_del_layout:
											questid = data.paint._id;
											// Only ids present in cgxMap can be deleted. Value 0
											// (still sending) is refused with a toast; any other
											// value removes the draft from the database, dataList
											// and cgxMap, then refreshes the list. Ids absent from
											// the map only dismiss the popup.
											if (MainApplication.getInstance().cgxMap
													.containsKey(questid)) {
												if (MainApplication
														.getInstance().cgxMap
														.get(questid) == 0) {
													CommonUtil.toast(
															Toast.LENGTH_SHORT, "发送中请稍后");
												} else {
													CGXDB cgxDB = new CGXDB(
															mActivity);
													cgxDB.deleteByPaintid(questid);
													dataList.remove(data);
													MainApplication
															.getInstance().cgxMap
															.remove(questid);
													notifyDataSetChanged();
													CommonUtil.toast(Toast.LENGTH_SHORT,
															"删除成功");
												}
											}
											break;
										default:
											break;
										}
										// Reached for every button, including unknown ids, so the
										// popup always closes after a tap.
										menuWindow.dismiss();

									}
								}, true);

						// The popup drops below the popmore child, shifted 90dp left.
						menuWindow.showAsDropDown(v.findViewById(R.id.popmore),
								Commons.dip2px(mActivity, -90), 0);
					}
				});
				if (data.paint.questype > 0) {
					// questype is a 1-based index into the tag list. With 3 tags, questype 1 to 3
					// maps to entries 0 to 2. When questype is 0 or less, paint_type is
					// cleared.
					if (GlobalConstants.getTaglist().size() + 1 > data.paint.questype) {
						ProblemTag tag = (ProblemTag) GlobalConstants.getTaglist().get(
								data.paint.questype - 1);
						aq.id(R.id.paint_type).text(tag.name);
					} else {
						aq.id(R.id.paint_type).text("");
					}
				} else {
					aq.id(R.id.paint_type).text("");
				}
				if (TextUtils.isEmpty(data.author.icon)) {
					aq.id(R.id.student_icon)
							.image(R.drawable.default_student_icon);
				} else {
					BitmapUtil.loadImage(aq.id(R.id.student_icon),
							XxmdClientImageApi.getHxImageUrlForHW(data.author.icon),
							studentIconOptions);
				}

				// Sizing from the stored width and height runs before the URL check, so it applies
				// even when the image ends up hidden.
				ImageUtils.handlerImg(aq.id(R.id.paint_icon).getImageView(),
						data.paint.imgwidth, data.paint.imgheight);

				if (TextUtils.isEmpty(data.paint.imgurl)) {
					aq.id(R.id.paint_icon).getImageView()
							.setVisibility(View.GONE);
				} else {
					aq.id(R.id.paint_icon).getImageView()
							.setVisibility(View.VISIBLE);
					BitmapUtil
							.loadImage(
									aq.id(R.id.paint_icon),
									XxmdClientImageApi
											.getHxImageUrlForHW(data.paint.imgurl),
									R.drawable.img_bg, paintIconOptions);
				}
			}
			// position=0 是圈子item
			aq.id(R.id.student_icon).tag(position);
			// userDetailListener uses these tags directly as dataList indexes, so a tap on row 3
			// opens the author of dataList entry 3.
			aq.id(R.id.student_name).tag(position);
			// Both views share userDetailListener, which reads back the position tags set just
			// above.
			aq.id(R.id.student_icon).clicked(userDetailListener);
			aq.id(R.id.student_name).clicked(userDetailListener);
		}
		return v;
	}

	/**
	 * Looks up the author by tag, skips the tap when Commons.isSelf matches the author, and
	 * otherwise casts mActivity to BaseActivity, so the host activity must be a BaseActivity.
	 */
	public OnClickListener userDetailListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			FirstPageMsb msb = dataList.get(index);
			if (!Commons.isSelf(msb.author._id, true)) {
				((BaseActivity) mActivity).startUserBrowserActivity(
						msb.author._id, msb.author.type, msb.author.cateid);
			}
		}
	};

	/**
	 * Existing children are removed first so repeated redraws don't stack rows. Each recommend
	 * adds one 42dp row whose tag runs 0, 1, 2…, matching its index in recommends.
	 */
	private View drawHeaderView(final View v) {

		AQuery aq2 = new AQuery(mActivity, v);
		LinearLayout headerLayout = (LinearLayout) aq2
				.id(R.id.recomment_layout).getView();
		if (headerLayout.getChildCount() > 0) {
			headerLayout.removeAllViews();
		}
		final LayoutInflater mInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int tag = 0;
		for (Recommend recommend : recommends) {
			View recommentview = mInflater.inflate(
					R.layout.recomment_layout_item, null, false);
			aq2.recycle(recommentview);
			// With no icon URL the image view keeps whatever the inflated layout provides.
			if (TextUtils.isEmpty(recommend.icon)) {
				aq2.id(R.id.recomment_icon).getImageView();
			} else {
				BitmapUtil.loadImage(aq2.id(R.id.recomment_icon),
						XxmdClientImageApi.getHxImageUrl(recommend.icon),
						R.drawable.img_bg, recommendIconOptions);
			}
			aq2.id(R.id.recomment_title_tv).text(recommend.title);
			recommentview.setTag(tag);
			recommentview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only nodetype 1 sets a target class; for any other type the intent has no
					// component and nothing starts.
					if (v.getTag() != null && v.getTag() instanceof Integer) {
						int index = (Integer) v.getTag();
						Recommend recommend = recommends.get(index);
						Intent i = new Intent();
						if (recommend.nodetype == 1) {
							i.setClass(mActivity,
									MainRecommendPaintActivity.class);
						}
						i.putExtra("pid", recommend._id);
						i.putExtra("title", recommend.title);
						if (i.getComponent() != null) {
							mActivity.startActivity(i);
						}
					}
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, Commons.dip2px(mActivity, 42));
			headerLayout.addView(recommentview, params);
			tag++;

		}

		return v;
	}

}
