/*
 * Feeds a list view of recommended paint posts from a growing list of FirstPageMsb records.
 * Callers append pages with addItems and empty the list with clearItems, and then notify the view
 * themselves, because neither method does. getView binds each row through one shared AQuery that
 * is recycled onto the row before any lookup: author, time, reply count, optional text, reply
 * status, likes, tag name, avatar and an image grid backed by NinePicAdapter. Like counts are
 * merged with MainApplication's supportMap of locally recorded likes. Taps go to the host
 * activity, which must be a MainRecommendPaintActivity for likes and a BaseActivity for user
 * pages.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.drabero.client.GlobalConstants;
import com.drabero.client.MainApplication;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.activity.image.PageScrollNewActivity;
import com.drabero.client.activity.main.MainRecommendPaintActivity;
import com.drabero.client.bean.serverRetObj.FirstPageMsb;
import com.drabero.client.bean.serverRetObj.ProblemTag;
import com.drabero.client.protocol.DrabeRoApiHTML;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.client.utils.Commons;
import com.drabero.client.view.NoScrollGridView;
import com.drabero.client.widget.SelectAddPopupWindow;
import com.drabero.framework.util.BitmapUtil;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;
import com.drabero.imageutils.ImageLoaderMsb;
import com.norvelin.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommandPaintAdapter extends BaseAdapter {
	private final List<FirstPageMsb> dataList;
	private final ImageOptions studentIconOptions;
	private final ImageOptions paintIconOptions;
	private final AQuery aq;
	SelectAddPopupWindow menuWindow; // 举报弹出框

	private Activity mActivity;

	/**
	 * Stored only for callers through setTotal and getTotal; row binding never reads it.
	 */
	private int total;

	public RecommandPaintAdapter(Activity act) {
		aq = new AQuery(act);
		dataList = new ArrayList<FirstPageMsb>();

		studentIconOptions = BitmapUtil.getLoadImageOptions(
				R.drawable.default_student_icon, true);

		// Avatars fall back to the default student icon, while paint images use img_bg as the
		// placeholder and also fade in with the entry animation set below.
		paintIconOptions = BitmapUtil.getLoadImageOptions(R.drawable.img_bg,
				false);
		paintIconOptions.animation = R.anim.activity_in_default;
		mActivity = act;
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


	public FirstPageMsb getItem(int position) {
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Appends without redrawing, so the caller must call notifyDataSetChanged; ArrayList.addAll
	 * throws on a null list.
	 */
	public void addItems(List<FirstPageMsb> list) {
		this.dataList.addAll(list);
	}

	public void clearItems() {
		this.dataList.clear();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// AQuery reuses convertView when it already holds this layout. recycle then points aq at
		// this row, so every aq.id call below finds views inside this row only.
		View paintView = aq.inflate(convertView,
				R.layout.firstpage_list_item_new, parent);
		aq.recycle(paintView);

		final FirstPageMsb data = dataList.get(position);
		if (data != null) {
			// A row without an author returns a fresh, unfilled layout with no listeners and skips
			// the avatar and name tagging at the end.
			if (data.author == null ) {
				System.out.println("---data.author == null || data.replyAuthor == null---");
				return aq.inflate(null, R.layout.firstpage_list_item_new, parent);
			}

			// 昵称
			aq.id(R.id.student_name).text(data.author.nickname);

			// An empty modification time writes "" so a recycled row does not keep the previous
			// post's time.
			String creTime = null;
			if (!TextUtils.isEmpty(data.paint.last_modified_time)) {
				creTime = Commons.getShowdate(data.paint.last_modified_time);
			}
			// The two counts are added as ints before the string concatenation, so 2 comments and
			// 3 answers show "5", not "23".
			aq.id(R.id.questtime).text(creTime == null ? "" : creTime);

			// 回复总数
			aq.id(R.id.questmoney_tv)
					.text(data.paint.commentcount + data.paint.answercount + "");
			// 如果有文字内容
			if (StringUtils.isBlank(data.paint.text)) {
				aq.id(R.id.questtext).gone();
			} else {
				aq.id(R.id.questtext).visible();
				aq.id(R.id.questtext).text(data.paint.text);
			}
			// 回复状态
			if (data.paint.replytype > 1 && data.replyAuthor != null) {
				aq.id(R.id.answer_type_status_layout).visible();
				aq.id(R.id.teacher_name).visible();
				// 昵称
				aq.id(R.id.teacher_name)
						.text(data.replyAuthor.nickname == null ? ""
								: data.replyAuthor.nickname);
				// 回答类型
				aq.id(R.id.answer_type).text("已回答");
			} else {
				aq.id(R.id.answer_type_status_layout).gone();
				aq.id(R.id.teacher_name).gone();
			}

			aq.id(R.id.zan_tv).visible();
			// 本地记录的点赞数更大时优先显示
			if (MainApplication.getInstance().supportMap
					.containsKey(data.paint._id) && MainApplication.getInstance().supportMap.get(data.paint._id)>data.paint.supportcount) {

				aq.id(R.id.zan_tv).text(""
						+ MainApplication.getInstance().supportMap
								.get(data.paint._id));
				aq.id(R.id.zan_layout).tag(""
						+ MainApplication.getInstance().supportMap
								.get(data.paint._id));
			} else {
				aq.id(R.id.zan_tv).text(data.paint.supportcount + "");
				aq.id(R.id.zan_layout)
						.tag(data.paint.supportcount);
				// A server count of zero hides the number; the icon still shows.
				if (data.paint.supportcount == 0) {
					aq.id(R.id.zan_tv).gone();
				}
			}
			// Icon and colour depend only on whether supportMap holds this post, not on which
			// count was shown.
			if (!MainApplication.getInstance().supportMap
					.containsKey(data.paint._id)) {
				aq.id(R.id.zan_icon)
				.background(R.drawable.main_zan_normal);
				aq.id(R.id.zan_tv).textColor(Color
						.parseColor("#8e8e8e"));
			} else {

				aq.id(R.id.zan_tv).textColor(Color
						.parseColor("#f50090"));
				aq.id(R.id.zan_icon)
						.background(R.drawable.main_zan_press);
			}

			aq.id(R.id.zan_layout)
					.clicked(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Only an Integer tag reaches supportApi, so a tap on a row that shows
							// the local String count does nothing.
							if (v.getTag() != null
									&& v.getTag() instanceof Integer) {
								int supportcount = (Integer) v.getTag();
								((MainRecommendPaintActivity) mActivity)
										.supportApi(data.paint._id,
												supportcount);

							}

						}
					});

			// 举报
			aq.id(R.id.popmore_layout).tag(position);

			aq.id(R.id.popmore_layout)
					.clicked(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// When offline, a toast is shown and no popup opens.
							if (!SystemInfoUtil.isNetworkAvailable()) {
								CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
							} else {
								// 实例化SelectAddPopupWindow
								menuWindow = new SelectAddPopupWindow(
										mActivity, new View.OnClickListener() {

											public void onClick(View v) {

												// The delete entry only logs. The report entry sends
												// a block request with the current user id and shows
												// success without waiting for the server. Every tap
												// dismisses the popup afterwards.
												switch (v.getId()) {
												case R.id.pop_del_layout:

													System.out
															.println("--pop_follow_layout--");

													break;
												case R.id.pop_report_layout:

													// The list may have changed since the popup opened,
													// so the id is taken from this row's own item.
													String questid = data.paint._id;

													DrabeRoApiHTML
															.block(questid,
																	GlobalConstants.userid)
															.execute(aq, -1L);
													CommonUtil.toast(
															Toast.LENGTH_SHORT,
															"举报成功");
													
													
													break;


												default:
													break;
												}
												// 隐藏弹出窗口
												menuWindow.dismiss();

											}
										}, false);

								// 显示窗口
								menuWindow
										.showAsDropDown(
												v.findViewById(R.id.popmore),
												Commons.dip2px(mActivity, -90), 0); // 设置layout在PopupWindow中显示的位置
							}
						}
					});
			// questype is 1-based in the tag list. With questype 3 and five tags, index 2 is
			// shown. A value of 0 or below leaves paint_type untouched, so a recycled row may keep
			// another post's tag name.
			int pos = (int) data.paint.questype;
			if(pos >0){
			if(GlobalConstants.getTaglist().size()+1>pos){
				ProblemTag problemTag = (ProblemTag) GlobalConstants.getTaglist().get(pos-1);
				aq.id(R.id.paint_type).text(problemTag.name);
			}else{
				aq.id(R.id.paint_type).text("");
			}
			}
			// 用户头像
			if (TextUtils.isEmpty(data.author.icon)) {
				aq.id(R.id.student_icon).image(
						R.drawable.default_student_icon);
			} else {
				ImageLoaderMsb.getInstance().loadImage(
						XxmdClientImageApi
								.getHxImageUrlForHW(data.author.icon),
						aq.id(R.id.student_icon).getImageView(),
						R.drawable.default_student_icon);
			}

            NoScrollGridView nineGrid = (NoScrollGridView) aq.id(R.id.paint_gridview).getView();
            RelativeLayout relal = (RelativeLayout) aq.id(R.id.relalayout_gridview).getView();
			// One image uses a single column at 2/5 of the screen width. With screenWidth 1080,
			// that is 1080/5*2 = 432. Four images use a 2×2 grid at the full width, as the layout
			// gives it. Any other count uses 3 columns at 3/4 width, which is 810 for 1080.
			// The division runs before the multiplication.
			if (data.paint.imgs.size() == 1) {
				relal.setLayoutParams(new LinearLayout.LayoutParams(GlobalConstants.screenWidth/5*2, ViewGroup.LayoutParams.WRAP_CONTENT));
                nineGrid.setNumColumns(1);
			} else if (data.paint.imgs.size() == 4) {
				relal.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                nineGrid.setNumColumns(2);
			} else {
				relal.setLayoutParams(new LinearLayout.LayoutParams(GlobalConstants.screenWidth/4*3, ViewGroup.LayoutParams.WRAP_CONTENT));
				nineGrid.setNumColumns(3);

			}

            // A new NinePicAdapter is built on each bind, so the grid always shows this row's
            // images.
            nineGrid.setAdapter(new NinePicAdapter(mActivity, data.paint.imgs));
            nineGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                // This position is the tapped image's index in the grid, not the list row. It is
                // passed on so the viewer opens at that image.
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Intent intent = new Intent();
                    intent.setClass(mActivity, PageScrollNewActivity.class);
                    intent.putExtra("paintMsb", data.paint);
                    intent.putExtra("position", position);
                    intent.putExtra("nick_name",data.author.nickname);
                    mActivity.startActivity(intent);

                }
            });
		}
		// Tags are set even when data is null, because userDetailListener reads them to find the
		// row's author.
		aq.id(R.id.student_icon).tag(position);
		aq.id(R.id.student_name).tag(position);
		aq.id(R.id.student_icon).clicked(userDetailListener);
		aq.id(R.id.student_name).clicked(userDetailListener);
		return paintView;
	}

	// 点击头像事件
		public View.OnClickListener userDetailListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				FirstPageMsb data = dataList.get(position);
				if (!Commons.isSelf(data.author._id, true)) {
					((BaseActivity) mActivity).startUserBrowserActivity(data.author._id,
							data.author.type, data.author.cateid);
				}
			}
		};



}
