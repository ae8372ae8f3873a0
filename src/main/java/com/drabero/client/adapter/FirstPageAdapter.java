/*
 * Binds a feed of FirstPageMsb entries to list rows and routes taps on them to other screens.
 * getView picks one of four row layouts by whether the entry has an author and ads, reusing
 * recycled rows through AQuery. For posts it fills in names, tags, counters, a picture grid and
 * clickable links parsed from the text. Likes go through supportApi, which stores the new count in
 * MainApplication's supportMap and redraws, and getView shows that count while it exceeds the
 * server's supportcount. Most row taps go to clickPosition, which opens the post or maps an ad's
 * nodetype and opentype to an activity.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.text.util.Linkify.TransformFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.drabero.client.GlobalConstants;
import com.drabero.client.MainApplication;
import com.drabero.client.activity.MainActivity;
import com.drabero.client.activity.WebViewActivity;
import com.drabero.client.activity.found.ThemeDetailListActivity;
import com.drabero.client.activity.found.ThemeRelatedActivity;
import com.drabero.client.activity.image.ImageActivity;
import com.drabero.client.activity.image.ImageInitActivity;
import com.drabero.client.activity.image.ImageListActivity;
import com.drabero.client.activity.main.AnswerNewActivity;
import com.drabero.client.activity.main.MainRecommendPaintActivity;
import com.drabero.client.activity.main.StudentActivity;
import com.drabero.client.activity.main.TeacherActivity;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.FirstPageMsb;
import com.drabero.client.bean.serverRetObj.ProblemTag;
import com.drabero.client.bean.serverRetObj.Recommend;
import com.drabero.client.bean.serverRetObj.v2.SupportMsb;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.client.utils.Commons;
import com.drabero.client.utils.ImageUtils;
import com.drabero.framework.util.Logger;
import com.drabero.client.utils.StatUtil;
import com.drabero.client.view.MyClickSpan;
import com.drabero.client.view.NoScrollGridView;
import com.drabero.client.widget.MultipleItemPopupWindow;
import com.drabero.client.widget.SelectAddPopupWindow;
import com.drabero.client.widget.SignInDialog;
import com.drabero.client.widget.WeiXinLoadingDialog;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;
import com.drabero.imageutils.ImageLoaderMsb;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.norvelin.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FirstPageAdapter extends BaseAdapter {
	public List<Recommend> recommends;
	private final AQuery aq;
	private BaseProtocol<BaseResult> collectRequest;
	private BaseProtocol<SupportMsb> supportRequest;
	private BaseProtocol<BaseResult> requst;
	/**
	 * Never reassigned. getView, clickPosition, popupReport and userDetailListener all index it by
	 * the position a row was bound with, so a tap after the list changes without a redraw reads
	 * whatever entry now sits at that position.
	 */
	public final List<FirstPageMsb> dataList;
	private Activity mActivity;
	/**
	 * Holds the position of the row most recently bound in getView.
	 */
	public int positionGetView;
	SelectAddPopupWindow menuWindow;
	private MultipleItemPopupWindow morePopupWindow;
	public FirstPageAdapter(Activity act) {
		aq = new AQuery(act);
		dataList = new ArrayList<FirstPageMsb>();
		mActivity = act;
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
	 * Appends without notifying; the list shows the new entries only after notifyDataSetChanged is
	 * called.
	 */
	public void addItems(List<FirstPageMsb> list) {
		dataList.addAll(list);
	}

	public void clearItems() {
		dataList.clear();
	}

	/**
	 * dialog取消设置
	 */
	public WeiXinLoadingDialog weixinDialog;
	/**
	 * Read only when a dialog is built, so it must be set before weixinDialogInit or
	 * signInDialogInit to take effect; supportApi sets it to true.
	 */
	boolean isCancelable = false;
	public void setWeixinCancelable(boolean isCancelable) {
		this.isCancelable = isCancelable;
	}

	public SignInDialog signInDialog;
	/**
	 * 点赞loading
	 */
	public void weixinDialogInit(String msg) {
		// A new dialog is built on every call; the field keeps only the latest one, which the
		// support callback cancels.
		weixinDialog = new WeiXinLoadingDialog(mActivity);
		weixinDialog.setShowMsg(msg);
		weixinDialog.setCanceledOnTouchOutside(false);
		weixinDialog.setCancelable(isCancelable);
		weixinDialog.show();
	}
	/**
	 * 点赞返回
	 */
	public void supportApi(final String questid,final int count) {
		// Without a network only a toast is shown; no dialog is opened and no request is sent.
		if (!SystemInfoUtil.isNetworkAvailable()) {
			CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
		} else {
			setWeixinCancelable(true);
			weixinDialogInit("正在处理中...");
			supportRequest = IwaaApi.support(questid, "");
			supportRequest.callback(new AjaxCallback<SupportMsb>() {
				@Override
				public void callback(String url, SupportMsb object, AjaxStatus status) {
					// The dialog is closed first so it goes away on every response, including a
					// null result that returns below.
					if (weixinDialog != null) {
						weixinDialog.cancel();
					}
					if (object == null)
						return;
					if (object.status != 0) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "" + object.msg);
					} else {
						// On success the local count is count+1: with a tag of 4 the map holds 5,
						// and getView shows 5 while the server's supportcount is below 5.
						MainApplication.getInstance().supportMap.put(questid, count+1);
						notifyDataSetChanged();
					}
				}
			});
			supportRequest.execute(aq, -1);
		}
	}
	public void signInDialogInit(final int score,final int days) {
		// Posted through AQUtility so the dialog is built on the UI thread even when this is
		// called from a worker thread.
		AQUtility.post(new Runnable() {
			
			@Override
			public void run() {
				signInDialog = new SignInDialog(mActivity,score,days);
				signInDialog.setCanceledOnTouchOutside(false);
				signInDialog.setCancelable(isCancelable);
				signInDialog.show();
			}
		});

	}
	public void cancelSignInDialog() {
		AQUtility.post(new Runnable() {
			
			@Override
			public void run() {
					// Expects signInDialogInit to have run first, since signInDialog is only
					// assigned there.
					signInDialog.cancel();
			}
		});
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		positionGetView = position;
		final FirstPageMsb data = dataList.get(position);
		if (data != null && data.author != null) {
			Logger.i("评论数："+data.paint.commentcount);
			// AQuery reuses convertView only when it was inflated from the same layout and
			// otherwise inflates a new one, so the four row kinds can share recycled views;
			// recycle then points aq at this row so aq.id finds its children.
			convertView = aq.inflate(convertView,R.layout.firstpage_list_item_new_now, null);
			aq.recycle(convertView);
			aq.id(R.id.student_name).text(data.author.nickname);
			// Only visibility is changed here; the school text itself is not set in this method.
			if(TextUtils.isEmpty(data.author.grade)||data.author.type==2){
				aq.id(R.id.tv_school).visibility(View.GONE);
			}else{
				aq.id(R.id.tv_school).visibility(View.VISIBLE);
			}
			if (data.paint.questype > 0&&data.author.type!=2) {
				// questype is 1-based: with 5 tags, questype 5 shows entry 4, while questype 6
				// clears the text and leaves the visibility as it was.
				if (GlobalConstants.getTaglist().size() + 1 > data.paint.questype) {
					ProblemTag tag = (ProblemTag) GlobalConstants.getTaglist().get(data.paint.questype - 1);
					aq.id(R.id.timeit).text(tag.name);
					aq.id(R.id.timeit).visibility(View.VISIBLE);
				} else {
					aq.id(R.id.timeit).text("");
				}
			} else {
				aq.id(R.id.timeit).visibility(View.GONE);
			}

			if (data.replyAuthor != null && !TextUtils.isEmpty(data.replyAuthor.nickname)) {
				aq.id(R.id.answer_tv_author).text(data.replyAuthor.nickname);
			}
			if (data.author != null&&data.author.local!=null&&data.author.local.province!=null) {
				aq.id(R.id.tv_city).text(data.author.local.province);
				aq.id(R.id.tv_city).visible();
			}else{
				aq.id(R.id.tv_city).gone();
			}
			
			if(TextUtils.isEmpty(data.paint.theme)){
				aq.id(R.id.theme).gone();
			}else{
				aq.id(R.id.theme).visible();
				aq.id(R.id.theme).text(data.paint.theme);
				aq.id(R.id.theme).clickable(true).clicked(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i=new Intent(mActivity,ThemeDetailListActivity.class);
						i.putExtra("themename", data.paint.theme);
						mActivity.startActivity(i);
					}
				});
			}
			// Hidden first so a recycled row never keeps an old source theme; the retweet branch
			// shows it again when fromtheme is set.
			aq.id(R.id.fromtheme).gone();
			// Retweets show retext or a default label and get a grey background; other rows reset
			// the background to 0 so a recycled retweet row loses its grey.
			if(data.paint.isretweet){
				aq.id(R.id.tv_zhuanfa).visible();
				aq.id(R.id.tv_zhuanfa).text(TextUtils.isEmpty(data.paint.retext)?"转发":data.paint.retext);
				if(!TextUtils.isEmpty(data.paint.fromtheme)){
					aq.id(R.id.fromtheme).text(data.paint.fromtheme).visible();
					aq.id(R.id.fromtheme).clickable(true).clicked(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					});
				}else{
					aq.id(R.id.fromtheme).gone();
				}
				aq.id(R.id.ll_all).backgroundColor(Color.parseColor("#F2F2F2"));
			}else{
				aq.id(R.id.tv_zhuanfa).visibility(View.GONE);
				aq.id(R.id.ll_all).backgroundColor(0);
			}
			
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
			String date = null;
			if (!TextUtils.isEmpty(data.paint.last_modified_time)) {
				date = Commons.getShowdate(data.paint.last_modified_time);
			}
			aq.id(R.id.questtime).text(date == null ? "" : date);

			// The status label needs both a replytype above 1 and a reply author.
			if (data.paint.replytype > 1&&data.replyAuthor!=null) {
				aq.id(R.id.answer_type_status_layout_out).visible();
				aq.id(R.id.answer_type).text("已评论");
			} else {
				aq.id(R.id.answer_type_status_layout_out).gone();
			}
			aq.id(R.id.tv_type).visible();
			if (data.schoolusertype == 1) {
				aq.id(R.id.tv_type).text("家长");// 发问题的人的身份
			} else if (data.schoolusertype == 2) {
				aq.id(R.id.tv_type).text("老师");
			} else if (data.schoolusertype == 3) {
				aq.id(R.id.tv_type).text("园长");
			} else {
				aq.id(R.id.tv_type).gone();
			}
			// Shown only to a user of type 2 when the post has no answers and its author is of
			// type 1; it hides the status layout that may have been shown just above.
			if (GlobalConstants.usertype==2
					&& data.paint.answercount == 0&&data.author.type==1
					) { 
				aq.id(R.id.firstpager_list_rushtoanswer).visible();
				aq.id(R.id.answer_type_status_layout_out).gone();
				aq.id(R.id.firstpager_list_rushtoanswer).getView().setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
							clickPosition(position);
					}
				});
			} else {
				aq.id(R.id.firstpager_list_rushtoanswer).gone();
			}

			// When the local count exceeds supportcount, it is shown and stored as a String tag,
			// so the Integer checks in the like handlers fail and a second tap sends no request.
			if(MainApplication.getInstance().supportMap.containsKey(data.paint._id)//赞过
					&&MainApplication.getInstance().supportMap.get(data.paint._id)>data.paint.supportcount){
				 aq.id(R.id.firstpager_item_zantv).text(""+String.valueOf(MainApplication.getInstance().supportMap.get(data.paint._id)));
				 aq.id(R.id.firstpager_item_zan_ll).tag(""+String.valueOf(MainApplication.getInstance().supportMap.get(data.paint._id)));
				 aq.id(R.id.firstpager_item_zaniv).visibility(View.VISIBLE);
			}else{//没赞过
				// Otherwise the tag is the Integer supportcount that the like handlers pass to
				// supportApi.
				aq.id(R.id.firstpager_item_zan_ll).tag(data.paint.supportcount);
				if(data.paint.supportcount>0){
					aq.id(R.id.firstpager_item_zaniv).visibility(View.VISIBLE);
					aq.id(R.id.firstpager_item_zantv).text(""+data.paint.supportcount);
				}else{
					aq.id(R.id.firstpager_item_zaniv).visibility(View.GONE);
					aq.id(R.id.firstpager_item_zantv).text("赞");
				}
			}
			// The text view gets the same tag so both like targets send the same count.
			aq.id(R.id.firstpager_item_zantv).tag(aq.id(R.id.firstpager_item_zan_ll).getView().getTag());
			// Colour and icon depend only on whether the post is in supportMap, not on whether the
			// stored count is larger.
			if(!MainApplication.getInstance().supportMap.containsKey(data.paint._id)){
				aq.id(R.id.firstpager_item_zaniv).background(R.drawable.main_zan);
				aq.id(R.id.firstpager_item_zantv).textColor(Color.parseColor("#8e8e8e"));
			}else{
				aq.id(R.id.firstpager_item_zantv).textColor(Color.parseColor("#f50090"));
				aq.id(R.id.firstpager_item_zaniv).background(R.drawable.main_zan_pressed);
			}
			int allcount = data.paint.allcount;
			allcount += data.paint.viewcount;
			// The hot count is comments + views + likes, where likes is the local count while it
			// exceeds supportcount. For example, allcount 3, viewcount 10, supportcount 4 and a
			// local count of 5 gives 18.
			int all_sum = allcount + (MainApplication.getInstance().supportMap.containsKey(data.paint._id)&&MainApplication.getInstance().supportMap.get(data.paint._id)>data.paint.supportcount?MainApplication.getInstance().supportMap.get(data.paint._id):data.paint.supportcount);
			aq.id(R.id.firstpager_item_allsum).getTextView().setText(all_sum+"");
			aq.id(R.id.firstpager_item_comments).getTextView().setText(data.paint.allcount+"");
			aq.id(R.id.firstpager_item_redu_ll).clicked(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clickPosition(position);
				}
			});
			// Unlike a row tap, this opens the post with showinput set.
			aq.id(R.id.firstpager_item_comment_ll).clicked(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity,AnswerNewActivity.class);
					if (data.paint != null && data.paint.isretweet) {
						intent.putExtra("questid", data.paint.fromid);
					} else if (data.paint != null) {
						intent.putExtra("questid", data.paint._id);
					}
					intent.putExtra("showinput", true);
					mActivity.startActivity(intent);
					mActivity.overridePendingTransition(R.anim.activity_in_slide_left, R.anim.activity_out_slide_left);
				}
			});
			aq.id(R.id.firstpager_item_zan_ll).clicked(new OnClickListener() {
				@Override
				public void onClick(View v) {
					 // usertype 0 is treated as not logged in and leads to the login screen.
					 if(GlobalConstants.usertype != 0){
						if(v.getTag()!=null&&v.getTag() instanceof Integer){
							int count = (Integer)v.getTag();
							supportApi(data.paint._id,count);
						}
					}else{
						Commons.gotoLoginActivity(mActivity);
						Toast.makeText(mActivity, "请先登录哦", Toast.LENGTH_LONG).show();
					}
				}
			});
			aq.id(R.id.firstpager_item_more).clicked(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopopWindowMore(v, data, position);
				}
			});
			aq.id(R.id.firstpager_item_zantv).getView().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					 if(GlobalConstants.usertype != 0){
						 if(v.getTag()!=null&&v.getTag() instanceof Integer){
								int count = (Integer)v.getTag();
						supportApi(data.paint._id,count);
						 }
					 }else{
							Commons.gotoLoginActivity(mActivity);
							Toast.makeText(mActivity, "请先登录哦", Toast.LENGTH_LONG).show();
						}
				}
			});
			if (!StringUtils.isBlank(data.paint.text)) {	
				(aq.id(R.id.questtext)).visible();
				/***解析传的数据塞到想要显示的地方***/
				String content = data.paint.text;//text传过来的需要解析的文字描述
				Pattern pp = Pattern.compile("<a>.+?</a>");

				// The reluctant .+? makes each <a>...</a> a separate match, instead of one match
				// running from the first <a> to the last </a>.
				Matcher mmatcher = pp.matcher(content);
				ArrayList<String> groups = new ArrayList<String>();
				while (mmatcher.find()) {
					groups.add(mmatcher.group());
				}
				// 链接格式：<a><text>显示文字</text><schema>...?id=..&type=..&cateid=..</schema></a>，先用显示文字替换整个链接
				String temp;
				int[] starts = new int[groups.size()];
				if (groups.size() > 0) {
					for(int i=0;i<groups.size();i++){
						temp = groups.get(i);
						starts[i] = -1;
						// The offset 6 is the length of "<text>". A link without both tags is left
						// as it is and gets no span.
						try {
							String text = temp.substring(temp.indexOf("<text>")+6, temp.indexOf("</text>"));
							// Every link is replaced by its display text before any span is placed,
							// and its start is recorded. Later links lie further on, so the starts
							// hold in the final text.
							int at = content.indexOf(temp);
							content = content.substring(0, at) + text + content.substring(at + temp.length());
							starts[i] = at;
						} catch (Exception e) {
							e.printStackTrace();
						}
						System.out.println("==groups===content========="+content);
					}
				}
				
				SpannableString checkInSpanStr = new SpannableString(content);
				if (groups.size() > 0) {
					for(int i=0;i<groups.size();i++){
						try {
							temp = groups.get(i);
							String text = temp.substring(temp.indexOf("<text>")+6, temp.indexOf("</text>"));
							String schema = temp.substring(temp.indexOf("<schema>")+8, temp.indexOf("</schema>"));
							
							// Each piece of the schema split on & is checked in order: one
							// containing ?id= gives id, else one with type= gives type, else one
							// with id= gives cateid. For ...?id=7&type=2&cateid=11 this yields 7,
							// 2 and 11.
							String[]contents = schema.split("&");
							System.out.println("=contents=size=="+contents.length);
							String id = "",type = "0",cateid = "0";
							for(int j= 0;j<contents.length;j++){
								
								if(contents[j].contains("?id=")){
									id = contents[j].substring(contents[j].indexOf("?id=")+4);
								}else if(contents[j].contains("type=")){
									type = contents[j].substring(contents[j].indexOf("type=")+5);
								}else if(contents[j].contains("id=")){
									cateid = contents[j].substring(contents[j].indexOf("cateid=")+7);
								}
							}
							System.out.println("id===="+id+"===type===="+type+"===cateid===="+cateid);
							// An empty type is passed as 2 and an empty cateid as 0.
							MyClickSpan span = new MyClickSpan(mActivity,id,TextUtils.isEmpty(type)?"2":type,TextUtils.isEmpty(cateid)?"0":cateid);
							// The span starts where this link's display text was placed. A link left
							// unparsed has no start, so setSpan throws and is caught below.
							checkInSpanStr.setSpan(span, starts[i], starts[i]+text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
		 		//解析完以后，直接在这个地方进行解析解析控件框需要的内容就好
			aq.id(R.id.questtext).getTextView().setText(checkInSpanStr);
			// LinkMovementMethod lets the TextView pass taps to the clickable spans.
			aq.id(R.id.questtext).getTextView().setMovementMethod(LinkMovementMethod.getInstance());
			} else {
				(aq.id(R.id.questtext)).gone();
			}	
			if (data.author != null) {
				Commons.showIcon(data.author, aq.id(R.id.iv_v).getImageView());
			}
			// The avatar falls back to the default drawable when the author has no icon.
			if(TextUtils.isEmpty(data.author.icon)){
				aq.id(R.id.student_icon).image(R.drawable.default_student_icon);
			}else{
				ImageLoaderMsb.getInstance().loadImage(
						XxmdClientImageApi.getHxImageUrlForHW(data.author.icon),
						aq.id(R.id.student_icon).getImageView(), R.drawable.default_student_icon);
			}
			RelativeLayout lay_grid = (RelativeLayout) aq.id(R.id.relalayout_gridview).getView();
			lay_grid.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clickPosition(position);
				}
			});
			NoScrollGridView gridView = (NoScrollGridView) aq.id(R.id.paint_gridview).getView();
			List<String> list = new ArrayList<String>();
			// Only each image's imgurl is handed to the grid adapter.
			for (int i =0;i<data.paint.imgs.size();i++) {
				list.add(data.paint.imgs.get(i).imgurl);
			}
			RelativeLayout layout = (RelativeLayout) aq.id(R.id.relalayout_gridview).getView();
			// A single image gets two fifths of the screen width and more images get three
			// quarters; with a width of 1080 that is 432 or 810 pixels after integer division.
			if (list.size() == 1) {
				layout.setLayoutParams(new LinearLayout.LayoutParams(GlobalConstants.screenWidth / 5 * 2, LayoutParams.WRAP_CONTENT));
			} else {
				layout.setLayoutParams(new LinearLayout.LayoutParams(GlobalConstants.screenWidth / 4 * 3, LayoutParams.WRAP_CONTENT));
			}
			// A new grid adapter is made on each bind, so a recycled row never shows the previous
			// post's images.
			gridView.setAdapter(new NinePicAdapter_New(mActivity, list, gridView,data));
			// These position tags let userDetailListener find the entry's author.
			aq.id(R.id.student_icon).tag(position);
			aq.id(R.id.student_name).tag(position);
			aq.id(R.id.student_icon).clicked(userDetailListener);
			aq.id(R.id.student_name).clicked(userDetailListener);
		}else if (data != null && data.author == null && data.ads != null && data.ads.showview == null) {// 广告
			convertView = aq.inflate(convertView, R.layout.firstpage_list_ads, null);
			aq.recycle(convertView);
			aq.id(R.id.ads_title).text(data.ads != null ? data.ads.title : "");
			// The image is sized from picwidth and picheight only when both are non-zero;
			// otherwise it is hidden.
			if (data.ads.picwidth != 0 && data.ads.picheight != 0) {
				ImageUtils.handlerImgAds(aq.id(R.id.ads_icon).getImageView(), data.ads.picwidth, data.ads.picheight);
				if (TextUtils.isEmpty(data.ads.pic)) {
					aq.id(R.id.ads_icon).getImageView().setVisibility(View.GONE);
				} else {
					aq.id(R.id.ads_icon).getImageView().setVisibility(View.VISIBLE);
					ImageLoaderMsb.getInstance().loadImage(data.ads.pic, aq.id(R.id.ads_icon).getImageView());
				}
			} else {
				aq.id(R.id.ads_icon).getImageView().setVisibility(View.GONE);
			}

		}else if (data != null && data.author == null && data.ads != null && data.ads.showview != null) {
			//推荐布局
			convertView = aq.inflate(convertView, R.layout.firstpager_list_item_ids_showview, null);
			aq.recycle(convertView);
			}
		else if (data != null && data.author == null) {
			// Any other entry without an author gets a bare row and returns before the row click
			// listener is attached.
			convertView = aq.inflate(convertView, R.layout.firstpage_list_item_new, null);
			aq.recycle(convertView);
			return convertView;
		}
		
		// Post, ad and recommend rows all open through clickPosition when the row itself is
		// tapped.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				clickPosition(position);
			}
		});
		
		return convertView;
	}
	protected void showPopopWindowMore(View v,final FirstPageMsb data,final int position) {
		List<String> popItems = new ArrayList<String>();
		// Repost is offered only for a post that is not itself a retweet and whose author is not
		// the current user; share, collect and report are always listed.
		if(!data.paint.isretweet && (data.author._id==null||!data.author._id.equals(GlobalConstants.userid))){
			popItems.add("转发");
		}
		popItems.add("分享");
		popItems.add("收藏");
		popItems.add("举报");
		
		morePopupWindow = new MultipleItemPopupWindow(mActivity, v, popItems, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each popup item carries its label as a String tag, and the window is dismissed
				// before the action runs.
				if(v.getTag()!=null&& v.getTag() instanceof String){
					String item = (String) v.getTag();
					morePopupWindow.dismiss();
					if(item.equals("转发")){
					}else if(item.equals("分享")){
						popupShare(data);
					}else if(item.equals("收藏")){
					}else if(item.equals("举报")){
						popupReport(position);
					}
				}
			}
		});
	}
	private void clickPosition(int position){
		System.out.println("---------onItemClick--------position="+position);
		int finalPosition = position;
			final FirstPageMsb firstPage = getItem(finalPosition);
				// An entry without ads but with a paint opens the post: a retweet opens its source
				// by fromid, any other post its own _id.
				if (firstPage.ads ==null&&firstPage.paint!=null) {
					Intent intent = new Intent(mActivity,AnswerNewActivity.class);
					if (firstPage.paint != null && firstPage.paint.isretweet) {
						intent.putExtra("questid", firstPage.paint.fromid);
					} else if (firstPage.paint != null) {
						intent.putExtra("questid", firstPage.paint._id);
					}
					mActivity.startActivity(intent);
					mActivity.overridePendingTransition(R.anim.activity_in_slide_left, R.anim.activity_out_slide_left);
				} else if (firstPage.ads!=null) {
					Intent intent = new Intent();
					// nodetype is checked before opentype, so nodetype 1 opens the recommend
					// screen whatever the opentype, and nodetypes 2 to 4 open nothing.
					if (firstPage.ads.nodetype == 1) {
						intent.setClass(mActivity, MainRecommendPaintActivity.class);
					} else if (firstPage.ads.nodetype == 2 || firstPage.ads.nodetype == 3 || firstPage.ads.nodetype == 4) {
						return;

					} else if (firstPage.ads.opentype == 1) {
						// opentype 1 opens a type 2 profile and opentype 2 a type 1 profile, both
						// through setIntent4UserBrowser.
						intent = setIntent4UserBrowser(intent, firstPage.ads.contentid, 2, firstPage.ads.cateid);
					} else if (firstPage.ads.opentype == 2) {
						intent = setIntent4UserBrowser(intent, firstPage.ads.contentid, 1, firstPage.ads.cateid);
					} else if (firstPage.ads.opentype == 3) {
						if (firstPage.paint != null && firstPage.paint.isretweet) {
							intent.putExtra("questid", firstPage.paint.fromid);
						} else {
							intent.putExtra("questid", firstPage.ads.contentid);
						}
						intent.setClass(mActivity, AnswerNewActivity.class);
					} else if (firstPage.ads.opentype == 4) {
						intent.putExtra("weburl",firstPage.ads.url);
						intent.putExtra("noshare", false);
						intent.setClass(mActivity, WebViewActivity.class);
					} else if (firstPage.ads.opentype == 5) {
						intent.putExtra("name", firstPage.ads.title);
						if (TextUtils.isEmpty(firstPage.ads.contentid)) {
							intent.setClass(mActivity, ImageInitActivity.class);
						} else {
							intent.putExtra("cid", firstPage.ads.contentid);
							intent.setClass(mActivity, ImageListActivity.class);
						}
					} else if (firstPage.ads.opentype == 6) {
						intent.putExtra("name", firstPage.ads.title);
						intent.putExtra("cid", firstPage.ads.contentid);
						intent.setClass(mActivity, ImageActivity.class);
					} else if (firstPage.ads.opentype == 7||firstPage.ads.opentype==8) {
						return;
					} else if (firstPage.ads.opentype == 11) {
						intent = setIntent4UserBrowser(intent, firstPage.ads.contentid, 2, 11);
					} else if (firstPage.ads.opentype == 12) {
						return;

					} else if (firstPage.ads.opentype == 13) {
						intent.putExtra("themename", firstPage.ads.desc);
						intent.setClass(mActivity,ThemeDetailListActivity.class);
					}  else if (firstPage.ads.opentype == 14) {
						intent.setClass(mActivity,ThemeRelatedActivity.class);
					}else if (firstPage.ads.opentype == 15||firstPage.ads.opentype == 16) {
						return;
					}else if(firstPage.ads.opentype == 101){
						// opentype 101 builds and starts its own intent and returns, so it gets no
						// pid or title; the task is also cleared to the top when
						// MainActivity.getMainActivity() returns null.
						Intent i = new Intent(mActivity,AnswerNewActivity.class);
						i.putExtra("questid", firstPage.ads._id);
						if (MainActivity.getMainActivity() == null) {
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
						} else {
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						} 
						i.putExtra("isPush", true);
						mActivity.startActivity(i);
						return;
					}else {
						return;
					}
					// Only branches that fall through to here get the pid and title extras.
					intent.putExtra("pid", firstPage.ads._id);
					intent.putExtra("title", firstPage.ads.title);
					mActivity.startActivity(intent);
				}
		}
	public void extractMention2Link(TextView v) {
		v.setAutoLinkMask(0);
		// Auto-linking is turned off first so only this pattern makes links. Greedy .+ runs to the
		// last :: on a line: @abc:: links abc, while @a:: @b:: gives a single link for a:: @b.
		Pattern mMentionMatcher = Pattern.compile("@(.+)::");
		String mMentionURLScheme = String.format("%s/?%s=", "msb://sina_profile", "uid");
		Linkify.addLinks(v, mMentionMatcher, mMentionURLScheme, null, new TransformFilter() {

			@Override
			public String transformUrl(Matcher match, String url) {
				// The URL becomes the scheme prefix followed by group 1, the text between @ and
				// ::.
				return match.group(1);
			}
		});
	}
	public void startUserBrowserActivity(String userid,int type,int cateid){
		 Intent i = new Intent();
		i.putExtra("other_user_id",userid);
		i.putExtra("other_user_type", type);
		// Only type 2 carries cateid; a type other than 1 or 2 starts nothing.
		if(type==2){
			i.putExtra("cateid", cateid);
			// For user type 2, every cateid opens TeacherActivity.
			switch (cateid) {
			case 11:
			case 12:
				i.setClass(mActivity, TeacherActivity.class);
				break;
			default:
				i.setClass(mActivity, TeacherActivity.class);
				break;
			}
		}else if(type==1){
			i.setClass(mActivity, StudentActivity.class);
		}else{
			return;
		}
		mActivity.startActivity(i);
	}	
	/**
	 * Same mapping as startUserBrowserActivity, but fills the caller's intent; for a type other
	 * than 1 or 2 it returns the intent with the extras and no target class.
	 */
	public Intent setIntent4UserBrowser(Intent i,String userid,int type,int cateid){
		i.putExtra("other_user_id",userid);
		i.putExtra("other_user_type", type);
		if(type==2){
			i.putExtra("cateid", cateid);
			switch (cateid) {
			case 11:
			case 12:
				i.setClass(mActivity, TeacherActivity.class);
				break;
			default:
				i.setClass(mActivity, TeacherActivity.class);
				break;
			}
		}else if(type==1){
			i.setClass(mActivity, StudentActivity.class);
		}
		return  i;
	}	
	//举报
	private void report(View v) {
		if (!SystemInfoUtil.isNetworkAvailable()) {
			CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
		} else {
			// The anchor view's tag must be the Integer position of its entry.
			final int position = (Integer) v.getTag();
			menuWindow = new SelectAddPopupWindow(mActivity,
					new OnClickListener() {
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.pop_report_layout:
						popupReport(position);
						break;
					default:
						break;
					}
					menuWindow.dismiss();
				}
			},false);
			// The popup drops below the popmore child, shifted 90dp to the left.
			menuWindow.showAsDropDown(v.findViewById(R.id.popmore), Commons.dip2px(mActivity, -90), 0);

		}
	}
	
	//举报
	private void popupReport(int position) {
		StatUtil.onEvent(mActivity, "2_0_topic_jubao");
		if (!SystemInfoUtil.isNetworkAvailable()) {
			CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
		} else {
			String questid = "";
			// A position outside the list sends an empty questid.
			if(dataList != null && dataList.size()>0 && dataList.size()>position){
				questid = dataList.get(position).paint._id;
			}
			// The block request is sent without a callback, and the success toast shows at once
			// without waiting for the server.
			IwaaApi.block(questid, GlobalConstants.userid).execute(aq,-1);
			CommonUtil.toast(Toast.LENGTH_SHORT, "举报成功");
		}
	}
	//分享
	private void popupShare(FirstPageMsb data) {
		StatUtil.onEvent(mActivity, "topic_share");
		String title = data.paint.text;
		String imgurl = "";
		if (data.paint != null) {
			imgurl = data.paint.imgurl;
		}
		String nickname = "";
		if (data.author != null) {
			nickname = data.author.nickname;
		}
		String contentid = "";
		// A retweet is identified by its source fromid and any other post by its own _id, as in
		// clickPosition.
		if (data.paint != null && data.paint.isretweet) {
			contentid = data.paint.fromid;
		} else if (data.paint != null) {
			contentid = data.paint._id;
		}
	}
	/**
	 * Placeholder, empty and failed loads all use the default student icon; RGB_565 stores two
	 * bytes per pixel instead of four.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.default_student_icon)
	.showImageOnLoading(R.drawable.default_student_icon)
	.showImageOnFail(R.drawable.default_student_icon)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.imageScaleType(ImageScaleType.EXACTLY)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	public OnClickListener userDetailListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the position set on the avatar and name in getView; the author's id, type
			// and cateid go to Commons.startUserBrowserActivity.
			if(v.getTag()!=null&&v.getTag() instanceof Integer){
				int position = (Integer)v.getTag();
				FirstPageMsb data = dataList.get(position);
				Commons.startUserBrowserActivity(data.author._id,data.author.type,data.author.cateid);
			}
		}
	};
}
