/*
 * Binds notification rows for a list and routes their taps. getView fills each row from a
 * NewNotice: the author's name and icon, a time label, a per-type label, the text, an optional
 * quote and an image grid handed to NinePicAdapter. Taps on the row body, the reply button or the
 * message go through clickPosition. It first reports an unread notice as read through one reused
 * receipt request, then opens the question screen. Taps on the author icon or name go through
 * gotoDetail to a profile screen. The isread flag on each NewNotice links the marking in
 * clickPosition to the unread dot drawn in getView.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drabero.client.activity.main.AnswerNewActivity;
import com.drabero.client.activity.main.StudentActivity;
import com.drabero.client.activity.main.TeacherActivity;
import com.drabero.client.bean.serverRetObj.AuthorResult;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.ImageInfo;
import com.drabero.client.bean.serverRetObj.Image_Paint;
import com.drabero.client.bean.serverRetObj.NewNotice;
import com.drabero.client.bean.serverRetObj.NoticeData;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.utils.Commons;
import com.drabero.client.view.NotificationCircleImageView;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;
import com.drabero.imageutils.ImageLoaderMsb;

import java.util.ArrayList;
import android.widget.Toast;

public class NewNotificationAdapter extends ArrayAdapter<NewNotice> {

	private AQuery aq;
	private Context mContext;

	public NewNotificationAdapter(Context context, int textViewResourceId,
			ArrayList<NewNotice> objects) {
		super(context, textViewResourceId, objects);
		aq = new AQuery(context);
		mContext = context;
	}

	private void clickPosition(int position, int type) {
		NewNotice notice = getItem(position);
		if (notice != null) {
			// An unread notice needs the network; offline, the toast is shown and the method
			// returns before marking it read or opening anything, so a later tap tries again.
			if (notice.isread == 0) {
				if (!SystemInfoUtil.isNetworkAvailable()) {
					CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					return;
				}else {
					receiptFeed(notice._id);
					// The flag is set locally as soon as the request is sent, not when the server
					// answers; getView hides the unread dot from it the next time this row is
					// bound.
					notice.isread = 1;
				}
			}
			// This reads notice.data.topicid, so a notice without data does not open the question.
			if (notice.data == null) {
				return;
			}
			Intent intent=new Intent();
			intent.setClass(mContext, AnswerNewActivity.class);
			intent.putExtra("questid",notice.data.topicid);
			mContext.startActivity(intent);
		}
	}
	/**
	 * Built on first use and reused for every later receipt, so the callback is attached once and
	 * only the parameters change between calls.
	 */
	private BaseProtocol<BaseResult> receiptFeedRequest;
	//加回复标记
	private void receiptFeed(String typeid) {
		if(receiptFeedRequest == null){
			receiptFeedRequest = IwaaApi.receiptFeed(1, typeid);
			receiptFeedRequest.callback(new AjaxCallback<BaseResult>(){
				@Override
				public void callback(String url, BaseResult object, AjaxStatus status) {
					if(object != null) {
						int code = object.status;
					}
				}
			});
		}else{
			// Later calls overwrite the same two parameters on the reused request; type stays 1,
			// as in the first build.
			receiptFeedRequest.params("type", 1);
			receiptFeedRequest.params("typeid", typeid);
		}
		receiptFeedRequest.execute(aq, -1);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NewNotice notice = getItem(position);
		// aq.inflate reuses convertView when it can and inflates the layout only otherwise.
		View view = aq.inflate(convertView, R.layout.new_notification_item,
				null);
		// recycle points the shared AQuery at this row, so the aq.id lookups below find views
		// inside it and not in a previously bound row.
		aq.recycle(view);
		final NotificationCircleImageView user_icon=(NotificationCircleImageView) aq.id(R.id.user_icon).getView();
		if (notice != null) {
			final AuthorResult author = notice.author;
			final NoticeData data = notice.data;
			// create_timestamp is turned into a string before being formatted for display.
			aq.id(R.id.time).text(Commons.getImShowdate(notice.create_timestamp+""));
			aq.id(R.id.notification_item)
			.clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickPosition(position, notice.type);
				}

			});
			aq.id(R.id.user_icon).clickable(true)
			.clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoDetail(position);
				}
			});
			aq.id(R.id.user_name).clickable(true)
			.clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoDetail(position);
				}
			});

			if (author != null) {
				aq.id(R.id.user_name).text(author.nickname);
				ImageLoaderMsb
				.getInstance()
				.loadImage(
						author.icon,
						aq.id(R.id.user_icon).getImageView(),
						R.drawable.default_student_icon);
			}
			// An unread notice (isread 0) shows the dot on the icon; a read one (isread 1) hides
			// it.
			if (notice.isread == 0) {
				user_icon.showNotify(true);
			}else if(notice.isread == 1){
				user_icon.showNotify(false);
			}
			aq.id(R.id.reply)
			.clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickPosition(position, notice.type);
				}
			});
			aq.id(R.id.message).clickable(true)
			.clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickPosition(position, notice.type);
				}
			});
			// Each listed type sets the action label and whether the reply button shows and takes
			// taps; for example, type 120 hides the reply button while type 100 shows it. Other
			// types leave both unchanged.
			switch (notice.type) {
			case 100:
				aq.id(R.id.type_txt).text(":向你提问");
				aq.id(R.id.reply).clickable(true).visible();
				break;
			case 110:
				aq.id(R.id.type_txt).text(":追问了你");
				aq.id(R.id.reply).clickable(true).visible();
				break;
			case 120:
				aq.id(R.id.type_txt).text(":赞了你的回答");
				aq.id(R.id.reply).clickable(false).gone();
				break;
			case 121:
				aq.id(R.id.type_txt).text(":赞了你的帖子");
				aq.id(R.id.reply).clickable(false).gone();
				break;
			case 130:
				aq.id(R.id.type_txt).text(":回复了你的评论");
				aq.id(R.id.reply).clickable(true).visible();
				break;
			case 140:
				aq.id(R.id.type_txt).text(":点评了你发的帖子");
				aq.id(R.id.reply).clickable(true).visible();
				break;
			case 141:
				aq.id(R.id.type_txt).text(":点评了你的追问");
				aq.id(R.id.reply).clickable(true).visible();
				break;
			case 150:
				aq.id(R.id.type_txt).text(":评论了你");
				aq.id(R.id.reply).clickable(true).visible();
				break;
			default:
				break;
			}

			if (data != null) {
				aq.id(R.id.message).text(data.text);
				if (data.imgs != null && data.imgs.size() != 0) {
					aq.id(R.id.relalayout_gridview).visible();
					// Copies each ImageInfo into an Image_Paint, turning width and height into
					// strings; NinePicAdapter parses them back with Float.parseFloat when a single
					// picture is shown.
					ArrayList<Image_Paint> urls = new ArrayList<Image_Paint>();
					for (ImageInfo i : data.imgs) {
						Image_Paint img = new Image_Paint();
						img.imgurl = i.imgurl;
						img.imgheight = i.imgheight + "";
						img.imgwidth = i.imgwidth + "";
						urls.add(img);
					}
					// The cast requires the adapter's context to be an Activity; any other Context
					// type throws ClassCastException here.
					NinePicAdapter ninePicAdapter = new NinePicAdapter(
							(Activity) mContext, urls);
					// With viewBig on, each thumbnail opens the full-screen viewer when tapped.
					ninePicAdapter.setViewBig(true);
					aq.id(R.id.paint_gridview).getGridView()
					.setAdapter(ninePicAdapter);
				} else {
					aq.id(R.id.relalayout_gridview).gone();
				}
				// The quote row appears only for non-empty text; null or an empty string hides it.
				if (!TextUtils.isEmpty(data.quote)) {
					aq.id(R.id.quote).visible();
					aq.id(R.id.quote).text(data.quote);
				} else {
					aq.id(R.id.quote).gone();
				}
			}
		}
		return view;
	}

	/**
	 * Author type 2 opens TeacherActivity with cateid; every cateid goes to the same screen. Type
	 * 1 opens StudentActivity, and any other type or a null author does nothing.
	 */
	private void gotoDetail(int postion){
		NewNotice notice = getItem(postion);
		if (notice.author == null) {
			return;
		}
		Intent intent = new Intent();
		// The author id and type are passed whichever profile activity is chosen below.
		intent.putExtra("other_user_id", notice.author._id);
		intent.putExtra("other_user_type", notice.author.type);
		if (notice.author.type == 2) {
			intent.putExtra("cateid", notice.author.cateid);
			if (notice.author.cateid == 11) {
				intent.setClass(mContext, TeacherActivity.class);
			}else if (notice.author.cateid == 12) {
				intent.setClass(mContext, TeacherActivity.class);
			}else {
				intent.setClass(mContext, TeacherActivity.class);
			}
		}else if (notice.author.type == 1) {
			intent.setClass(mContext, StudentActivity.class);
		}else {
			return;
		}
		mContext.startActivity(intent);
	}
}
