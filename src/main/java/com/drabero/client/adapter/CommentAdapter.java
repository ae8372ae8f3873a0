/*
 * Backs a comment list screen: it turns each CommentsMsb into a row with the author's avatar,
 * name, badge, time and text, and wires the row's clicks. Tapping the avatar or name opens the
 * author's profile through BaseActivity. Tapping the row either fills the reply box of the hosting
 * CommentActivity or opens a dimming popup menu whose items share one click handler. The delete
 * item calls the server and removes the row locally. The adapter reaches into CommentActivity
 * fields (questid, questUserId, mEditTextContent, mListView), so it only works when hosted by that
 * activity.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.activity.WebViewActivity;
import com.drabero.client.activity.main.CommentActivity;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.CommentsMsb;
import com.drabero.client.bean.serverRetObj.UserMsb;
import com.drabero.client.emoji.ExpressionUtil;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.client.utils.Commons;
import com.drabero.client.utils.StatUtil;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.BitmapUtil;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;
import com.drabero.imageutils.ImageLoaderMsb;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import android.widget.Toast;

public class CommentAdapter extends BaseAdapter {
	/**
	 * Rows in display order; a row's position is its index here, and getView, getItem and
	 * delCommment all read this list directly.
	 */
	public List<CommentsMsb> dataList;// 数据
	LayoutInflater mInflater;
	private AQuery aq;
	/**
	 * Starts at -1 and is only stored and returned here; nothing in this adapter reads it to draw
	 * rows.
	 */
	private int selectPosition = -1;
	private Activity mActivity = null;
	/**
	 * Set by the caller and kept apart from dataList.size(), so it can differ from the number of
	 * rows loaded.
	 */
	private int total;
	private ImageOptions userIconOptions;
	/**
	 * Replaced by each popup that is opened; the shared menu click handler dismisses whichever
	 * window was created last.
	 */
	PopupWindow menuWindow;
	/**
	 * Ids of comments whose delete request came back with status 0; callers read it through
	 * getDelList.
	 */
	private ArrayList<String> delList;

	public void setTotal(int total) {
		this.total = total;
	}

	public int getTotal() {
		return total;
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	public ArrayList<String> getDelList() {
		return delList;
	}

	public CommentAdapter(Activity act) {
		mActivity = act;
		aq = new AQuery(act);
		dataList = new ArrayList<CommentsMsb>();
		userIconOptions = BitmapUtil.getLoadImageOptions(
				R.drawable.default_student_icon, true);
		userIconOptions.animation = R.anim.activity_in_default;

		mInflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		delList = new ArrayList<String>();

	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends to the end and does not call notifyDataSetChanged, so the caller must refresh the
	 * list itself.
	 */
	public void addItems(List<CommentsMsb> list) {
		dataList.addAll(list);
	}

	/**
	 * Inserts at index 0, so a newly posted comment shows as the first row; as with addItems, no
	 * refresh is triggered here.
	 */
	public void addItem(CommentsMsb comment) {
		dataList.add(0, comment);
	}

	public void clearItems() {
		dataList.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// aq.inflate reuses convertView when it can, and recycle points aq at this row so every
		// later aq.id(...) resolves inside this row rather than the activity.
		View view = aq.inflate(convertView, R.layout.comment_all_item, parent);
		aq.recycle(view);
		String date = null;
		final CommentsMsb data = dataList.get(position);
		if (data != null) {
			// One listener serves both avatar and name; with a null author it does nothing on
			// click.
			DetailClickListener listener = new DetailClickListener(data.author);
			aq.id(R.id.student_icon).clicked(listener);
			aq.id(R.id.student_name).clicked(listener);
			aq.id(R.id.student_name).text(data.author != null ? data.author.nickname : "");
			if (data.author != null) {
				Commons.showIcon(data.author, aq.id(R.id.iv_v).getImageView());
			}
			// date stays null when the comment has no modified time, and the time view then shows
			// an empty string.
			if (!TextUtils.isEmpty(data.comment.last_modified_time)) {
				date = Commons.getShowdate(data.comment.last_modified_time);
			}
			aq.id(R.id.questtime).text(date != null ? date : "");
			// Falls back to the default avatar when there is no author or no icon; otherwise the
			// remote image loads with the same default as placeholder.
			if (data.author == null || TextUtils.isEmpty(data.author.icon)) {
				aq.id(R.id.student_icon).image(R.drawable.default_student_icon);
			} else {
				ImageLoaderMsb.getInstance().loadImage(
						XxmdClientImageApi
								.getHxImageUrlForHW(data.author.icon),
						aq.id(R.id.student_icon).getImageView(),
						R.drawable.default_student_icon);
			}
			// A non-empty link turns the text blue, wraps it in an anchor with an empty href so it
			// renders as a link, and opens WebViewActivity with the link as weburl and the text as
			// title.
			if (data.comment.link != null && !data.comment.link.equals("")) {
				aq.id(R.id.questtext).textColor(Color.BLUE);
				aq.id(R.id.questtext).text(
						Html.fromHtml("<a href=\"\">" + data.comment.text
								+ "</a>"));
				aq.id(R.id.questtext).clicked(new View.OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent();
						i.putExtra("weburl", data.comment.link);
						i.putExtra("title", data.comment.text);
						i.putExtra("noshare", false);
						i.setClass(mActivity, WebViewActivity.class);
						mActivity.startActivity(i);
					}
				});
			} else {
				// The click listener is cleared here because recycled rows may still carry a link
				// listener. Bracketed tokens matching the pattern are turned into expression
				// spans, and the text is set gray; if that throws, the text is left as it was.
				aq.id(R.id.questtext).clicked(null).clickable(false);
				try {
					SpannableString spannableString = ExpressionUtil
							.getExpressionString(mActivity, data.comment.text,
									"\\[[一-龥]+\\]", false);
					System.out.println("spannableString="+spannableString);
					aq.id(R.id.questtext).text(spannableString);
					aq.id(R.id.questtext).textColor(
							Color.parseColor("#666666"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Shared by all popup items: each item's tag holds the CommentsMsb it was opened for,
			// and the view id picks the action.
			final View.OnClickListener itemsOnClick = new View.OnClickListener() {
				public void onClick(View v) {
					TextView tv = (TextView) v;
					String text = (String) tv.getText();
					final CommentsMsb commnetMsb = (CommentsMsb) v.getTag();
					System.out.println("commnet  =" + commnetMsb.comment.text);
					switch (v.getId()) {
					// Delete runs only with a network and a comment id. If the id is missing it
					// returns without dismissing the popup.
					case R.id.group_menu0_tv: {
						if (SystemInfoUtil.isNetworkAvailable()) {

							if (commnetMsb != null && commnetMsb.comment != null
									&& commnetMsb.comment._id != null) {

								BaseProtocol<BaseResult> request = IwaaApi
										.deletediscu(
												commnetMsb.comment._id,
												commnetMsb.author._id,
												((CommentActivity) mActivity).questid);
								// The callback only records the id in delList when the server
								// reports status 0.
								request.callback(new AjaxCallback<BaseResult>() {
									@Override
									public void callback(String url,
											BaseResult object, AjaxStatus status) {
										if (object != null
												&& object.status == 0) {
											delList.add(commnetMsb.comment._id);
										}
									}
								});
								request.execute(aq, -1L);
								// The row is removed and the list refreshed right after the
								// request is sent, without waiting for the callback, and the
								// success toast shows at once.
								delCommment(commnetMsb.comment._id);
								notifyDataSetChanged();
								CommonUtil.toast(Toast.LENGTH_SHORT, "删除成功");
							} else {
								return;
							}

						} else {
							menuWindow.dismiss();
							CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
							return;
						}
						break;
					}
					// Reply builds a tag "comment::<authorId>::<commentId>::<prefix>" on the
					// activity's edit box, sets the same prefix as hint, then calls hideInputMode.
					case R.id.group_menu1_tv: {
						String content = "回复" + data.author.nickname + ":";
						((CommentActivity) mActivity).mEditTextContent
								.setTag("comment::" + data.author._id + "::"
										+ data.comment._id + "::" + content);
						((CommentActivity) mActivity).mEditTextContent
								.setHint(content);
						((CommentActivity) mActivity).hideInputMode();
						break;
					}
					// group_menu2_tv and any other id fall through here and only dismiss the
					// popup.
					default:
						break;
					}
					menuWindow.dismiss();
				}

			};
			aq.id(R.id.comment_layout).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Rows ignore taps while GlobalConstants.userid is null or empty, and also
					// when the comment has no author.
					if (GlobalConstants.userid == null
							|| "".equals(GlobalConstants.userid)) {
						return;
					}
					System.out.println("------getview  click comment------------");
					if (data.author == null) {
						return;
					}
					// The reply item is offered only when isSelf is true for the question's user
					// id and false for the comment author. Example: the question owner tapping
					// someone else's comment gets true; anyone tapping their own comment gets
					// false.
					final boolean isShowReanswer;
					if (!Commons.isSelf(
							((CommentActivity) mActivity).questUserId, false)
							|| Commons.isSelf(data.author._id, false)) {
						isShowReanswer = false;
					} else {
						isShowReanswer = true;
					}
					// When isSelf is false for both ids, the row goes straight to replying. Both
					// usertype paths fill the edit box the same way and also call hideBiaoqing.
					if (!Commons.isSelf(
							((CommentActivity) mActivity).questUserId, false)
							&& (!Commons.isSelf(data.author._id, false))) {
						if (GlobalConstants.usertype == 2) {
							String content = "回复" + data.author.nickname + ":";
							((CommentActivity) mActivity).mEditTextContent
									.setTag("comment::" + data.author._id
											+ "::" + data.comment._id + "::"
											+ content);
							((CommentActivity) mActivity).mEditTextContent
									.setHint(content);
							((CommentActivity) mActivity).hideInputMode();
							((CommentActivity) mActivity).hideBiaoqing();
						} else if (Commons.isSelf(data.author._id, false)) {
							CommonUtil.toast(Toast.LENGTH_SHORT, "不能评论自己");
						} else {
							String content = "回复" + data.author.nickname + ":";
							((CommentActivity) mActivity).mEditTextContent
									.setTag("comment::" + data.author._id
											+ "::" + data.comment._id + "::"
											+ content);
							((CommentActivity) mActivity).mEditTextContent
									.setHint(content);
							((CommentActivity) mActivity).hideInputMode();
							((CommentActivity) mActivity).hideBiaoqing();
						}
					} else {
						// Otherwise, when the viewer owns the question or wrote the comment, the
						// menu popup opens with isShowReanswer controlling the reply item.
						initPopuWindowComment(
								((CommentActivity) mActivity).mListView,
								itemsOnClick, data, isShowReanswer);
					}
				}
			});
		}
		// Only the last row gets 70dp bottom padding, leaving room below the final comment; every
		// other row resets to zero, since recycled views may carry the extra padding.
		if (position == getCount() - 1) {
			view.setPadding(Commons.dip2px(mActivity, 0f), view.getPaddingTop(),
					Commons.dip2px(mActivity, 0f),
					Commons.dip2px(mActivity, 70f));
		} else {
			view.setPadding(Commons.dip2px(mActivity, 0f), view.getPaddingTop(),
					Commons.dip2px(mActivity, 0f),
					Commons.dip2px(mActivity, 0f));
		}
		return view;
	}

	/**
	 * 创建POPUPWINDOW
	 * 
	 * @param parent
	 */
	private void initPopuWindow(View parent, View.OnClickListener itemsOnClick,
			CommentsMsb result) {
		RelativeLayout contentView1 = (RelativeLayout) LayoutInflater
				.from(mActivity).inflate(R.layout.pop_comment_comment_del,
						null);
		menuWindow = new PopupWindow(contentView1, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		ColorDrawable cd = new ColorDrawable(0x000000);
		menuWindow.setBackgroundDrawable(cd);

		/**
		 * 设置背景颜色变暗
		 */
		WindowManager.LayoutParams lp = mActivity.getWindow()
				.getAttributes();
		lp.alpha = 0.6f;
		mActivity.getWindow().setAttributes(lp);
		// 设置点击窗口外边窗口消失
		menuWindow.setOutsideTouchable(true);
		// 设置此参数获得焦点，否则无法点击
		menuWindow.setFocusable(true);
		menuWindow.showAtLocation(((View) parent.getParent()), Gravity.CENTER,
				0, 0);
		menuWindow.update();
		menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = mActivity
						.getWindow().getAttributes();
				lp.alpha = 1f;
				mActivity.getWindow().setAttributes(lp);
			}
		});
		TextView pop1Layout = (TextView) contentView1
				.findViewById(R.id.group_menu0_tv);
		TextView pop2Layout = (TextView) contentView1
				.findViewById(R.id.group_menu1_tv);

		pop1Layout.setOnClickListener(itemsOnClick);
		pop2Layout.setOnClickListener(itemsOnClick);

		pop1Layout.setTag(result);
		pop2Layout.setTag(result);

	}

	/**
	 * Removes the first comment whose id equals commentId and returns at once. An empty list or no
	 * match leaves the list unchanged.
	 */
	public void delCommment(String commentId) {
		if (dataList == null || dataList.size() <= 0) {
			return;
		}
		for (CommentsMsb item : dataList) {
			if (item.comment != null && item.comment._id != null
					&& commentId.equals(item.comment._id)) {
				// The immediate return matters: continuing the for-each after remove would make
				// the iterator throw ConcurrentModificationException.
				dataList.remove(item);
				return;
			}
		}
	}

	/**
	 * 创建POPUPWINDOW
	 * 
	 * @param parent
	 */
	private void initPopuWindowComment(View parent,
			View.OnClickListener itemsOnClick, CommentsMsb result,
			boolean isShowReanswer) {
		// Builds a fresh popup on each call and stores it in menuWindow, so the shared click
		// handler can dismiss it.
		RelativeLayout contentView1 = (RelativeLayout) LayoutInflater
				.from(mActivity).inflate(R.layout.pop_comment_del, null);
		menuWindow = new PopupWindow(contentView1, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		ColorDrawable cd = new ColorDrawable(0x000000);
		menuWindow.setBackgroundDrawable(cd);

		/**
		 * 设置背景颜色变暗
		 */
		WindowManager.LayoutParams lp = mActivity.getWindow()
				.getAttributes();
		// Dims the whole activity window to alpha 0.6 while the popup is up; the dismiss listener
		// restores it to 1.
		lp.alpha = 0.6f;
		mActivity.getWindow().setAttributes(lp);
		// 设置点击窗口外边窗口消失
		menuWindow.setOutsideTouchable(true);
		// 设置此参数获得焦点，否则无法点击
		menuWindow.setFocusable(true);
		// Anchored on the parent of the given view and centered, so parent must already be
		// attached to a parent view.
		menuWindow.showAtLocation(((View) parent.getParent()), Gravity.CENTER,
				0, 0);
		menuWindow.update();
		menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = mActivity
						.getWindow().getAttributes();
				lp.alpha = 1f;
				mActivity.getWindow().setAttributes(lp);
			}
		});
		TextView pop1Layout = (TextView) contentView1
				.findViewById(R.id.group_menu0_tv);
		TextView pop2Layout = (TextView) contentView1
				.findViewById(R.id.group_menu1_tv);
		TextView pop3Layout = (TextView) contentView1
				.findViewById(R.id.group_menu2_tv);
		View popLineLayout = contentView1
				.findViewById(R.id.group_menu_line_tv);
		// Without the reply option, both the reply item and its divider are hidden so no stray
		// line remains.
		if (!isShowReanswer) {
			pop2Layout.setVisibility(View.GONE);
			popLineLayout.setVisibility(View.GONE);
		}
		pop1Layout.setOnClickListener(itemsOnClick);
		pop2Layout.setOnClickListener(itemsOnClick);
		pop3Layout.setOnClickListener(itemsOnClick);

		// Each item carries the row's CommentsMsb, which the shared handler reads back with
		// getTag.
		pop1Layout.setTag(result);
		pop2Layout.setTag(result);
		pop3Layout.setTag(result);
	}

	/* 用户详情 */
	public class DetailClickListener implements View.OnClickListener {
		/**
		 * May be null; the click handler then does nothing.
		 */
		private final UserMsb author;

		public DetailClickListener(UserMsb author) {

			this.author = author;
		}

		@Override
		public void onClick(View v) {
			if (author == null) {
				return;
			}
			((BaseActivity) mActivity).startUserBrowserActivity(author._id,
					author.type, author.cateid);
			// After opening the profile, a "topic_user" statistics event is logged with the author
			// id.
			StatUtil.onEvent(mActivity, "topic_user", "authorId", author._id);

		}
	}

}
