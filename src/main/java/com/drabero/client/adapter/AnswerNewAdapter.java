/*
 * Drives the answer-detail ListView of AnswerNewActivity, where dataList mixes TeacherAnswer rows
 * with CommentsMsb rows and getView inflates a different layout for each. Each row is filled with
 * author info, support and follow state, nested chat bubbles and course links. Much of the state
 * it reads lives on the host activity, which the adapter casts to AnswerNewActivity to get
 * resultAnswer, commentIndex, supportIndex and followMap, and to call back for support, evaluation
 * and comment input. Voice bubbles share mCurVoiceId, waitVoiceId and downloadingList: a tap plays
 * a cached file through the GaussRecorder singleton, or starts a download whose callback renames
 * the temp file and plays it if that voice is still awaited. getView reads only each answer's
 * chats list, so compareInit has to run on new data before the answers' separate lists show up.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.solbevio.client.R;
import cc.solbevio.client.activity.SUserLoginActivity;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.galranex.recorder.GaussRecorder;
import com.drabero.client.GlobalConstants;
import com.drabero.client.MainApplication;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.activity.CalssDetailWebViewActivity;
import com.drabero.client.activity.WebViewActivity;
import com.drabero.client.activity.main.AnswerNewActivity;
import com.drabero.client.activity.main.CommentActivity;
import com.drabero.client.activity.main.MainProblemActivity;
import com.drabero.client.activity.main.TeacherReviewActivity;
import com.drabero.client.activity.main.ViewBigImageActivity;
import com.drabero.client.activity.teacher.TeacherMediaPlayActivity;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.CgxMsb;
import com.drabero.client.bean.serverRetObj.CommentsMsb;
import com.drabero.client.bean.serverRetObj.CourseMsb;
import com.drabero.client.bean.serverRetObj.UserMsb;
import com.drabero.client.bean.serverRetObj.v2.AnswerDetailReaskMsb;
import com.drabero.client.bean.serverRetObj.v2.AudioAnswerMsb;
import com.drabero.client.bean.serverRetObj.v2.AudioCGXAnswerMsb;
import com.drabero.client.bean.serverRetObj.v2.ReaskMsb;
import com.drabero.client.bean.serverRetObj.v2.TextAnswerMsb;
import com.drabero.client.bean.serverRetObj.v2.TypeAnswer;
import com.drabero.client.bean.serverRetObj.v3.CollectMsb;
import com.drabero.client.bean.serverRetObj.v3.TeacherAnswer;
import com.drabero.client.bean.serverRetObj.v3.WorkAnswerMsb;
import com.drabero.client.emoji.ExpressionUtil;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.client.service.FileUploadService;
import com.drabero.client.utils.Commons;
import com.drabero.client.utils.ImageUtils;
import com.drabero.client.utils.StatUtil;
import com.drabero.client.utils.TagUtil;
import com.drabero.client.utils.WangLog;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;
import com.drabero.imageutils.ImageLoaderMsb;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.widget.Toast;

public class AnswerNewAdapter extends BaseAdapter {
	private static final String TAG = TagUtil.getTag(AnswerNewAdapter.class);

	private final ListView mListView;
	private final AQuery aq;
	/**
	 * Holds TeacherAnswer and CommentsMsb entries in display order. Click handlers index straight
	 * into it with positions stored in view tags, so entries must not shift between binding a row
	 * and clicking it.
	 */
	public  List<Object> dataList;
	private final Activity mActivity;
	private String questid;
	private String questUserId;
	/**
	 * Rebuilt by setIsAccepted from a comma-separated id string; it keeps duplicates and keeps the
	 * split order.
	 */
	public  List<String> mAcceptedUseridList = new ArrayList<String>();
	/**
	 * Fixed width of text bubbles, three fifths of the screen; on a 1080 px wide screen this is
	 * 1080 * 3 / 5 = 648 px.
	 */
	private int maxTextW = GlobalConstants.screenWidth * 3/5;
	/**
	 * Widest voice bubble: the text width less 30dp; if 30dp converts to 90 px, 648 - 90 = 558 px.
	 */
	private int maxAudioW = (GlobalConstants.screenWidth * 3/5) - Commons.dip2px(MainApplication.getInstance(), 30);
	/**
	 * Width of a 3-second voice bubble: half of what is left after taking 40dp more off the
	 * maximum; with 40dp as 120 px, (558 - 120) / 2 = 219 px.
	 */
	private int minAudioW = (maxAudioW - Commons.dip2px(MainApplication.getInstance(), 40))/2;
	/**
	 * Per-second step for voices of 4 to 9 seconds, using integer division: 219 / 7 = 31 px.
	 */
	private int aveAudioW = minAudioW/7;
	/**
	 * Id of the voice last started through this adapter. getView uses it to restart the playing
	 * animation when a row is bound again, and a second tap on the same bubble or handlerAudioStop
	 * clears it.
	 */
	private String mCurVoiceId;
	/**
	 * Id of the voice whose download should start playback when it finishes; handlerDownloadStop
	 * aborts that download and clears this field.
	 */
	private String waitVoiceId;
	/**
	 * In-flight voice downloads keyed by voice id, so a pending one can be looked up and aborted;
	 * the download callback removes its own entry.
	 */
	private Map<String, AjaxCallback<File>> downloadingList;
	
	private static int cur_last = 0;
	private static int total_last = 0;
	
	/**
	 * Starts at -1 and changes only through setTotal; the adapter itself never reads it beyond
	 * getTotal.
	 */
	private int total;
	
	LayoutInflater mInflater;
	/**
	 * The popup created most recently by initPopuWindow or initPopuWindowComment; each call
	 * replaces it, and the comment menu handler dismisses whichever one is current.
	 */
	PopupWindow menuWindow;
	
	/**
	 * Passed in through setIsAccepted; setAcceptView uses it to decide whether the evaluate
	 * control appears on a teacher row.
	 */
	private boolean isOwnPaint;

	/**
	 * total starts at -1, and questUserId stays null until setQuestUserId is called, so every
	 * asker check fails before that.
	 */
	public AnswerNewAdapter(Activity act, ListView listView, String questid) {
		aq = new AQuery(act);
		mActivity = act;
		mListView = listView;
		dataList = new ArrayList<Object>();
		waitVoiceId = null;
		downloadingList = new HashMap<String, AjaxCallback<File>>();
		total = -1;
		mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.questid = questid;
	}

	@Override
	public int getCount() {
		// An empty or null list still reports one row, so getView can show the test_item
		// placeholder instead of a blank list.
		return (dataList != null && dataList.size() != 0) ? dataList.size() : 1;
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
	 * Appends without notifying; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void addItems(List<Object> list) {
		dataList.addAll(list);
	}


	/**
	 * A null or empty string leaves the previous id list as it was, while isOwnPaint is updated on
	 * every call; for example "a,b" gives [a, b].
	 */
	public void setIsAccepted(String acceptedUserid, boolean isOwnPaint){
		if(acceptedUserid!=null&&!acceptedUserid.equals("")){   
			String[] temps=acceptedUserid.split(",");
			mAcceptedUseridList.clear();
			for(String item:temps){
				mAcceptedUseridList.add(item);
			}
		}
		this.isOwnPaint = isOwnPaint;
	}


	public int getTotal() {
		return total;
	}


	public void setTotal(int total) {
		this.total = total;
	}


	public void clearItems() {
		dataList.clear();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Position 0 of an empty list is the placeholder row that getCount reports; getItem is
		// never called for it.
		if (position == 0 && dataList.size() == 0) {
			// aq.inflate reuses convertView when it came from the same layout, and recycle points
			// the shared aq at this row, so every aq.id call that follows acts on this row's
			// views.
			convertView = aq.inflate(convertView, R.layout.test_item, null);
			aq.recycle(convertView);
		} 
		else {
			Object o = getItem(position);
			if(o instanceof TeacherAnswer){
				convertView = aq.inflate(convertView, R.layout.answer_new_item, null);
				aq.recycle(convertView);

				// Only the first teacher row shows the section bar, with the number of teacher
				// answers held by the activity.
				if (position == 0){
					convertView.setPadding(0, Commons.dip2px(mActivity, 8), 0, 0);
					aq.id(R.id.answer_item_top_bar).visible();
					aq.id(R.id.answer_top_bar_tv2).text("(" + ((AnswerNewActivity)mActivity).resultAnswer.teacher.size() + ")");
				}
				else{
					aq.id(R.id.answer_item_top_bar).gone();
					convertView.setPadding(0, Commons.dip2px(mActivity, 1), 0, Commons.dip2px(mActivity, 0));
				}

				final TeacherAnswer result = (TeacherAnswer) o;
				
				// Falls back to the default icon when the author has no icon; otherwise the image
				// loader fetches a resized URL and shows the default until it loads.
				if(TextUtils.isEmpty(result.author.icon))
					aq.id(R.id.user_icon).image(R.drawable.default_student_icon);
				else
				ImageLoaderMsb.getInstance().loadImage(XxmdClientImageApi.getHxImageUrlForHW(result.author.icon),
						aq.id(R.id.user_icon).getImageView(), R.drawable.default_student_icon);

				// The same listener serves the name area and the icon area, and both open the
				// author's profile.
				DetailClickListener listener = new DetailClickListener(result.author);
				aq.id(R.id.user_layout).clicked(listener);
				aq.id(R.id.icon_layout).clicked(listener);

				String tag = (String) aq.id(R.id.user_name).getTag();
				// The name view is tagged with author id plus chat count, so "u1" with 3 chats
				// gives "u13".
				String result_tag = result.author._id + (result.chats != null ? result.chats.size() : 0);
				// The current user's own name gets the self color; the name is black for guests
				// and for everyone else.
				if(!TextUtils.isEmpty(GlobalConstants.userid)){
					if(result.author != null && result.author._id.equals(GlobalConstants.userid)){
						aq.id(R.id.user_name).textColor(mActivity.getResources().getColor(R.color.self_name_clor));
					}
					else
						aq.id(R.id.user_name).textColor(Color.BLACK);
				}
				else
					aq.id(R.id.user_name).textColor(Color.BLACK);

				// String concatenation turns a null nickname into the text "null" instead of
				// throwing.
				aq.id(R.id.user_name).text("" + result.author.nickname).tag(result_tag);
				
				if(result.author != null){
					if(result.author.isevaled){
						aq.id(R.id.ratingBar).visible();
						aq.id(R.id.ratingBar).getRatingBar().setRating(result.author.average);
					}
					else
						aq.id(R.id.ratingBar).gone();
				}
				
				if( result.author != null && result.author.local != null && result.author.local.province!= null){
					aq.id(R.id.tv_city).text(result.author.local.province);
					aq.id(R.id.tv_city).visible();
				}
				else
					aq.id(R.id.tv_city).gone();

				
				
				if(result.author != null && 
						!TextUtils.isEmpty(result.author.grade) && result.author.type != 2){   //有年级的、非老师  显示年级
					aq.id(R.id.tv_school).text(result.author.grade);
					aq.id(R.id.tv_school).visible();
				}else{
					aq.id(R.id.tv_school).visibility(View.GONE);
				}
				

				if( result.author != null && result.author.type == 2 ){
					aq.id(R.id.tv_type).getTextView().setText("老师");
				}else{
					aq.id(R.id.tv_type).getTextView().setText("");
				}
				if(result.author != null){
					Commons.showIcon(result.author, aq.id(R.id.iv_v).getImageView());
				}
				
				// answer_last_timestamp is set by compareInit from the last chat after sorting, so
				// the time shown follows that chat.
				String date = null;
				if(!TextUtils.isEmpty(result.author.answer_last_timestamp))
					date = Commons.getShowdate(result.author.answer_last_timestamp);
				aq.id(R.id.questtime).text(date != null ? date : "");

				// containsKey is checked first, so the Boolean is only unboxed for authors the
				// activity's map holds; a followed author's tab is made unclickable.
				if(((AnswerNewActivity) mActivity).followMap.containsKey(result.author._id) && ((AnswerNewActivity) mActivity).followMap.get(result.author._id)){
					aq.id(R.id.item_follow_tv).text("已关注");
					aq.id(R.id.item_bar_tab2_layout).clickable(false);
				}
				else{
					aq.id(R.id.item_follow_tv).text("关注此人");
					aq.id(R.id.item_bar_tab2_layout).clickable(true);
					// Guests who tap follow get any playback stopped (recorder status 2 or 3)
					// before the login screen opens.
					aq.id(R.id.item_bar_tab2_layout).clicked(new View.OnClickListener() {
						@Override
						public void onClick(View v) {	
							if (GlobalConstants.userid == null || GlobalConstants.userid.equals("")) {
								if (GaussRecorder.getInstance().getStatus() == 2
										|| GaussRecorder.getInstance().getStatus() == 3) {
									GaussRecorder.getInstance().stopPlay();
								}
								Intent intent = new Intent(mActivity, SUserLoginActivity.class);
								mActivity.startActivity(intent);
								return;
							} 
						
									}
					});
				}
				aq.id(R.id.item_zan_tv).visible();
				// The support map is keyed by question id + author id + "msb", so question "q1"
				// and author "u2" give "q1u2msb"; a hit shows the pressed icon and pink count.
				if(MainApplication.getInstance().supportMap.containsKey(questid + result.author._id + "msb")){
					aq.id(R.id.item_zan_tv).text(result.author.supportcount+"");
					aq.id(R.id.item_zan_tv).textColor(Color.parseColor("#f50090"));
					aq.id(R.id.zan_item_icon).background(R.drawable.main_zan_pressed);
				}
				else{
					// A zero count shows the label instead of "0".
					if(result.author.supportcount == 0)
						aq.id(R.id.item_zan_tv).text("赞");
					else
						aq.id(R.id.item_zan_tv).text(result.author.supportcount+"");
					aq.id(R.id.zan_item_icon).background(R.drawable.main_zan);
					aq.id(R.id.item_zan_tv).textColor(Color.parseColor("#8e8e8e"));
				}
				
				// The row's position goes in the tab's tag because row views are recycled; the
				// handler reads the position this view was last bound to, not the one it was
				// created for.
				aq.id(R.id.item_bar_tab3_layout).tag(position);
				aq.id(R.id.item_bar_tab3_layout).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StatUtil.onEvent(mActivity, "topic_answer_click_zhan");
						if (GlobalConstants.userid == null || GlobalConstants.userid.equals("")) {
							if (GaussRecorder.getInstance().getStatus() == 2
									|| GaussRecorder.getInstance().getStatus() == 3) {
								GaussRecorder.getInstance().stopPlay();
							}
							Intent intent = new Intent(mActivity, SUserLoginActivity.class);
							mActivity.startActivity(intent);
							return;
						}
						else{
							if(v.getTag() != null && v.getTag() instanceof Integer){
								int position = (Integer) v.getTag();
								// The tagged position must still point at a TeacherAnswer in
								// dataList, or the cast fails; the support request itself is left
								// to the activity.
								Object o = dataList.get(position);
								TeacherAnswer answer = (TeacherAnswer) o;
								((AnswerNewActivity) mActivity).supportApi(questid, answer.author._id, position);
							}
						}
					}
				});
				
				System.out.println("position="+position+"   _id="+result.author._id+"   name="+result.author.nickname);

				// Must run after aq.recycle, because setAcceptView works through the shared aq and
				// so acts on this row.
				setAcceptView(result);
				
				aq.id(R.id.teacher_name).invisible();
				
				
				// Three cases: the asker gets the input bar set up for a follow-up to this author;
				// another signed-in user is taken to MainProblemActivity for the author; a guest
				// is sent to login.
				aq.id(R.id.item_bar_tab1_layout).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (GlobalConstants.userid != null && !GlobalConstants.userid.equals("")
								&& Commons.isSelf(questUserId, false)) {
							((AnswerNewActivity) mActivity).mEditTextContent.setHint("向"+ result.author.nickname +"追问");
							((AnswerNewActivity) mActivity).mEditTextContent.setTag(result.author._id);
							((AnswerNewActivity) mActivity).chattingBarShowEditText(true, result.author._id);
							((AnswerNewActivity) mActivity).mEditTextContent.setText("");
						} else if (GlobalConstants.userid != null && !GlobalConstants.userid.equals("")){
							if (GaussRecorder.getInstance().getStatus() == 2
								|| GaussRecorder.getInstance().getStatus() == 3) {
							GaussRecorder.getInstance().stopPlay();
							}
							StatUtil.onEvent(mActivity, "topic_answer_click_quest");

							Intent intent = new Intent(mActivity, MainProblemActivity.class);
							intent.putExtra("other_user_id", result.author._id);
							mActivity.startActivity(intent);
							mActivity.overridePendingTransition(R.anim.activity_in_slide_left, R.anim.activity_out_slide_left);
						}
						else{
							if (GaussRecorder.getInstance().getStatus() == 2
									|| GaussRecorder.getInstance().getStatus() == 3) {
								GaussRecorder.getInstance().stopPlay();
							}
							Intent intent = new Intent(mActivity, SUserLoginActivity.class);
							mActivity.startActivity(intent);
							return;
						}
					}
				});

				// Sets the bar's labels and visibility from the viewer's user type on every bind,
				// because recycled rows keep the previous state.
				handlerItemBar(aq, result.author._id);

				LinearLayout chatLayout = (LinearLayout)   aq.id(R.id.chat_layout).getView();
				// The chat container is emptied before refilling, since a recycled row still holds
				// the bubbles of whatever answer it showed before.
				if(result.chats != null && result.chats.size() > 0 ){
					chatLayout.setVisibility(View.VISIBLE);
					if(chatLayout !=null && chatLayout.getChildCount() > 0)
						chatLayout.removeAllViews();
					int idx = 0;
					for( TypeAnswer chat : result.chats){
						View chatView = addChatView(chatLayout, chat, result.author,	((AnswerNewActivity) mActivity).author);
						// Rebinding rebuilds bubbles as fresh views, so the playing animation is
						// restarted here for the voice in mCurVoiceId and reset to the static icon
						// for every other voice.
						if(chat instanceof AudioAnswerMsb){
							AudioAnswerMsb audioChat = (AudioAnswerMsb)chat;
							if(mCurVoiceId != null && audioChat._id.equalsIgnoreCase(mCurVoiceId)){
								ImageView audioImageView = (ImageView) chatView.findViewById(R.id.iv_chatcontent);
								AnimationDrawable ad = (AnimationDrawable) mActivity.getResources().getDrawable(R.drawable.progress_voice_left);
								audioImageView.setBackgroundDrawable(ad);
								ad.start();
							} else {
								ImageView audioImageView = (ImageView) chatView.findViewById(R.id.iv_chatcontent);
								if(audioImageView != null && audioImageView.getBackground() instanceof AnimationDrawable){
									AnimationDrawable ad = (AnimationDrawable)audioImageView.getBackground();
									if(ad != null && ad.isRunning()){
										ad.stop();
										audioImageView.setBackgroundResource(R.drawable.answer_audio);
									} 
								}
								else if(audioImageView != null)
									audioImageView.setBackgroundResource(R.drawable.answer_audio);
							}
						}
						idx++;
					}
				}
				else
					chatLayout.setVisibility(View.GONE);

				LinearLayout classLayout = (LinearLayout)   aq.id(R.id.class_commend_layout).getView();
				// Course links get one title view followed by one view per course, in list order.
				if(result.classes != null && result.classes.size() > 0 ){
					classLayout.setVisibility(View.VISIBLE);
					if(classLayout !=null && classLayout.getChildCount() > 0)
						classLayout.removeAllViews();

					addClassViewTitle(classLayout);
					for( CourseMsb course : result.classes){
						addClassView(classLayout, course);
					}
				}
				else
					classLayout.setVisibility(View.GONE);
			}else if(o instanceof CommentsMsb){
				convertView = aq.inflate(convertView, R.layout.comment_new_item, null);
				aq.recycle(convertView);

				// commentIndex is the dataList position of the first comment row; only that row
				// shows the discussion header with the server's total comment count.
				if (position == ((AnswerNewActivity)mActivity).commentIndex){
					if(position!=0)
						convertView.setPadding(0, Commons.dip2px(mActivity, 8), 0, 0);
					else
						convertView.setPadding(0, Commons.dip2px(mActivity, 8), 0, 0);
					aq.id(R.id.answer_comment_top_bar).visible();
					aq.id(R.id.answer_top_bar_tv2).text("(" + ((AnswerNewActivity)mActivity).resultAnswer.student.totalcount + ")");
				}
				else{
					convertView.setPadding(Commons.dip2px(mActivity, 0), 0, Commons.dip2px(mActivity, 0), 0);
					aq.id(R.id.answer_comment_top_bar).gone();
				}
				// The header opens the full discussion with request code 1004; the result is
				// handled by the activity.
				aq.id(R.id.answer_comment_top_bar).clickable(true).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(mActivity, CommentActivity.class);
						intent.putExtra("questid", questid);
						intent.setClass(mActivity, CommentActivity.class);
						intent.putExtra("userid", questUserId);
						mActivity.startActivityForResult(intent, 1004);
					}
				});
				// The "see all" footer appears only when fewer comments are loaded than exist, and
				// only on the last loaded one. For example, with commentIndex 4, 3 loaded and 10
				// in total, it appears on position 4 + 3 - 1 = 6.
				if(((AnswerNewActivity)mActivity).resultAnswer.student.list.size() < ((AnswerNewActivity)mActivity).resultAnswer.student.totalcount){
					int commentIndex = ((AnswerNewActivity)mActivity).commentIndex;
					if (position == (((AnswerNewActivity)mActivity).resultAnswer.student.list.size() + commentIndex - 1)){
						aq.id(R.id.answer_bottom_more).visible();
						TextView moreTL = (TextView) aq.id(R.id.answer_bottom_more_tv).getTextView();
						String moreText = "查看全部讨论" + "(" + ((AnswerNewActivity)mActivity).resultAnswer.student.totalcount + ")";
						moreTL.setText(moreText);
						aq.id(R.id.answer_bottom_more).clickable(true).clicked(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(mActivity, CommentActivity.class);
								intent.putExtra("questid", questid);
								intent.setClass(mActivity, CommentActivity.class);
								intent.putExtra("userid", questUserId);
								mActivity.startActivityForResult(intent, 1004);
							}
						});
					}
					else 
						aq.id(R.id.answer_bottom_more).gone();
				}
				else
					aq.id(R.id.answer_bottom_more).gone();



				final CommentsMsb result = (CommentsMsb) o;

				// Guests' taps do nothing. The asker, or the comment's own author, gets a popup;
				// any other viewer goes straight to reply mode.
				aq.id(R.id.comment_layout).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {	
						if (GlobalConstants.userid == null || "".equals(GlobalConstants.userid)){
							return;
						}				
						System.out.println("------getview  click comment------------");
						if(result.author != null){
							boolean isShowReanswer = false;
							// The reply item in the popup is offered only when the asker views
							// someone else's comment.
							if (Commons.isSelf(questUserId, false) && !Commons.isSelf(result.author._id, false))
								isShowReanswer = true;

							// the asker or the comment's own author gets the menu popup
							if(Commons.isSelf(questUserId, false) || Commons.isSelf(result.author._id, false)){
								initPopuWindowComment(mListView, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The handler reads the comment from the tapped item's
										// tag, which initPopuWindowComment set, rather than from
										// the captured result.
										TextView tv = (TextView) v;
										String text = (String)tv.getText();
										CommentsMsb commnetMsb =  (CommentsMsb) v.getTag();
										System.out.println("commnet  ="+commnetMsb.comment.text);
										switch (v.getId()) {
										case R.id.group_menu0_tv:  //删除
											// With no network the menu is closed and nothing is
											// sent.
											if(!SystemInfoUtil.isNetworkAvailable()){
												menuWindow.dismiss();
												CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
												return;
											}
											if(commnetMsb == null || commnetMsb.comment == null || commnetMsb.comment._id == null)
												return;

											// The delete request is sent without waiting for its
											// result; the comment is removed locally and success
											// is shown straight away.
											BaseProtocol<BaseResult> request = IwaaApi.deletediscu(commnetMsb.comment._id, commnetMsb.author._id, questid);
											request.execute(aq, -1);	

											delCommment(commnetMsb.comment._id);
											notifyDataSetChanged();
											CommonUtil.toast(Toast.LENGTH_SHORT, "删除成功");

											break;
										case R.id.group_menu1_tv:
											((AnswerNewActivity) mActivity).chattingBarShowTeacherComment();
											// The input's tag carries the reply target as
											// "comment::<author id>::<comment id>::<prefix>", so
											// the activity can split it on "::" when sending.
											String content = "回复" + result.author.nickname + ":" ;
											((AnswerNewActivity) mActivity).mEditTextContent.setTag("comment" + "::" + result.author._id + "::" + result.comment._id + "::" + content);
											((AnswerNewActivity) mActivity).mEditTextContent.setHint(content);
											((AnswerNewActivity) mActivity).hideInputMode();
											((AnswerNewActivity) mActivity).hideBiaoqing();
											break;
										case R.id.group_menu2_tv:
											break;
										default:
											break;
										}
										// Every item that reaches this point closes the popup,
										// including the item with no action.
										menuWindow.dismiss();
									}}, result, isShowReanswer);
							}
							else{
								// Viewers who are neither the asker nor the comment author go
								// straight to reply mode; usertype 2 also switches the bar to the
								// teacher comment layout first.
								if (GlobalConstants.usertype == 2) {
									((AnswerNewActivity) mActivity).chattingBarShowTeacherComment();
									String content = "回复" + result.author.nickname + ":" ;
									((AnswerNewActivity) mActivity).mEditTextContent.setTag("comment" + "::" + result.author._id + "::" + result.comment._id + "::" + content);
									((AnswerNewActivity) mActivity).mEditTextContent.setHint(content);
									((AnswerNewActivity) mActivity).hideInputMode();
									((AnswerNewActivity) mActivity).hideBiaoqing();
								} else {
									if(Commons.isSelf(result.author._id, false)){
										CommonUtil.toast(Toast.LENGTH_SHORT, "不能评论自己");
										return;
									}
										
									String content = "回复" + result.author.nickname + ":" ;
									((AnswerNewActivity) mActivity).mEditTextContent.setTag("comment" + "::" + result.author._id + "::" + result.comment._id  + "::" + content);
									((AnswerNewActivity) mActivity).mEditTextContent.setHint(content);
									((AnswerNewActivity) mActivity).hideInputMode();
									((AnswerNewActivity) mActivity).hideBiaoqing();
								}
							}
						}	
					}
				});

							
				String date = null;
				if(result != null){
				DetailClickListener listener = new DetailClickListener(result.author);
				aq.id(R.id.user_icon).clicked(listener);
				aq.id(R.id.user_name).clicked(listener);

					if(!TextUtils.isEmpty(GlobalConstants.userid)){
					if(result.author != null && result.author._id.equals(GlobalConstants.userid)){
						aq.id(R.id.user_name).textColor(mActivity.getResources().getColor(R.color.self_name_clor));
					}
					else
						aq.id(R.id.user_name).textColor(Color.BLACK);
				}
				else
					aq.id(R.id.user_name).textColor(Color.BLACK);

					if(result.author != null)
						aq.id(R.id.user_name).text(result.author.nickname);
					
					if(result.author != null){
						Commons.showIcon(result.author, aq.id(R.id.iv_v).getImageView());
					}
					
					if(result.author != null &&
							result.author.local != null && result.author.local.province!= null){
						aq.id(R.id.tv_city).text(result.author.local.province);
						aq.id(R.id.tv_city).visible();
					}
					else
						aq.id(R.id.tv_city).gone();
						
					
					if(result.author != null && !TextUtils.isEmpty(result.author.grade)
							&& result.author.type != 2){
						aq.id(R.id.tv_school).text(result.author.grade);
						aq.id(R.id.tv_school).visible();
					} else {
						aq.id(R.id.tv_school).visibility(View.GONE);
					}
					
					if( result.author != null && result.author.type == 2 ){
						aq.id(R.id.tv_type).getTextView().setText("老师");
					}else{
						aq.id(R.id.tv_type).getTextView().setText("");
					}
					
					// The comment time comes from last_modified_time; a missing value shows an
					// empty label.
					if(!TextUtils.isEmpty(result.comment.last_modified_time))
						date = Commons.getShowdate(result.comment.last_modified_time);
					aq.id(R.id.questtime).text(date != null ? date : "");
					
					if(result.author != null && !TextUtils.isEmpty(result.author.icon))
						ImageLoaderMsb.getInstance().loadImage(XxmdClientImageApi.getHxImageUrlForHW(result.author.icon), 
							aq.id(R.id.user_icon).getImageView(), R.drawable.default_student_icon);
					else
						aq.id(R.id.user_icon).image(R.drawable.default_student_icon);
					// A comment with a link is drawn blue, wrapped in an anchor, and opens
					// WebViewActivity with its own text as the title. Plain comments go through
					// ExpressionUtil instead.
					if(result.comment.link!=null&&!result.comment.link.equals(""))
					{
						aq.id(R.id.questtext).textColor(0xff0000ff);
						aq.id(R.id.questtext).text(Html.fromHtml("<a href=\"\">" + result.comment.text + "</a>"));
						aq.id(R.id.questtext).clicked(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent();
								i.putExtra("weburl", result.comment.link);
								i.putExtra("title", result.comment.text);
								i.putExtra("noshare", false);
								i.setClass(mActivity, WebViewActivity.class);
								mActivity.startActivity(i);
							}
						});
					}
					else
					{
						try {
							// The pattern matches square-bracketed runs of CJK ideographs, which
							// ExpressionUtil replaces in the spannable text.
							SpannableString spannableString = ExpressionUtil.getExpressionString(mActivity, result.comment.text, "\\[[\u4e00-\u9fa5]+\\]", false);
							aq.id(R.id.questtext).text(spannableString);
							aq.id(R.id.questtext).textColor(Color.parseColor("#666666"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			// The last row gets 70dp of bottom padding. When the list has a support or comment
			// section start, its top padding becomes 6dp if that last row is itself a section
			// start, and 0 if not.
			if (getCount() - 1 > 0 && position == getCount() - 1 && (((AnswerNewActivity)mActivity).supportIndex > 0 || ((AnswerNewActivity)mActivity).commentIndex > 0))
			{
				if(position != ((AnswerNewActivity)mActivity).supportIndex && position != ((AnswerNewActivity)mActivity).commentIndex)
					convertView.setPadding(0,  Commons.dip2px(mActivity, 0), 0, Commons.dip2px(mActivity, 70));
				else
					convertView.setPadding(0,  Commons.dip2px(mActivity, 6), 0, Commons.dip2px(mActivity, 70));
			}
			else if (position == getCount() - 1)
			{
				// Otherwise the last row keeps whatever top padding its branch set and only gains
				// the bottom space.
				convertView.setPadding(0, convertView.getPaddingTop(), 0, Commons.dip2px(mActivity, 70));
			}
		}

		return convertView;
	}

	/**
	 * Does nothing when author is null. An evaluated answer shows a disabled grey label to the
	 * question owner and nothing to others; an unevaluated one shows an active evaluate control
	 * only to the owner.
	 */
	private void setAcceptView( TeacherAnswer result ) {
		if(result.author != null){
			if(result.author.isevaled){
				if(isOwnPaint){
					aq.id(R.id.answer_type).text("已评价");
					aq.id(R.id.answer_type).enabled(false);
					aq.id(R.id.answer_type).textColor(Color.parseColor("#999999"));
				}
				else
					aq.id(R.id.answer_type).gone();
				aq.id(R.id.answer_type).clickable(false);
			} else if(isOwnPaint){
				aq.id(R.id.answer_type).text("评价");
				aq.id(R.id.answer_type).textColor(Color.parseColor("#ff8200"));
				aq.id(R.id.answer_type).clickable(true);
				aq.id(R.id.answer_type).enabled(true);
				// The author id is kept in the view's tag, so the click hands showEvaluate the id
				// of the row this recycled view was last bound to.
				aq.id(R.id.answer_type).tag(result.author._id);
				aq.id(R.id.answer_type).visible();	
				aq.id(R.id.answer_type).clicked(new View.OnClickListener() {  
					@Override  
					public void onClick(View v) {  
						StatUtil.onEvent(mActivity, "2_1_answer_laoshipj");
						if(!SystemInfoUtil.isNetworkAvailable()){
							CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
							return;
						}
						String acceptUserid = (String) v.getTag();
						((AnswerNewActivity)mActivity).showEvaluate(acceptUserid);

					}
				});
			}else{
				aq.id(R.id.answer_type).gone();
			}
		}
	}

	/**
	 * Inflates one bubble for the chat's concrete type, appends it to ll with a 10dp top margin
	 * and returns it. An unrecognised type adds nothing and returns null.
	 */
	private View addChatView(LinearLayout ll, TypeAnswer childChat, UserMsb answerUser, UserMsb authorUser) {
		View view = null;
		LayoutInflater inflater = (LayoutInflater) 	mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(childChat instanceof AudioAnswerMsb){
			final AudioAnswerMsb audioChat = (AudioAnswerMsb)childChat;
			view = inflater.inflate(R.layout.chatting_item_msg_audio_left, null, false);  
			AQuery aquery = new AQuery(mActivity, view);
			final View view1 = view; 
			ImageView audioImageView = aquery.id(R.id.iv_chatcontent).getImageView();
			TextView tvContent = aquery.id(R.id.tv_chatcontent).getTextView();
			LinearLayout contentLayout =  (LinearLayout) aquery.id(R.id.content_layout).getView();
			RelativeLayout.LayoutParams contentlp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
			// The bubble's width grows with duration through getAudioW.
			int width = getAudioW(audioChat.duration);
			contentlp.width = width;
			TextView tvTime = aquery.id(R.id.tv_time).getTextView();
			tvTime.setText("" + audioChat.duration + "''");

			aquery.id(R.id.tv_sendtime).gone();

			contentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// While the recorder reports status 2, tapping the bubble that is playing
					// stops it and ends there. Tapping a different bubble stops the current
					// playback and goes on to start this one.
					if(GaussRecorder.getInstance().getStatus() == 2){
						if(mCurVoiceId != null && audioChat != null && audioChat._id != null && mCurVoiceId.equals(audioChat._id)){
							mCurVoiceId = null;
							handlerDownloadStop();
							GaussRecorder.getInstance().stopPlay();
							return;
						} else {
							mCurVoiceId = null;
							handlerDownloadStop();
							GaussRecorder.getInstance().stopPlay();
						}
					}
					String path =  Commons.getCacheRecordPath(audioChat._id);
					// A cached file plays at once, and any download still being waited for is
					// cancelled so it cannot start a second playback later.
					if(new File(path).exists()){
						mCurVoiceId = audioChat._id;
						GaussRecorder.getInstance().startPlay(path);
						handlerDownloadStop();

						ImageView audioImageView = (ImageView) view1.findViewById(R.id.iv_chatcontent);
						AnimationDrawable ad = (AnimationDrawable) mActivity.getResources().getDrawable(R.drawable.progress_voice_left);
						audioImageView.setBackgroundDrawable(ad);
						ad.start();
					} else {
						// Without a cached file, the time label is swapped for a spinner and any
						// earlier pending download is aborted before this one starts.
						if(!SystemInfoUtil.isNetworkAvailable()){
							CommonUtil.toast(Toast.LENGTH_SHORT, "当前网络不可用！");
							return;
						}
						Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.loading_rotate);
						ImageView iv = (ImageView) view1.findViewById(R.id.iv_loading);
						iv.setImageResource(R.drawable.ic_loading);
						iv.startAnimation(animation);
						iv.setVisibility(View.VISIBLE);
						TextView tv = (TextView) view1.findViewById(R.id.tv_time);
						tv.setVisibility(View.GONE);
						handlerDownloadStop();
						downVoice(audioChat);
					}
					StatUtil.onEvent(mActivity, "topic_play_voice", "voiceId", audioChat._id);
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					Commons.dip2px(mActivity, 45));
			lp.topMargin = Commons.dip2px(mActivity, 10);
			// Tagging the bubble with the chat id is what lets getViewById find it again when the
			// download completes.
			view1.setTag(childChat._id);
			ll.addView(view1, lp);
		} else if(childChat instanceof AudioCGXAnswerMsb){
			final AudioCGXAnswerMsb audioCGXChat = (AudioCGXAnswerMsb)childChat;
			view = inflater.inflate(R.layout.chatting_item_msg_audiocgx_left, null, false);  
			AQuery aquery = new AQuery(mActivity, view);
			final View view1 = view; 
			ImageView audioImageView = aquery.id(R.id.iv_chatcontent).getImageView();
			TextView tvContent = aquery.id(R.id.tv_chatcontent).getTextView();
			LinearLayout contentLayout =  (LinearLayout) aquery.id(R.id.content_layout).getView();
			RelativeLayout.LayoutParams contentlp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
			int width = getAudioW(audioCGXChat.duration);
			contentlp.width = width;
			TextView tvTime = aquery.id(R.id.tv_time).getTextView();
			tvTime.setText("" + audioCGXChat.duration + "''");
			aquery.id(R.id.tv_sendtime).gone();
			final ImageView ivLoading = (ImageView) view1.findViewById(R.id.iv_cgx_loading);
			ImageView ivCgx = (ImageView) view1.findViewById(R.id.iv_cgx);	
			// A status of 0 shows a rotating spinner in place of the upload icon; any other status
			// shows the icon, which triggers an upload.
			if(audioCGXChat.status == 0){
				Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.cgx_loading_rotate);
				ivLoading.setImageResource(R.drawable.ic_loading);
				ivLoading.startAnimation(animation);
				ivLoading.setVisibility(View.VISIBLE);
				ivCgx.setVisibility(View.GONE);
			} else {
				ivLoading.clearAnimation();
				ivLoading.setVisibility(View.GONE);
				ivCgx.setVisibility(View.VISIBLE);
				ivCgx.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(v.getVisibility() == View.VISIBLE){
							// The draft must still exist locally; the upload itself is done by
							// FileUploadService from the CgxMsb passed in the intent.
							String path =  Commons.getRecordPathCGX("", audioCGXChat._id);
							if(!new File(path).exists()){
								CommonUtil.toast(Toast.LENGTH_SHORT, "文件已经不存在，可以在草稿箱列表删除此项");
								return;
							}
							MainApplication.getInstance().cgxMap.put(questid, 0);
							Intent intent = new Intent(MainApplication.getInstance(), FileUploadService.class);
							intent.putExtra("check_type", 1);
							intent.putExtra("uploadFile",
									new CgxMsb(audioCGXChat._id, 
											audioCGXChat.create_timestamp,
											Commons.getRecordPathCGX("", audioCGXChat._id),
											"",
											audioCGXChat.duration,
											questid,
											0));
							MainApplication.getInstance().startService(intent);

							// The spinner is looked up from the tapped icon's parent, so it is the
							// one in the same bubble; the icon is then hidden so it cannot be
							// tapped twice.
							final ImageView ivLoading = (ImageView) ((View) v.getParent()).findViewById(R.id.iv_cgx_loading);
							Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.cgx_loading_rotate);
							ivLoading.setImageResource(R.drawable.ic_loading);
							ivLoading.startAnimation(animation);
							ivLoading.setVisibility(View.VISIBLE);
							v.setVisibility(View.GONE);
						}
					}
				});
			}
			contentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(GaussRecorder.getInstance().getStatus() == 2){
						if(mCurVoiceId != null && audioCGXChat != null && audioCGXChat._id != null && mCurVoiceId.equals(audioCGXChat._id)){
							mCurVoiceId = null;
							handlerDownloadStop();
							GaussRecorder.getInstance().stopPlay();
							return;
						} else {
							mCurVoiceId = null;
							handlerDownloadStop();
							GaussRecorder.getInstance().stopPlay();
						}
					}
					// Draft voices play only from their local file; unlike server voices there is
					// no download branch when the file is missing.
					String path =  Commons.getRecordPathCGX("", audioCGXChat._id);
					if(new File(path).exists()){
						mCurVoiceId = audioCGXChat._id;
						GaussRecorder.getInstance().startPlay(path);
						handlerDownloadStop();

						ImageView audioImageView = (ImageView) view1.findViewById(R.id.iv_chatcontent);
						AnimationDrawable ad = (AnimationDrawable) mActivity.getResources().getDrawable(R.drawable.progress_voice_left);
						audioImageView.setBackgroundDrawable(ad);
						ad.start();
					}
					StatUtil.onEvent(mActivity, "topic_play_voice", "voiceId", audioCGXChat._id);
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					Commons.dip2px(mActivity, 45));
			lp.topMargin = Commons.dip2px(mActivity, 10);
			view1.setTag(childChat._id);
			ll.addView(view1, lp);
		} else if(childChat instanceof TextAnswerMsb) {
			final TextAnswerMsb textChat = (TextAnswerMsb)childChat;
			view = inflater.inflate(R.layout.chatting_item_msg_text_left, null, false); 
			AQuery aquery = new AQuery(mActivity, view);
			final View view1 = view; 
			aquery.id(R.id.tv_chatcontent).visible();
			aquery.id(R.id.iv_chatcontent).gone();
			aquery.id(R.id.tv_sendtime).gone();
			aquery.id(R.id.tv_time).gone();
			LinearLayout contentLayout =  (LinearLayout) aquery.id(R.id.content_layout).getView();
			// Text replies use the same link or emoticon handling as comments, but the link is
			// shown underlined in the bubble.
			TextView tvContent = aquery.id(R.id.tv_chatcontent).getTextView();
			if(textChat.link!=null&&!textChat.link.equals(""))
			{
				tvContent.setTextColor(0xff0000ff);
				tvContent.setText(Html.fromHtml("<u>" + textChat.text + "</u>"));
				contentLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.putExtra("weburl", textChat.link);
						i.putExtra("title", textChat.text);
						i.putExtra("noshare", false);
						i.setClass(mActivity, WebViewActivity.class);
						mActivity.startActivity(i);
					}
				});
			}
			else
			{
				try {
					SpannableString spannableString = ExpressionUtil.getExpressionString(
							mActivity, 
							textChat.text, 
							"\\[[\u4e00-\u9fa5]+\\]", false);
					tvContent.setText(spannableString); 
					tvContent.setTextColor(Color.BLACK);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			RelativeLayout.LayoutParams contentlp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
			// Text bubbles take the fixed maxTextW width whatever the length of the text.
			contentlp.width = maxTextW;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = Commons.dip2px(mActivity, 10);
			ll.addView(view1, lp);
		} else if(childChat instanceof ReaskMsb){
			final ReaskMsb textChat = (ReaskMsb)childChat;
			// Follow-ups are drawn with the right-hand layout and get no view tag, so getViewById
			// never matches them.
			view = inflater.inflate(R.layout.chatting_item_msg_text_right, null, false);  
			AQuery aquery = new AQuery(mActivity, view);
			aquery.id(R.id.tv_chatcontent).visible();
			aquery.id(R.id.tv_sendtime).gone();
			TextView tvContent = aquery.id(R.id.tv_chatcontent).getTextView();
			LinearLayout contentLayout = (LinearLayout) aquery.id(R.id.content_layout).getView();

			if(textChat.link!=null&&!textChat.link.equals(""))
			{
				tvContent.setTextColor(0xff0000ff);
				tvContent.setText(Html.fromHtml("<a href=\"\">" + textChat.reaskText + "</a>"));
				contentLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.putExtra("weburl", textChat.link);
						i.putExtra("title", textChat.reaskText);
						i.putExtra("noshare", false);
						i.setClass(mActivity, WebViewActivity.class);
						mActivity.startActivity(i);
					}
				});
			}
			else
			{
				try {	
					SpannableString spannableString = ExpressionUtil.getExpressionString(mActivity, textChat.reaskText, "\\[[\u4e00-\u9fa5]+\\]", false);
					System.out.println("spannableString="+spannableString);
					tvContent.setText(spannableString);
					tvContent.setTextColor(Color.BLACK);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			RelativeLayout.LayoutParams contentlp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
			contentlp.width = maxTextW;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = Commons.dip2px(mActivity, 10);
			ll.addView(view, lp);
		}
		else if(childChat instanceof WorkAnswerMsb)	{

			final WorkAnswerMsb workChat = (WorkAnswerMsb)childChat;
			view = inflater.inflate(R.layout.chatting_item_msg_work_paint_left, null, false);  
			AQuery aquery = new AQuery(mActivity, view);

			System.out.println("AnswerNewAdapter   workChat.imgwidth ="+workChat.imgwidth +"   workChat.imgheight="+workChat.imgheight+ "   workChat.small="+workChat.small);
			// A missing width or height falls back to 100dp square, and each side is then raised
			// to at least 150 px.
			if(workChat.imgwidth == 0 || workChat.imgheight == 0){
				workChat.imgwidth = Commons.dip2px(mActivity, 100);
				workChat.imgheight = Commons.dip2px(mActivity, 100);
			}
			int w =  workChat.imgwidth;
			int h =  workChat.imgheight;
			if(w < 150)
				w = 150;
			if(h < 150)
				h = 150;
			ImageUtils.handlerImgFrameLayout(	aquery.id(R.id.paint_gridview).getImageView(), w, h);

			RelativeLayout vedioLayout = (RelativeLayout) aquery.id(R.id.vedio_logo_layout).getView();
			ImageView vedioBgImageView = (ImageView) aquery.id(R.id.paint_bg).getView();

			aquery.id(R.id.paint_gridview).getImageView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type 1 opens TeacherReviewActivity for a result with request code 1000,
					// passing the activity's nickname and text when set; type 2 opens
					// TeacherMediaPlayActivity.
					if( workChat.type == 1){
						Intent intent = new Intent(mActivity, TeacherReviewActivity.class);
						intent.putExtra("productId", questid);
						intent.putExtra("imgurl", workChat.big);
						if(((AnswerNewActivity)mActivity).authNick != null)
							intent.putExtra("nick", ((AnswerNewActivity)mActivity).authNick);
						if(((AnswerNewActivity)mActivity).paintText != null)
							intent.putExtra("content", ((AnswerNewActivity)mActivity).paintText);
						mActivity.startActivityForResult(intent, 1000);
					} else if( workChat.type == 2){
						Intent i = new Intent(mActivity, TeacherMediaPlayActivity.class);
						i.putExtra("id", workChat._id);
						i.putExtra("share_pic_url", workChat.small != null ? workChat.small : "");
						mActivity.startActivity(i);
					}
				}
			});

			float wF = w;
			float hF = h;
			// scale down to at most a third of the screen width, keeping the aspect ratio
			if(w > (GlobalConstants.screenWidth / 3)){
				wF = GlobalConstants.screenWidth / 3;
				hF = h * (GlobalConstants.screenWidth / (3.0F * w));
			}

			vedioBgImageView.setLayoutParams(new FrameLayout.LayoutParams( (int)wF, (int)hF));
			if( workChat.type == 1){
				vedioLayout.setVisibility(View.GONE);
			} else if( workChat.type == 2){
				aquery.id(R.id.video_info).visible();
				aquery.id(R.id.video_size).text(workChat.size);
				aquery.id(R.id.video_length).text(workChat.time);
				vedioLayout.setVisibility(View.VISIBLE);
				vedioLayout.setLayoutParams(new RelativeLayout.LayoutParams((int)wF, (int)hF));
			}

			// With no thumbnail URL the image view is hidden, and the frame keeps only its
			// computed size.
			if (TextUtils.isEmpty(workChat.small)) {
				aquery.id(R.id.paint_gridview).getImageView().setVisibility(View.GONE);
			} else {
				ImageLoaderMsb.getInstance().loadImage(XxmdClientImageApi.getHxImageUrlForHW(Commons.getFixUrl(workChat.small)),
						aquery.id(R.id.paint_gridview).getImageView(), R.drawable.img_bg);
			}

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = Commons.dip2px(mActivity, 10);
			ll.addView(view, lp);
		}
		else if(childChat instanceof CollectMsb){
			final CollectMsb collectChat = (CollectMsb)childChat;
			WangLog.log(AnswerNewAdapter.class, "chat instanceof CollectMsb  "+collectChat);
			// Type 4 is shown as an underlined link bubble and any other type as an image, using
			// the same sizing steps as work answers.
			if (collectChat.type == 4) {//作为文字
				view = inflater.inflate(R.layout.chatting_item_msg_text_left, null, false); 
				AQuery aquery = new AQuery(mActivity, view);
				final View view1 = view; 
				aquery.id(R.id.tv_chatcontent).visible();
				aquery.id(R.id.iv_chatcontent).gone();
				aquery.id(R.id.tv_sendtime).gone();
				aquery.id(R.id.tv_time).gone();
				LinearLayout contentLayout =  (LinearLayout) aquery.id(R.id.content_layout).getView();
				TextView tvContent = aquery.id(R.id.tv_chatcontent).getTextView();

				tvContent.setTextColor(0xff0000ff);
				tvContent.setText(Html.fromHtml("<u>" + collectChat.title + "</u>"));
				contentLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity, WebViewActivity.class);
						// sharetype 4 and 5 are passed on as jump_source 2 and 3; other share
						// types send no jump_source.
						if (collectChat.sharetype == 4) {
							intent.putExtra("jump_source", 2);
						} else if (collectChat.sharetype == 5) {
							intent.putExtra("jump_source", 3);
						}
						intent.putExtra("noshare", false);
						intent.putExtra("weburl", collectChat.url);
						intent.putExtra("title", collectChat.title);
						mActivity.startActivity(intent);
					}
				});
				RelativeLayout.LayoutParams contentlp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
				contentlp.width = maxTextW;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.topMargin = Commons.dip2px(mActivity, 10);
				ll.addView(view1, lp);

			}	else { //作为图片
				view = inflater.inflate(R.layout.chatting_item_msg_work_paint_left, null, false);  
				AQuery aquery = new AQuery(mActivity, view);

				System.out.println("AnswerNewAdapter   collectChat.imgwidth ="+collectChat.imgwidth +"   collectChat.imgheight="+collectChat.imgheight+ "   collectChat.small="+collectChat.small);
				if(collectChat.imgwidth == 0 || collectChat.imgheight == 0){
					collectChat.imgwidth = Commons.dip2px(mActivity, 100);
					collectChat.imgheight = Commons.dip2px(mActivity, 100);
				}
				int w =  collectChat.imgwidth;
				int h =  collectChat.imgheight;
				if(w < 150)
					w = 150;
				if(h < 150)
					h = 150;
				ImageUtils.handlerImgFrameLayout(	aquery.id(R.id.paint_gridview).getImageView(), w, h);

				RelativeLayout vedioLayout = (RelativeLayout) aquery.id(R.id.vedio_logo_layout).getView();
				ImageView vedioBgImageView = (ImageView) aquery.id(R.id.paint_bg).getView();

				aquery.id(R.id.paint_gridview).getImageView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity, ViewBigImageActivity.class);
						String imgurl = collectChat.big;
						// The "!iosw5" marker is removed from the full image URL before it opens
						// in the big-image viewer.
						if(imgurl.contains("!iosw5"))
							imgurl = imgurl.replace("!iosw5", "");
						intent.putExtra("imgurl", imgurl);
						intent.putExtra("local", false);
						intent.putExtra("hasShare", true);
						mActivity.startActivity(intent);
					}
				});

				float wF = w;
				float hF = h;
				// scale down to at most a third of the screen width, keeping the aspect ratio
				if(w > (GlobalConstants.screenWidth / 3)){
					wF = GlobalConstants.screenWidth / 3;
					hF = h * (GlobalConstants.screenWidth / (3.0F * w));
				}

				vedioBgImageView.setLayoutParams(new FrameLayout.LayoutParams( (int)wF, (int)hF));
				vedioLayout.setVisibility(View.GONE);

				if (TextUtils.isEmpty(collectChat.small)) {
					aquery.id(R.id.paint_gridview).getImageView().setVisibility(View.GONE);
				} else {
					ImageLoaderMsb.getInstance().loadImage(XxmdClientImageApi.getHxImageUrlForHW(Commons.getFixUrl(collectChat.small)), 
							aquery.id(R.id.paint_gridview).getImageView(), R.drawable.img_bg);
				}

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.topMargin = Commons.dip2px(mActivity, 10);
				ll.addView(view, lp);
			}



		}


		return view;
	}

	private View addClassView(LinearLayout ll, final CourseMsb course) {
		View view = null;
		LayoutInflater inflater = (LayoutInflater) 	mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.answer_item_class_commend, null, false); 
		TextView tv = (TextView)view.findViewById(R.id.cource_title_tv);
		tv.setText(course.coursetitle);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatUtil.onEvent(mActivity, "topic_class");
				String title = "";
				// The title is the text after "title=" only when the marker splits the URL into
				// exactly two parts, so ".../c?title=Abc" gives "Abc". No marker, more than one
				// marker, or nothing after it (split drops trailing empty strings) leaves the
				// title empty.
				String[] str = course.courseurl.split("title=");
				if(str != null && str.length == 2)
					title = str[1];
				Intent intent = new Intent(mActivity, CalssDetailWebViewActivity.class);
				intent.putExtra("weburl", course.courseurl);
				intent.putExtra("title", title);
				mActivity.startActivity(intent);
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = Commons.dip2px(mActivity, 15);
		ll.addView(view, lp);
		return view;
	}



	private View addClassViewTitle(LinearLayout ll) {
		View view = null;
		LayoutInflater inflater = (LayoutInflater) 	mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.answer_item_class_commend_title, null, false); 
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = Commons.dip2px(mActivity, 10);
		ll.addView(view, lp);
		return view;
	}

	/**
	 * Marks this voice as the one to play once it arrives. The file downloads to a ".tmp" sibling
	 * of the cache path, so a partial download never sits at the path that the tap handler checks
	 * with exists().
	 */
	private void downVoice(final AudioAnswerMsb curVoice) {
		waitVoiceId = curVoice._id;
		final String path =  Commons.getCacheRecordPath(curVoice._id);
		Log.i(TAG, "downVoice:" + curVoice._id);
		debugPrintAnswerInfo(curVoice._id);

		AjaxCallback<File> cb = new AjaxCallback<File>() {
			@Override
			public void callback(String url, File object, AjaxStatus status) {
				if (AQUtility.isDebug()){
					Log.i(TAG, "downVoice url=" + url + " code:" + status.getCode());
				}
				// The callback takes its own entry off the pending map first, so a later
				// handlerDownloadStop does not try to abort a finished request.
				if(downloadingList != null && downloadingList.size() > 0 && curVoice != null){
					downloadingList.remove(curVoice._id);
				}
				WangLog.log(AnswerNewAdapter.class, "downVoice---callback---"+url);
				// The bubble is searched for again because the list may have scrolled; if it is
				// off screen, the spinner reset and the animation are skipped but playback still
				// follows.
				View view = getViewById(curVoice._id);
				Log.i(TAG, "downVoice callback find view=" + view);
				debugPrintAnswerInfo(curVoice._id);
				if(view != null){
					ImageView iv = (ImageView) view.findViewById(R.id.iv_loading);
					iv.clearAnimation();
					iv.setVisibility(View.GONE);
					TextView tv = (TextView) view.findViewById(R.id.tv_time);
					tv.setVisibility(View.VISIBLE);
				}
				// Only status 200 promotes the temp file to the cache path; playback starts only
				// if waitVoiceId still names this voice, because a tap on another voice in the
				// meantime clears it through handlerDownloadStop.
				if (status.getCode() == 200) {
					new File(path + ".tmp").renameTo(new File(path));
					if(waitVoiceId != null && curVoice._id == waitVoiceId){
						waitVoiceId = null;
						mCurVoiceId = curVoice._id;
						GaussRecorder.getInstance().startPlay(path);
						if(view != null){
							ImageView audioImageView = (ImageView) view.findViewById(R.id.iv_chatcontent);
							AnimationDrawable ad = (AnimationDrawable) mActivity.getResources().getDrawable(R.drawable.progress_voice_left);
							audioImageView.setBackgroundDrawable(ad);
							ad.start();
						}
					}
				}
			}
		};

		cb.url(curVoice.url).type(File.class).targetFile(new File(path + ".tmp")).expire(-1);

		aq.policy(1).ajax(cb);
		// The callback is registered after the request starts, keyed by voice id, so
		// handlerDownloadStop can abort it.
		downloadingList.put(curVoice._id, cb);
	}

	private void debugPrintAnswerInfo(String voiceid) {
	}

	/**
	 * Walks the ListView's current child rows and their chat_layout children, returning the first
	 * LinearLayout whose String tag equals voiceid. It returns null when the bubble is not among
	 * the rows currently attached.
	 */
	public View getViewById(String voiceid){
		for(int i = 0; i <= mListView.getChildCount(); i++){
			View answerLayout = mListView.getChildAt(i);
			if(answerLayout == null)
				continue;
			LinearLayout audioLayout = (LinearLayout) answerLayout.findViewById(R.id.chat_layout);
			if(audioLayout == null)
				continue;
			for(int j = 0; j < audioLayout.getChildCount(); j++){
				View view = audioLayout.getChildAt(j);
				if(view == null)
					continue;
				if(view instanceof LinearLayout && view.getTag() != null && view.getTag() instanceof String){
					String tag = (String)view.getTag();
					if(tag.equals(voiceid))
						return view;
				}
			}
		}
		WangLog.log(AnswerNewAdapter.class, "------getViewById------return null---");
		return null;
	}

	private void acceptRefresh(String userid) {
	}

	private void move2ListHead(int idx) {
	}

	private boolean mergeTeacherAnswer(int idx, AnswerDetailReaskMsb newAnswer) {
		return false;
	}

	/**
	 * A no-op unless the awaited voice is still in the pending map. Otherwise it aborts that
	 * request, puts the bubble's time label back in place of the spinner and clears waitVoiceId.
	 */
	private void handlerDownloadStop(){
		if(waitVoiceId != null && downloadingList.containsKey(waitVoiceId)){
			AjaxCallback<File> callback = downloadingList.remove(waitVoiceId);
			if(callback != null){
				callback.abort();
			}
			AjaxCallback.setReuseHttpClient(true);
			View view = getViewById(waitVoiceId);
			if(view != null){
				ImageView iv = (ImageView) view.findViewById(R.id.iv_loading);
				iv.clearAnimation();
				iv.setVisibility(View.GONE);
				TextView tv = (TextView) view.findViewById(R.id.tv_time);
				tv.setVisibility(View.VISIBLE);
			}
			waitVoiceId = null;
		}
	}

	/**
	 * Resets the named bubble to its static icon if it is on screen, and clears mCurVoiceId only
	 * when it names the same voice, so a stop for an older voice does not erase the current one.
	 */
	public void handlerAudioStop(String curVoiceId){
		System.out.println("-------handlerAudioStop()-------");
		View view = getViewById(curVoiceId);
		if (view != null ) {
			ImageView audioImageView = (ImageView) view.findViewById(R.id.iv_chatcontent);
			Drawable ad = audioImageView.getBackground();
			if(ad!=null && ad instanceof AnimationDrawable){
				if(((AnimationDrawable) ad).isRunning())
					((AnimationDrawable) ad).stop();
			}
			audioImageView.setBackgroundResource(R.drawable.answer_audio);	
		}
		if(curVoiceId != null && mCurVoiceId != null && curVoiceId.equals(mCurVoiceId))
			mCurVoiceId = null;
			
	}
	/**
	 * Maps seconds to bubble width in buckets: 60 gives the maximum, and 50–59 or anything above
	 * 60 loses 8dp, and so on down to 10–19, which loses 40dp. 3 gives minAudioW, and 4–9 add one
	 * step per second over 3, so 5 gives 219 + 2 * 31 = 281. Anything under 3 gives 0.
	 */
	private int getAudioW(int time) {
		if(time == 60)
			return maxAudioW;
		if(time >= 50)
			return (maxAudioW - Commons.dip2px(MainApplication.getInstance(), 8));
		if(time >= 40)
			return (maxAudioW - Commons.dip2px(MainApplication.getInstance(), 16));
		if(time >= 30)
			return (maxAudioW - Commons.dip2px(MainApplication.getInstance(), 24));
		if(time >= 20)
			return (maxAudioW - Commons.dip2px(MainApplication.getInstance(), 32));
		if(time >= 10)
			return (maxAudioW - Commons.dip2px(MainApplication.getInstance(), 40));
		if(time == 3)
			return minAudioW;
		if(time > 3 && time < 10)
			return minAudioW + aveAudioW*(time-3);
		else 
			return 0;
	}

	/**
	 * Opens a user's profile from any row. Playback is stopped first when the recorder reports
	 * status 2 or 3, and the id, type and cateid go to the host BaseActivity.
	 */
	public class DetailClickListener implements View.OnClickListener {
		private final UserMsb author;

		public DetailClickListener(UserMsb author)
		{
			this.author = author;
		}

		@Override
		public void onClick(View v)
		{
			if(GaussRecorder.getInstance().getStatus() == 2 || GaussRecorder.getInstance().getStatus() == 3)
				GaussRecorder.getInstance().stopPlay();
			((BaseActivity)mActivity).startUserBrowserActivity(author._id, author.type, author.cateid);
			StatUtil.onEvent(mActivity, "topic_user", "authorId", author._id);
		}
	}



	/**
	 * Rebuilds each teacher answer's chats by clearing it and appending audios, draft audios,
	 * replies, follow-ups, works and collects in that order. It then sorts with TypeAnswer's
	 * natural order and copies the last element's create_timestamp into the author's
	 * answer_last_timestamp.
	 */
	public void compareInit() {
		for(Object o:dataList){
			if(o instanceof TeacherAnswer){
				TeacherAnswer answer = (TeacherAnswer)o;
				if(answer.chats != null && answer.chats.size() > 0 )    
					answer.chats.clear();
				if(answer.audios != null)
					answer.chats.addAll(answer.audios);
				if(answer.audioCGXs != null)
					answer.chats.addAll(answer.audioCGXs);
				if(answer.replies != null)
					answer.chats.addAll(answer.replies);
				if(answer.reasks != null)
					answer.chats.addAll(answer.reasks);
				if(answer.works != null)
					answer.chats.addAll(answer.works);
				if(answer.collects != null)
					answer.chats.addAll(answer.collects);
				if(answer.chats != null && answer.chats.size() > 0 ){
					Collections.sort(answer.chats);
					answer.author.answer_last_timestamp = answer.chats.get(answer.chats.size() - 1).create_timestamp;
				}
			}
		}
	}

	public void compareAddTypeAnswer(TypeAnswer item){
	}
	
	
	/**
	 * Makes the bar and its first tab visible on each bind. A signed-in usertype 1 sees the
	 * follow-up label when they asked the question and the ask-them label otherwise; usertype 2
	 * has the first tab and its divider hidden.
	 */
	public void handlerItemBar(AQuery aq, String answerUserId){
		View itemBarLineView = (View) aq.id(R.id.item_bar_line).getView();
		LinearLayout itemBarLayout = (LinearLayout) aq.id(R.id.item_bar_layout).getView();
		itemBarLineView.setVisibility(View.VISIBLE);
		itemBarLayout.setVisibility(View.VISIBLE);
		aq.id(R.id.item_bar_tab1_layout).visible();
		aq.id(R.id.item_bar_tab1_line).visible();
		// Only null counts as signed out here, so an empty userid still goes through the user-type
		// checks.
		if(GlobalConstants.userid != null){
			if(GlobalConstants.usertype == 1){
				if(Commons.isSelf(questUserId, false))
					aq.id(R.id.item_bar_tv1).text("追问");
				else
					aq.id(R.id.item_bar_tv1).text("向他提问");
			} else if(GlobalConstants.usertype == 2) {
				aq.id(R.id.item_bar_tab1_layout).gone();
				aq.id(R.id.item_bar_tab1_line).gone();
			}
		}
	}
	
	/**
	 * Must be set before rows are clicked, because the asker checks in the item bar, the comment
	 * menu and the comment intents all read it.
	 */
	public void setQuestUserId(String userid){
		questUserId = userid;
	}

	/**
	 * Dims the whole activity window to 0.6 alpha while the popup is up, and the dismiss listener
	 * restores 1. All four menu items share one click handler and carry acceptUserid as their tag.
	 */
	private void initPopuWindow( View parent,  View.OnClickListener itemsOnClick, final String acceptUserid) {
		RelativeLayout contentView1 = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.pop_ganxie, null);
		menuWindow = new PopupWindow(contentView1, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// 0x000000 as an ARGB int has zero alpha, so the popup gets a fully transparent
		// background.
		ColorDrawable cd = new ColorDrawable(0x000000);
		menuWindow.setBackgroundDrawable(cd);

		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = 0.6f; //设置透明度  
		mActivity.getWindow().setAttributes(lp);
		menuWindow.setOutsideTouchable(true);
		menuWindow.setFocusable(true);
		// The popup is centred in the window of the parent's parent view.
		menuWindow.showAtLocation((View) parent.getParent(), Gravity.CENTER, 0, 0);

		menuWindow.update();
		menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
				lp.alpha = 1f; //透明度  
				mActivity.getWindow().setAttributes(lp); 
			}
		});

		TextView pop1Layout = (TextView)contentView1.findViewById(R.id.group_menu0_tv);
		TextView pop2Layout = (TextView)contentView1.findViewById(R.id.group_menu1_tv);
		TextView pop3Layout = (TextView)contentView1.findViewById(R.id.group_menu2_tv);
		TextView pop4Layout = (TextView)contentView1.findViewById(R.id.group_menu3_tv);

		pop1Layout.setOnClickListener(itemsOnClick);
		pop2Layout.setOnClickListener(itemsOnClick);
		pop3Layout.setOnClickListener(itemsOnClick);
		pop4Layout.setOnClickListener(itemsOnClick);

		pop1Layout.setTag(acceptUserid);
		pop2Layout.setTag(acceptUserid);
		pop3Layout.setTag(acceptUserid);
		pop4Layout.setTag(acceptUserid);


	}

	/**
	 * Builds the comment menu with the same dimming as initPopuWindow. Every item is tagged with
	 * the comment itself, so the shared handler knows which comment was tapped.
	 */
	private void initPopuWindowComment( View parent,  View.OnClickListener itemsOnClick, CommentsMsb result, boolean isShowReanswer) {
		RelativeLayout contentView1 = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.pop_comment_del, null);
		menuWindow = new PopupWindow(contentView1, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		ColorDrawable cd = new ColorDrawable(0x000000);
		menuWindow.setBackgroundDrawable(cd);

		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = 0.6f; //设置透明度  
		mActivity.getWindow().setAttributes(lp);
		menuWindow.setOutsideTouchable(true);
		menuWindow.setFocusable(true);
		menuWindow.showAtLocation((View) parent.getParent(), Gravity.CENTER, 0, 0);

		menuWindow.update();
		menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
				lp.alpha = 1f; //透明度  
				mActivity.getWindow().setAttributes(lp); 
			}
		});

		TextView pop1Layout = (TextView)contentView1.findViewById(R.id.group_menu0_tv);
		TextView pop2Layout = (TextView)contentView1.findViewById(R.id.group_menu1_tv);
		TextView pop3Layout = (TextView)contentView1.findViewById(R.id.group_menu2_tv);
		View popLineLayout = (View)contentView1.findViewById(R.id.group_menu_line_tv);

		// Without reply rights the reply item and its divider are both hidden, leaving delete and
		// the other item.
		if(!isShowReanswer){
			pop2Layout.setVisibility(View.GONE);
			popLineLayout.setVisibility(View.GONE);
		}
		pop1Layout.setOnClickListener(itemsOnClick);
		pop2Layout.setOnClickListener(itemsOnClick);
		pop3Layout.setOnClickListener(itemsOnClick);

		pop1Layout.setTag(result);
		pop2Layout.setTag(result);
		pop3Layout.setTag(result);

	}
	
	
	//删除评论
	public void delCommment(String commentId){
		System.out.println("commentId = "+commentId);
		// Removes the first loaded comment with a matching id, decrements the total even when none
		// matched, and has the activity rebuild the rows through handlingAnswerDate. The break
		// matters because removing inside a for-each and then continuing would throw
		// ConcurrentModificationException.
		if(((AnswerNewActivity)mActivity).resultAnswer.student.list != null && ((AnswerNewActivity)mActivity).resultAnswer.student.list.size() > 0){
			for(CommentsMsb item:((AnswerNewActivity)mActivity).resultAnswer.student.list){
				if(item.comment != null && item.comment._id != null && commentId.equals(item.comment._id)){
					((AnswerNewActivity)mActivity).resultAnswer.student.list.remove(item);
					break;
				}
			}
			((AnswerNewActivity)mActivity).resultAnswer.student.totalcount = ((AnswerNewActivity)mActivity).resultAnswer.student.totalcount - 1;
			((AnswerNewActivity)mActivity).handlingAnswerDate(((AnswerNewActivity)mActivity).resultAnswer);
		}
	}
	

	
}
