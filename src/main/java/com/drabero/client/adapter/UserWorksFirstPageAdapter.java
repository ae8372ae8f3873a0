/*
 * Builds one list row per FirstPageMsb post and wires the row's taps to the post detail screen,
 * the image viewer, the author's page, liking, deleting and reporting. The caller fills dataList
 * through addItems and clearItems and sets the fallback nickname and icon before rows are drawn.
 * getView then binds every row through the single shared AQuery, which recycle points at the row
 * being built. The like and delete requests go through IwaaApi; their callbacks close the shared
 * loading dialog, update dataList or the application-wide supportMap, and call
 * notifyDataSetChanged so getView redraws the rows.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.drabero.client.GlobalConstants;
import com.drabero.client.MainApplication;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.activity.image.PageScrollNewActivity;
import com.drabero.client.activity.main.AnswerNewActivity;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.DeletePostResult;
import com.drabero.client.bean.serverRetObj.FirstPageMsb;
import com.drabero.client.bean.serverRetObj.ProblemTag;
import com.drabero.client.bean.serverRetObj.v2.SupportMsb;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.client.utils.Commons;
import com.drabero.framework.util.Logger;
import com.drabero.client.utils.StatUtil;
import com.drabero.client.utils.TestProtocol;
import com.drabero.client.utils.WangLog;
import com.drabero.client.view.DeletePostDialog;
import com.drabero.client.view.NoScrollGridView;
import com.drabero.client.widget.MultipleItemPopupWindow;
import com.drabero.client.widget.SelectAddPopupWindow;
import com.drabero.client.widget.WeiXinLoadingDialog;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.BitmapUtil;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;
import com.drabero.imageutils.ImageLoaderMsb;
import com.norvelin.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the posts in one list that is created in the constructor and never replaced, so callers
 * change it only through the item methods or the request callbacks.
 */
public class UserWorksFirstPageAdapter extends BaseAdapter {
	private final AQuery aq;
	private final List<FirstPageMsb> dataList;
	/**
	 * Set and read only by the caller; getCount uses the list size, not this value.
	 */
	private int total;
	private Activity mActivity;
	private final ImageOptions studentIconOptions;
	private final ImageOptions paintIconOptions;
	/**
	 * Fallbacks for the row header: getView writes them first, and a post with an author replaces
	 * them.
	 */
	private String userIcon, userNickname, userId;
	private int requestType;// 请求类型
	private BaseProtocol<BaseResult> requst;
	private BaseProtocol<DeletePostResult> deleteRequest;
	private BaseProtocol<SupportMsb> supportRequest;
	private BaseProtocol<BaseResult> collectRequest;
	/**
	 * Rebuilt on every PopListener tap; the button handler dismisses whichever window this field
	 * holds at that moment.
	 */
	SelectAddPopupWindow menuWindow; // 自定义的弹出框类
	/**
	 * Replaced by every weixinDialogInit call, so a request callback cancels the most recently
	 * opened dialog.
	 */
	public WeiXinLoadingDialog weixinDialog;
	private MultipleItemPopupWindow morePopupWindow;

	public UserWorksFirstPageAdapter(Activity act) {
		aq = new AQuery(act);
		dataList = new ArrayList<FirstPageMsb>();
		studentIconOptions = BitmapUtil.getLoadImageOptions(R.drawable.default_student_icon, true);
		paintIconOptions = BitmapUtil.getLoadImageOptions(R.drawable.img_bg, false);
		// Adds the entry animation only to the picture options; the student icon options keep
		// none.
		paintIconOptions.animation = R.anim.activity_in_default;
		this.mActivity = act;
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
	public FirstPageMsb getItem(int position) {
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Neither this method, clearItems nor delete calls notifyDataSetChanged, so the caller must
	 * call it after changing the list for the rows to redraw.
	 */
	public void addItems(List<FirstPageMsb> list) {
		dataList.addAll(list);
	}

	public void clearItems() {
		dataList.clear();
	}

	/**
	 * The size check makes an out-of-range position a silent no-op, but a negative position still
	 * reaches remove.
	 */
	public void delete(int position) {
		if (dataList != null && dataList.size() > position) {
			dataList.remove(position);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// aq.inflate reuses convertView when the list passes one back, so a row may still show
		// state from an earlier post. Each branch below therefore sets both the visible and the
		// hidden case.
		View itemView = aq.inflate(convertView, R.layout.firstpage_list_item_new_now, parent);
		// Points the shared AQuery at this row so the aq.id lookups below find views inside it and
		// not in another row.
		aq.recycle(itemView);
		final FirstPageMsb data = dataList.get(position);
		if (data == null) return itemView;

		// Header starts with the adapter-wide nickname and icon; the author block below overwrites
		// them when the post has an author.
		aq.id(R.id.student_name).text(userNickname);
		if (TextUtils.isEmpty(userIcon)) {
			aq.id(R.id.student_icon).image(R.drawable.default_student_icon);
		} else {
			String url = XxmdClientImageApi.getHxImageUrlForHW(userIcon);
			ImageLoaderMsb.getInstance().loadImage(url, aq.id(R.id.student_icon).getImageView(),
					R.drawable.default_student_icon);
		}

		if (data.author != null) {
			aq.id(R.id.student_name).text(data.author.nickname);
			// The school field is hidden when the author has no grade or has type 2.
			if (TextUtils.isEmpty(data.author.grade) || data.author.type == 2) {
				aq.id(R.id.tv_school).visibility(View.GONE);
			}
			if (data.paint.questype > 0 && data.author.type != 2) {
				// questype counts from 1 while the tag list counts from 0. With 5 tags, questype 5
				// passes because 5 + 1 > 5 and reads index 4; questype 6 fails and the label is
				// cleared.
				if (GlobalConstants.getTaglist().size() + 1 > data.paint.questype) {
					ProblemTag tag = GlobalConstants.getTaglist().get(data.paint.questype - 1);
					aq.id(R.id.timeit).text(tag.name);
					aq.id(R.id.timeit).visibility(View.VISIBLE);
				} else {
					aq.id(R.id.timeit).text("");
				}
			} else {
				aq.id(R.id.timeit).visibility(View.GONE);
			}
			// The province is shown only when author, local and province are all present;
			// otherwise the city view is removed.
			if (data.author != null && data.author.local != null
					&& data.author.local.province != null) {
				aq.id(R.id.tv_city).text(data.author.local.province);
				aq.id(R.id.tv_city).visible();
			} else {
				aq.id(R.id.tv_city).gone();
			}

			if (TextUtils.isEmpty(data.author.icon)) {
				aq.id(R.id.student_icon).image(R.drawable.default_student_icon);
			} else {
				String url = XxmdClientImageApi.getHxImageUrlForHW(data.author.icon);
				ImageLoaderMsb.getInstance().loadImage(url,
						aq.id(R.id.student_icon).getImageView(), R.drawable.default_student_icon);
			}
		}
		// 回复人名字
		if (data.replyAuthor != null) {
			if (!TextUtils.isEmpty(data.replyAuthor.nickname)) {
				aq.id(R.id.answer_tv_author).text(data.replyAuthor.nickname);
			}
		}
		// An empty theme removes the theme view; a non-empty one shows it with a click handler.
		if (TextUtils.isEmpty(data.paint.theme)) {
			aq.id(R.id.theme).gone();
		} else {
			aq.id(R.id.theme).visible();
			aq.id(R.id.theme).text(data.paint.theme);
			aq.id(R.id.theme).clickable(true).clicked(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		// 转发标识
		if (data.paint.isretweet) {
			aq.id(R.id.tv_zhuanfa).visible();
			aq.id(R.id.ll_all).backgroundColor(Color.parseColor("#F2F2F2"));
		} else {
			aq.id(R.id.tv_zhuanfa).visibility(View.GONE);
			aq.id(R.id.ll_all).backgroundColor(Color.TRANSPARENT);
		}
		// Taps on the header block and on the text both open the post detail through
		// clickPosition.
		aq.id(R.id.rl1).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickPosition(position);
			}
		});
		aq.id(R.id.questtext).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickPosition(position);

			}
		});

		// A post without a modification time gets an empty time label instead of the formatted
		// date.
		String sub_tmb = null;
		if (!TextUtils.isEmpty(data.paint.last_modified_time)) {
			sub_tmb = Commons.getShowdate(data.paint.last_modified_time);
		}
		aq.id(R.id.questtime).text(sub_tmb == null ? "" : sub_tmb);

		// The comment status appears only when replytype is above 1 and a reply author exists. A
		// missing reply nickname shows as an empty name.
		if (data.paint.replytype > 1 && data.replyAuthor != null) {
			aq.id(R.id.answer_type_status_layout).visible();
			aq.id(R.id.teacher_name).visible();
			aq.id(R.id.teacher_name).text(
					data.replyAuthor.nickname == null ? "" : data.replyAuthor.nickname);
			aq.id(R.id.answer_type).text("已评论");
		} else {
			aq.id(R.id.answer_type_status_layout).gone();
			aq.id(R.id.teacher_name).gone();
		}
		// Types 1 to 3 get a fixed label each; any other value removes the view.
		aq.id(R.id.tv_type).visible();
		if (data.schoolusertype == 1) {
			aq.id(R.id.tv_type).text("家长");
		} else if (data.schoolusertype == 2) {
			aq.id(R.id.tv_type).text("老师");
		} else if (data.schoolusertype == 3) {
			aq.id(R.id.tv_type).text("园长");
		} else {
			aq.id(R.id.tv_type).gone();
		}

		// For a logged-in user of type 2, a post whose id is in cgxMap overrides the name label
		// from above. Value 0 gives one status text and any other value gives the other.
		if (GlobalConstants.usertype == 2
				&& GlobalConstants.userid != null
				&& MainApplication.getInstance().cgxMap
						.containsKey(data.paint._id)) {
			aq.id(R.id.teacher_name).visible();
			if (MainApplication.getInstance().cgxMap.get(data.paint._id) == 0) {
				aq.id(R.id.teacher_name).text("正在发送");
			} else {
				aq.id(R.id.teacher_name).text("草稿箱");
			}
		}

		// The local like count from supportMap wins only when it is strictly higher than the
		// server count. For example, local 5 against server 4 shows 5, while local 4 against
		// server 4 falls to the server branch.
		if (MainApplication.getInstance().supportMap.containsKey(data.paint._id) && MainApplication.getInstance().supportMap.get(data.paint._id) > data.paint.supportcount) {
			aq.id(R.id.firstpager_item_zantv).text("" + String.valueOf(MainApplication.getInstance().supportMap.get(data.paint._id)));
			aq.id(R.id.firstpager_item_zan_ll).tag("" + String.valueOf(MainApplication.getInstance().supportMap.get(data.paint._id)));
			aq.id(R.id.firstpager_item_zaniv).visibility(View.VISIBLE);
		}else{
			// Here the tag is an Integer. In the branch above it is a String, and the like
			// handlers below start a request only when the tag is an Integer.
			aq.id(R.id.firstpager_item_zan_ll).tag(data.paint.supportcount);
			if (data.paint.supportcount > 0) {
				aq.id(R.id.firstpager_item_zaniv).visibility(View.VISIBLE);
				aq.id(R.id.firstpager_item_zantv).text(data.paint.supportcount+"");
			} else {
				aq.id(R.id.firstpager_item_zantv).text("赞");
			}
		}

		// Any post id present in supportMap draws the liked icon and highlight colour, whatever
		// the stored count.
		if (!MainApplication.getInstance().supportMap.containsKey(data.paint._id)) {
			aq.id(R.id.firstpager_item_zaniv).background(R.drawable.main_zan);
			aq.id(R.id.firstpager_item_zantv).textColor(Color.parseColor("#8e8e8e"));
		}else{
			aq.id(R.id.firstpager_item_zantv).textColor(Color.parseColor("#f50090"));
			aq.id(R.id.firstpager_item_zaniv).background(R.drawable.main_zan_pressed);
		}
		// Total activity is views plus answers plus comments plus likes, where likes is the local
		// count while it exceeds supportcount. For example, 10 views, 2 answers, 3 comments, 4
		// likes and a local count of 5 give 10 + 5 + 5 = 20.
		int comment_plus_answer = data.paint.answercount + data.paint.commentcount;
		final int allsum = data.paint.viewcount + comment_plus_answer
				+ (MainApplication.getInstance().supportMap.containsKey(data.paint._id) && MainApplication.getInstance().supportMap.get(data.paint._id) > data.paint.supportcount ? MainApplication.getInstance().supportMap.get(data.paint._id) : data.paint.supportcount);

		// The comments figure is answers plus comments; the total above also adds views and likes.
		aq.id(R.id.firstpager_item_allsum).getTextView().setText(allsum + "");
		aq.id(R.id.firstpager_item_comments).getTextView()
				.setText((data.paint.answercount + data.paint.commentcount) + "");

		aq.id(R.id.firstpager_item_redu_ll).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickPosition(position);
			}

		});
		// A retweet opens the original post through fromid. showinput asks the detail screen to
		// open with the reply input shown.
		aq.id(R.id.firstpager_item_comment_ll).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mActivity, AnswerNewActivity.class);
				if (data.paint != null && data.paint.isretweet) {
					intent.putExtra("questid", data.paint.fromid);
				} else if (data.paint != null) {
					intent.putExtra("questid", data.paint._id);
				}
				intent.putExtra("showinput", true);
				mActivity.startActivity(intent);
				mActivity.overridePendingTransition(R.anim.activity_in_slide_left,
						R.anim.activity_out_slide_left);
			}
		});

		// Users of type 0 get a login prompt instead of a request. Otherwise the count stored in
		// the layout tag is passed to supportApi, which records that count plus one.
		aq.id(R.id.firstpager_item_zan_ll).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (GlobalConstants.usertype == 0) {
					Toast.makeText(mActivity, "请先登录哦", Toast.LENGTH_LONG).show();
					return;
				}
				if (v.getTag() != null && v.getTag() instanceof Integer) {
					int s = (Integer) v.getTag();
					supportApi(data.paint._id, s);
				}
			}
		});

		// The count text has its own listener but reads the tag from the enclosing like layout,
		// because the tag was stored there and not on the text view.
		final View zanLayout = aq.id(R.id.firstpager_item_zan_ll).getView();
		aq.id(R.id.firstpager_item_zantv).getView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (GlobalConstants.usertype == 0) {
					Toast.makeText(mActivity, "请先登录哦", Toast.LENGTH_LONG).show();
					return;
				}
				if (zanLayout.getTag() != null && zanLayout.getTag() instanceof Integer) {
					int s = (Integer) zanLayout.getTag();
					supportApi(data.paint._id, s);
				}
			}
		});

		// Blank text removes the view. Other text goes through the host activity's span and
		// mention helpers, which needs mActivity to be a BaseActivity or the cast fails.
		if (StringUtils.isBlank(data.paint.text))
			aq.id(R.id.questtext).gone();
		else {
			aq.id(R.id.questtext).visible();
			SpannableString checkInSpanStr = ((BaseActivity) mActivity)
					.getSpannableString(data.paint.text);

			aq.id(R.id.questtext).getTextView().setText(checkInSpanStr);
			// LinkMovementMethod makes the clickable spans in the text respond to taps.
			aq.id(R.id.questtext).getTextView().setMovementMethod(LinkMovementMethod.getInstance());

			((BaseActivity) mActivity).extractMention2Link(aq.id(R.id.questtext).getTextView());
		}

		if (data.author != null)
			Commons.showIcon(data.author, aq.id(R.id.iv_v).getImageView());

		// Taps on the picture area outside the grid cells open the post detail like the header
		// does.
		final RelativeLayout lay_grid = (RelativeLayout) aq.id(R.id.relalayout_gridview).getView();

		lay_grid.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.i("lll点击：");
				clickPosition(position);
			}
		});
		final NoScrollGridView gridView = (NoScrollGridView) aq.id(R.id.paint_gridview).getView();

		final RelativeLayout layout = (RelativeLayout) aq.id(R.id.relalayout_gridview).getView();
		// The grid width follows the picture count, with integer division. On a 1080-pixel screen,
		// 1 picture gives 1080 / 5 * 2 = 432 with 1 column, 4 pictures give 540 with 2 columns,
		// and any other count gives 810 with 3 columns.
		if (data.paint.imgs.size() == 1) {
			layout.setLayoutParams(new LinearLayout.LayoutParams(GlobalConstants.screenWidth / 5 * 2,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			gridView.setNumColumns(1);
		} else if (data.paint.imgs.size() == 4) {
			layout.setLayoutParams(new LinearLayout.LayoutParams(GlobalConstants.screenWidth / 2 * 1,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			gridView.setNumColumns(2);
		} else {
			layout.setLayoutParams(new LinearLayout.LayoutParams(GlobalConstants.screenWidth / 4 * 3,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			gridView.setNumColumns(3);
		}

		// A new inner adapter is set on every bind, so a recycled row never keeps the pictures of
		// the post it showed before.
		gridView.setAdapter(new NinePicAdapter(mActivity, data.paint.imgs));
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(mActivity, PageScrollNewActivity.class);
				// The inner position is the index of the tapped picture, not the row. It is sent
				// with the whole paint so the viewer can open at that picture.
				intent.putExtra("paintMsb", data.paint);
				intent.putExtra("position", position);
				intent.putExtra("nick_name", data.author != null ? data.author.nickname : userNickname);
				mActivity.startActivity(intent);
			}
		});

		// The row index is stored in the tag so the shared userDetailListener can find the post
		// without a separate listener per row.
		final int tag = position;
		aq.id(R.id.student_icon).tag(tag);
		aq.id(R.id.student_name).tag(tag);

		aq.id(R.id.student_icon).clicked(userDetailListener);
		aq.id(R.id.student_name).clicked(userDetailListener);

		// A tap anywhere else on the row opens the post detail, using the same retweet rule as
		// clickPosition.
		itemView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, AnswerNewActivity.class);
				if (data.paint != null && data.paint.isretweet) {
					intent.putExtra("questid", data.paint.fromid);
				} else if (data.paint != null) {
					intent.putExtra("questid", data.paint._id);
				}
				mActivity.startActivity(intent);
				mActivity.overridePendingTransition(R.anim.activity_in_slide_left,
						R.anim.activity_out_slide_left);
			}
		});
		return itemView;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public void setUserNickname(String userNickname) {
		this.userNickname = userNickname;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	/**
	 * Shared by every row; it depends on the Integer tag that getView stores, and the cast fails
	 * on a view without one.
	 */
	public OnClickListener userDetailListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			FirstPageMsb data = dataList.get(position);
			// Posts without an author do nothing on tap. Otherwise the author's id, type and
			// cateid go to the host activity's user page.
			if (data.author == null) return;
			((BaseActivity) mActivity).startUserBrowserActivity(data.author._id, data.author.type,
					data.author.cateid);
		}
	};
	
	/**
	 * The post id is read right away, but the removal in the callback uses the position captured
	 * here. If the list changes before the reply arrives, a different row may be removed.
	 */
	public void deleteApi(final int position) {
		final String questid = dataList.get(position).paint._id;
		weixinDialogInit("正在处理中...");
		deleteRequest = IwaaApi.operatetopic(questid, "3");
		deleteRequest.callback(new AjaxCallback<DeletePostResult>() {
			@Override
			public void callback(String url, DeletePostResult object, AjaxStatus status) {
				WangLog.log(TestProtocol.class, String.valueOf(object));
				if (weixinDialog != null) weixinDialog.cancel();
				// A null result only closes the dialog; a nonzero status shows the server message.
				if (object == null) return;
				if (object.status != 0) {
					CommonUtil.toast(Toast.LENGTH_SHORT, "" + object.msg);
				} else {
					// On success the row is removed if the index is still in range, and the
					// balance returned by the server replaces the application-wide money value.
					if (dataList.size() > position) dataList.remove(position);
					if (object.user != null) {// 赋值money;
						MainApplication.getInstance().money = object.user.money;
					}
					UserWorksFirstPageAdapter.this.notifyDataSetChanged();
					CommonUtil.toast(Toast.LENGTH_SHORT, "删除成功");
				}
			}
		});
		deleteRequest.execute(aq, -1);
	}
	
	/**
	 * Touches outside the dialog don't close it, but the back key can, so a request may finish
	 * after its dialog has already been dismissed.
	 */
	public void weixinDialogInit(String msg) {
		weixinDialog = new WeiXinLoadingDialog(mActivity);
		weixinDialog.setShowMsg(msg);
		weixinDialog.setCanceledOnTouchOutside(false);// 点击Dialog外部区域不关闭Dialog
		weixinDialog.setCancelable(true);
		weixinDialog.show();
	}
	
	/**
	 * count is the like total shown before the tap; it is checked against the network before the
	 * loading dialog opens, so an offline tap shows only a toast.
	 */
	public void supportApi(final String questid, final int count) {
		if (!SystemInfoUtil.isNetworkAvailable()){
			CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
			return;
		}
		weixinDialogInit("正在处理中...");
		supportRequest = IwaaApi.support(questid, "");
		supportRequest.callback(new AjaxCallback<SupportMsb>() {
			@Override
			public void callback(String url, SupportMsb object, AjaxStatus status) {
				WangLog.log(TestProtocol.class, String.valueOf(object));
				if (weixinDialog != null) weixinDialog.cancel();
				if (object == null) return;
				if (object.status != 0) {
					CommonUtil.toast(Toast.LENGTH_SHORT, "" + object.msg);
				} else {
					// Stores the shown count plus one under the post id. With a shown count of 4
					// this writes 5, which beats a server count of 4 and makes getView display 5
					// with the liked icon.
					MainApplication.getInstance().supportMap.put(questid, count + 1);
					UserWorksFirstPageAdapter.this.notifyDataSetChanged();
				}
			}
		});
		supportRequest.execute(aq, -1);
	}
	
	/**
	 * Does nothing when the post has no paint. A retweet opens its source post through fromid; any
	 * other post opens itself.
	 */
	private void clickPosition(int position) {
		FirstPageMsb firstPage = this.getItem(position);
		if (firstPage.paint != null) {
			Intent intent = new Intent(mActivity, AnswerNewActivity.class);
			if (firstPage.paint != null && firstPage.paint.isretweet) {
				intent.putExtra("questid", firstPage.paint.fromid);
			} else if (firstPage.paint != null) {
				intent.putExtra("questid", firstPage.paint._id);
			}
			mActivity.startActivity(intent);
			mActivity.overridePendingTransition(R.anim.activity_in_slide_left,
					R.anim.activity_out_slide_left);
		}
	}

	/**
	 * Reads the post's text, image, author name and target id, using the retweet's fromid when
	 * there is one.
	 */
	private void popupShare(FirstPageMsb data) {
		StatUtil.onEvent(mActivity, "topic_share");
		String content = data.paint.text;
		String iconUrl = "";
		if (data.paint != null) {
			iconUrl = data.paint.imgurl;
		}
		String name = "";
		if (data.author != null) {
			name = data.author.nickname;
		}

		String questid = "";
		if (data.paint != null && data.paint.isretweet) {
			questid = data.paint.fromid;
		} else if (data.paint != null) {
			questid = data.paint._id;
		}
	}

	/**
	 * Reports the post at this position. If the position is out of range an empty id is sent. The
	 * success toast appears as soon as the request starts, without waiting for a reply.
	 */
	private void popupReport(int position) {
		StatUtil.onEvent(mActivity, "2_0_topic_jubao");
		if (!SystemInfoUtil.isNetworkAvailable()) {
			CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
			return;
		}
		String blockid = "";
		if (dataList != null && dataList.size() > 0 && dataList.size() > position) {
			blockid = dataList.get(position).paint._id;
		}
		IwaaApi.block(blockid, GlobalConstants.userid).execute(aq, -1);

		CommonUtil.toast(Toast.LENGTH_SHORT, "举报成功");
	}
	
	// 为弹出窗口Popupwindow设置监听事件
	class PopListener implements OnClickListener {
		/**
		 * Sets whether the popup shows the delete option; it is passed to each new
		 * SelectAddPopupWindow.
		 */
		boolean isShowDel;

		public PopListener(boolean isShowDel) {
			this.isShowDel = isShowDel;
		}

		@Override
		public void onClick(final View v) {
			if (!SystemInfoUtil.isNetworkAvailable()) {
				CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
				return;
			}

			// The tapped view must carry the row position as an Integer tag; it selects the post
			// for both delete and report.
			final int position = (Integer) v.getTag();
			menuWindow = new SelectAddPopupWindow(mActivity, new OnClickListener() {
				// 弹出的popupWind的按钮的监听
				@Override
				public void onClick(View v1) {
					System.out.println("onClick------position=" + position);
					switch (v1.getId()) {
						case R.id.pop_del_layout:{
							// Deleting only runs after the user confirms the dialog, which shows
							// the current money balance from the application.
							final DeletePostDialog mDialog = new DeletePostDialog(mActivity,"删除需要75个积分","当前积分"+MainApplication.getInstance().money,new DeletePostDialog.OnConfirmListener() {
								@Override
								public void onConfirmCallBack() {
									deleteApi(position);
								}
							});
							mDialog.show();
							break;
						}
						case R.id.pop_report_layout: {
							StatUtil.onEvent(mActivity, "2_0_topic_jubao");
							String blockid = "";
							if (dataList != null && dataList.size() > 0 && dataList.size() > position) {
								blockid = dataList.get(position).paint._id;
							}
							// The report is sent without a callback, so the success toast does not
							// reflect the server reply.
							IwaaApi.block(blockid, GlobalConstants.userid).execute(aq, -1);
							CommonUtil.toast(Toast.LENGTH_SHORT, "举报成功");
							break;
						}
						default:
							break;
					}
					// 销毁弹出框
					menuWindow.dismiss();
				}
							}, isShowDel);
			// 显示窗口
			menuWindow.showAsDropDown(v.findViewById(R.id.popmore), Commons.dip2px(mActivity, -90),
					0);
		}

	}

}
