/*
 * Backs a search result list that mixes four kinds of rows in one Object list: user entries,
 * "more" links, section title strings and post entries. getView picks a layout from the runtime
 * type of each item. It binds that layout through the single shared AQuery, which is pointed at
 * the new row with recycle before any id lookup. Callers append with addItems and must call
 * notifyDataSetChanged themselves; clearItems refreshes on its own. Like taps go to supportApi,
 * which on success stores count+1 in the application-wide supportMap and redraws so that post rows
 * show the new count.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cc.solbevio.client.R;
import cc.solbevio.client.activity.ContactsSearchActivity;
import cc.solbevio.client.activity.DynamicMoreInSearchActivity;
import cc.solbevio.client.activity.FriendSearchListActivity;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.drabero.client.GlobalConstants;
import com.drabero.client.MainApplication;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.activity.image.PageScrollNewActivity;
import com.drabero.client.activity.main.AnswerNewActivity;
import com.drabero.client.bean.serverRetObj.FirstPageMsb;
import com.drabero.client.bean.serverRetObj.ProblemTag;
import com.drabero.client.bean.serverRetObj.UserMsb;
import com.drabero.client.bean.serverRetObj.v2.SupportMsb;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.client.utils.Commons;
import com.drabero.client.utils.StatUtil;
import com.drabero.client.utils.TestProtocol;
import com.drabero.client.utils.WangLog;
import com.drabero.client.view.NoScrollGridView;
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

/************************************************************ 
 * 说明:  内容搜索列表adapter
 **********************************************************/
public class ContentSearchAdapter extends BaseAdapter {

	/**
	 * Host screen; the user, post and author click handlers cast it to BaseActivity, so those rows
	 * need a BaseActivity host.
	 */
	private Activity act;
	private String userid;
	private String words;
	private List<Object> dataList;
	/**
	 * One AQuery serves every row; each getView branch calls recycle on its row first, so the id
	 * lookups that follow resolve inside that row.
	 */
	private final AQuery aq;
	private final ImageOptions iconOptions;
	/**
	 * Only stored and returned here; getCount never reads it.
	 */
	private int total;

	public ContentSearchAdapter(Activity act,String userid){
		aq=new AQuery(act);
		this.act=act;
		this.userid=userid;
		dataList=new ArrayList<Object>();
		iconOptions = BitmapUtil.getLoadImageOptions(R.drawable.default_student_icon,true);
		iconOptions.animation = R.anim.activity_in_default;
	}
	
	/**
	 * Read at click time by "more" rows, so they forward whatever term was set last.
	 */
	public void setWords(String words) {
		this.words = words;
	}

	public void setTotal(int total) {
		this.total = total;
	}
	
	public int getTotal() {
		return total;
	}

	@Override
	public int getCount() {
		return dataList!=null?dataList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return dataList!=null?dataList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Appends without refreshing the list; the caller must call notifyDataSetChanged afterwards.
	 */
	public void addItems(List<Object> list){
		dataList.addAll(list);
	}
	
	public void clearItems(){
		dataList.clear();
		notifyDataSetChanged();
	}
	 
	/**
	 * Section titles are the String items, so they cannot be selected or clicked through the list.
	 */
	@Override
	public boolean isEnabled(int position) {
		if(dataList.get(position) instanceof String) return false;
		
		return true;
	}

	/**
	 * User, more and title rows inflate a fresh view on every call; only post rows hand
	 * convertView to aq.inflate.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Object obj=dataList.get(position);
		
		if(obj!=null&&(obj instanceof UserMsb)) {
			convertView=View.inflate(act, R.layout.friend_search_item, null);
			aq.recycle(convertView);
			final UserMsb data=(UserMsb)obj;
			if(data!=null){
				
				aq.id(R.id.tv_name).text(TextUtils.isEmpty(data.nickname)?"":data.nickname);
				// Shows "province  city" joined by two spaces, for example "A  B", and empty text
				// when local is null.
				aq.id(R.id.tv_addr).text(data.local==null?"":(data.local.province+"  "+data.local.city));
				
				if(TextUtils.isEmpty(data.icon))
					aq.id(R.id.iv_icon).image(R.drawable.default_student_icon);
				else{
					ImageLoaderMsb.getInstance().loadImage(XxmdClientImageApi.getHxImageUrlForHW(data.icon),
							aq.id(R.id.iv_icon).getImageView(), R.drawable.default_student_icon);
				}
			}
			
			// Opens the user's page from the user's id, type and cateid.
			convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					((BaseActivity)act).startUserBrowserActivity(data._id, data.type, data.cateid);
				}
				
			});
		}else if(obj!=null&&(obj instanceof ContactsSearchActivity.MoreType)) {
			convertView=View.inflate(act, R.layout.content_more_item, null);
			aq.recycle(convertView);
			final ContactsSearchActivity.MoreType data = (ContactsSearchActivity.MoreType)obj;
			if(data!=null){
				aq.id(R.id.tv_content).text(data.showText);
			}
			
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Type 0 opens the user search list, with requst_type 1 when userid is empty
					// and 0 otherwise; type 1 opens the dynamic list; any other type returns
					// without starting anything.
					if(data.type == 0) {// 用户
						intent.setClass(act,FriendSearchListActivity.class);
						if(TextUtils.isEmpty(userid))
							intent.putExtra("requst_type", 1);
						else
							intent.putExtra("requst_type", 0);
						
						intent.putExtra("words", words);
					} else if(data.type == 1) {// 动态
						intent.setClass(act,DynamicMoreInSearchActivity.class);
						intent.putExtra("words", words);
					} else
						return;
					act.startActivity(intent);
				}
			});
			
		}else if(obj!=null&&(obj instanceof String)) {
			// Title rows only show the string and get no click handler.
			convertView=View.inflate(act, R.layout.content_title, null);
			aq.recycle(convertView);
			String data=(String)obj;
			if(data!=null){
				aq.id(R.id.tv_content).text(data);
			}
		}else if(obj!=null&&(obj instanceof FirstPageMsb)) {
			// Passing convertView lets aq.inflate reuse an earlier post row instead of inflating
			// again.
			convertView=aq.inflate(convertView, R.layout.firstpage_list_item_new_now, null);
			aq.recycle(convertView);
			final FirstPageMsb data=(FirstPageMsb)obj;
			
			if(data!=null){
				 aq.id(R.id.ll_item).getView().setPadding(0, 1, 0, 0);
				
				//作者昵称
				aq.id(R.id.student_name).text(data.author!=null?data.author.nickname:"");
				
				// The city label is shown only when author, local and province are all present;
				// otherwise it is removed from layout.
				if(data.author!=null&&data.author.local!=null&&data.author.local.province!=null){
					aq.id(R.id.tv_city).text(data.author.local.province);
					aq.id(R.id.tv_city).visible();
				}else{
					aq.id(R.id.tv_city).gone();
				}
				
				// Stays null when last_modified_time is empty, and the time label then shows empty
				// text.
				String showdate = null;
				if (!TextUtils.isEmpty(data.paint.last_modified_time)) {
					showdate = Commons.getShowdate(data.paint.last_modified_time);
				}
				
				if (data.author != null){
					Commons.showIcon(data.author, aq.id(R.id.iv_v).getImageView());
				}
				
				//转发标志
				if(data.paint.isretweet){
					aq.id(R.id.tv_zhuanfa).visible();
					// Retweets get a grey card; the else branch resets the background to 0 because
					// a reused row may still carry the grey.
					aq.id(R.id.ll_all).backgroundColor(Color.parseColor("#EAEAEA"));
				}else{
					aq.id(R.id.tv_zhuanfa).visibility(View.GONE);
					aq.id(R.id.ll_all).backgroundColor(0);
				}

				aq.id(R.id.questtime).text(showdate==null?"":showdate);
				// The two ints are added before the "" is appended, so commentcount 2 and
				// answercount 3 show "5", not "23".
				aq.id(R.id.questmoney_tv).text(data.paint.commentcount+data.paint.answercount+"");
				
				aq.id(R.id.tv_viewcount).text(""+data.paint.viewcount);
				//作品大图
				aq.id(R.id.rl1).clickable(true).clicked(new View.OnClickListener(){	
					@Override
					public void onClick(View v) {
						// A retweet opens the source post through fromid; showinput asks the
						// detail screen to open with input.
						Intent intent = new Intent(act,AnswerNewActivity.class);
						if(data.paint!=null&&data.paint.isretweet){
							intent.putExtra("questid", data.paint.fromid);
						}else if(data.paint!=null){
							intent.putExtra("questid", data.paint._id);
						}
						intent.putExtra("showinput", true);
						act.startActivity(intent);
						act.overridePendingTransition(R.anim.activity_in_slide_left, R.anim.activity_out_slide_left);
					}	
		    	});
				
				//作品描述
				aq.id(R.id.questtext).clickable(true).clicked(new View.OnClickListener(){	
					@Override
					public void onClick(View v) {
						// A tap on the description passes the image list instead of showinput.
						Intent intent = new Intent(act,AnswerNewActivity.class);
						if(data.paint.isretweet){
							intent.putExtra("questid", data.paint.fromid);
						}else
							intent.putExtra("questid", data.paint._id);
						intent.putExtra("list", data.paint.imgs);
						act.startActivity(intent);
						act.overridePendingTransition(R.anim.activity_in_slide_left, R.anim.activity_out_slide_left);
					}	
		    	});
				
				//回评
				if(data.paint.replytype>1&&data.replyAuthor!=null){
					// A reply author is shown only when replytype is above 1 and replyAuthor
					// exists; otherwise both views are hidden.
					aq.id(R.id.answer_type_status_layout).visible();
					aq.id(R.id.teacher_name).visible();
					aq.id(R.id.teacher_name).text(data.replyAuthor.nickname==null?"":data.replyAuthor.nickname);
					aq.id(R.id.answer_type).text("已评论");
				}else{
					aq.id(R.id.answer_type_status_layout).gone();
					aq.id(R.id.teacher_name).gone();
				}
				
				//草稿箱
				if(GlobalConstants.usertype == 2 && GlobalConstants.userid != null && MainApplication.getInstance().cgxMap.containsKey(data.paint._id)){
					aq.id(R.id.teacher_name).visible();
					if(MainApplication.getInstance().cgxMap.get(data.paint._id)==0){
						aq.id(R.id.teacher_name).text("正在发送");
					}else{
						aq.id(R.id.teacher_name).text("草稿箱");
					}
				}
				
				
				//热度
				aq.id(R.id.firstpager_item_redu_ll).clicked(new View.OnClickListener(){
					
					@Override
					public void onClick(View v) {
						// The heat area always opens paint._id, even for a retweet.
						Intent intent = new Intent(act,AnswerNewActivity.class);
						intent.putExtra("questid", data.paint._id);
						intent.putExtra("list", data.paint.imgs);
						act.startActivity(intent);
						act.overridePendingTransition(R.anim.activity_in_slide_left, R.anim.activity_out_slide_left);
					}
				});
				
				//评论
				aq.id(R.id.firstpager_item_comment_ll).clicked(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(act,AnswerNewActivity.class);
						if(data.paint!=null&&data.paint.isretweet){
							intent.putExtra("questid", data.paint.fromid);
						}else if(data.paint!=null){
							intent.putExtra("questid", data.paint._id);
						}
						intent.putExtra("showinput", true);
						act.startActivity(intent);
						act.overridePendingTransition(R.anim.activity_in_slide_left, R.anim.activity_out_slide_left);
					}
				});
				
				//点赞
				aq.id(R.id.firstpager_item_zan_ll).clicked(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Liking needs usertype other than 0; the view's tag must be an Integer
						// holding the current count, which supportApi turns into count+1.
						if(GlobalConstants.usertype != 0){
							if(v.getTag()!=null && v.getTag() instanceof Integer){
								int tmp = (Integer) v.getTag();
								supportApi(data.paint._id, tmp);
							}
						}else{
							Toast.makeText(act, "请先登录哦", Toast.LENGTH_LONG).show();
						}
					}
				});
				//是否自己点过赞
				if(MainApplication.getInstance().supportMap.containsKey(data.paint._id)&&MainApplication.getInstance().supportMap.get(data.paint._id)>data.paint.supportcount ){
					// The locally stored count wins only when it is higher than the server's; for
					// example supportcount 3 with a stored 4 shows 4.
					aq.id(R.id.firstpager_item_zantv).text(""+String.valueOf(MainApplication.getInstance().supportMap.get(data.paint._id)));
					aq.id(R.id.firstpager_item_zan_ll).tag(""+String.valueOf(MainApplication.getInstance().supportMap.get(data.paint._id)));
					aq.id(R.id.firstpager_item_zantv).tag(""+String.valueOf(MainApplication.getInstance().supportMap.get(data.paint._id)));
					aq.id(R.id.firstpager_item_zaniv).visibility(View.VISIBLE);
				}else{
					// Otherwise the server count is kept as the tag and shown; 0 shows the word
					// "赞" instead.
					aq.id(R.id.firstpager_item_zan_ll).tag(data.paint.supportcount);
					aq.id(R.id.firstpager_item_zantv).tag(data.paint.supportcount);
					if(data.paint.supportcount>0){
						aq.id(R.id.firstpager_item_zaniv).visibility(View.VISIBLE);
						aq.id(R.id.firstpager_item_zantv).text(""+data.paint.supportcount);
					}
					else{
						aq.id(R.id.firstpager_item_zantv).text("赞");
					}
				}
				// The pressed colour and icon depend only on the post being in supportMap at all,
				// not on its count being higher.
				if(!MainApplication.getInstance().supportMap.containsKey(data.paint._id)){
					aq.id(R.id.firstpager_item_zaniv).background(R.drawable.main_zan);
					aq.id(R.id.firstpager_item_zantv).textColor(Color.parseColor("#8e8e8e"));
				}else{
					aq.id(R.id.firstpager_item_zantv).textColor(Color.parseColor("#f50090"));
					aq.id(R.id.firstpager_item_zaniv).background(R.drawable.main_zan_pressed);
				}
				
					
				
				
				int allcount=data.paint.allcount;
				// The heat total adds comments, views and likes, where likes is the local count
				// while it exceeds supportcount. Example: allcount 5, viewcount 20, supportcount 3
				// and a local count of 4 give 5 + 20 + 4 = 29.
				int all_sum = allcount+data.paint.viewcount+ (MainApplication.getInstance().supportMap.containsKey(data.paint._id)&&MainApplication.getInstance().supportMap.get(data.paint._id)>data.paint.supportcount?MainApplication.getInstance().supportMap.get(data.paint._id):data.paint.supportcount);
				
				aq.id(R.id.firstpager_item_allsum).getTextView().setText(""+all_sum);
				aq.id(R.id.firstpager_item_comments).getTextView().setText(""+data.paint.viewcount);
				
				
				
				aq.id(R.id.firstpager_item_zan_ll).clicked(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(GlobalConstants.usertype != 0){
							if(v.getTag()!=null && v.getTag() instanceof Integer){
								int tmp = (Integer) v.getTag();
								supportApi(data.paint._id, tmp);
							}
						}else{
							Toast.makeText(act, "请先登录哦", Toast.LENGTH_LONG).show();
						}
					}
				});
				
				// The count text has its own listener, which reads its own tag rather than the
				// layout's.
				aq.id(R.id.firstpager_item_zantv).getView().setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(GlobalConstants.usertype != 0){
							if(v.getTag()!=null && v.getTag() instanceof Integer){
								int tmp = (Integer) v.getTag();
								supportApi(data.paint._id, tmp);
							}
						}else{
							Toast.makeText(act, "请先登录哦", Toast.LENGTH_LONG).show();
						}
						
					}
				});
				
				// Blank text hides the description; other text goes through the host's
				// getSpannableString, and LinkMovementMethod makes its spans tappable.
				if (StringUtils.isBlank(data.paint.text)) {
					aq.id(R.id.questtext).gone();
				} else {
					aq.id(R.id.questtext).visible();
					//描述
					SpannableString checkInSpanStr = ((BaseActivity)act).getSpannableString(data.paint.text);
					aq.id(R.id.questtext).getTextView().setText(checkInSpanStr);
					aq.id(R.id.questtext).getTextView().setMovementMethod(LinkMovementMethod.getInstance());
				} 
				
				//弹出更多
				aq.id(R.id.popmore_layout).tag(position);
				aq.id(R.id.popmore_layout).clicked(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						// 检查网络连接
						if(!SystemInfoUtil.isNetworkAvailable()) {
							CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
							return;
						}
						
						final int position = (Integer) view.getTag();
						// The report entry sends a block request for the post and shows success at
						// once, without waiting for a reply; any tap in the popup dismisses it.
						menuWindow=new SelectAddPopupWindow(act,new View.OnClickListener(){
							@Override
							public void onClick(View v){
								switch(v.getId()){
								case R.id.pop_report_layout:
									String questid=data.paint._id;
									IwaaApi.block(questid, GlobalConstants.userid).execute(aq, -1);
									CommonUtil.toast(Toast.LENGTH_SHORT, "举报成功");
									break;
								}
								menuWindow.dismiss();
							}
						},false);

						// The popup drops below the popmore view, shifted 90 dp to the left.
						menuWindow.showAsDropDown(view.findViewById(R.id.popmore), Commons.dip2px(act, -90), 0);
					}
				});
				
				//作品类型标签
				if(data.paint.questype>0){
					// questype is 1-based, so this keeps questype - 1 inside the tag list.
					// Example: with 5 tags, questype 5 reads index 4 and questype 6 clears the
					// label. A questype of 0 or less clears the label.
					if(GlobalConstants.getTaglist().size()+1>data.paint.questype){
						ProblemTag problemTag=GlobalConstants.getTaglist().get(data.paint.questype-1);
						aq.id(R.id.paint_type).text(problemTag.name);
						
					}else{
						 aq.id(R.id.paint_type).text("");
					}
				}else{
					aq.id(R.id.paint_type).text("");
				}
				//作者头像
				if(data.author==null||TextUtils.isEmpty(data.author.icon))
					aq.id(R.id.student_icon).image(R.drawable.default_student_icon);		
				else{
					// Author icons load through the image loader with the default icon as
					// placeholder; a missing author or icon shows the default directly.
					ImageLoaderMsb.getInstance().loadImage(XxmdClientImageApi.getHxImageUrlForHW(data.author.icon),aq.id(R.id.student_icon).getImageView(),R.drawable.default_student_icon);
				}
				
				NoScrollGridView listView = (NoScrollGridView)aq.id(R.id.paint_gridview).getView(); 
				
				List<String> imglist = new ArrayList<String>();
				for(int i = 0; i < data.paint.imgs.size(); i++){
					imglist.add(data.paint.imgs.get(i).imgurl);
				}
				RelativeLayout rl_view  = (RelativeLayout)aq.id(R.id.relalayout_gridview).getView(); 
				
				// Integer division comes first, so a screenWidth of 1080 or 1081 both give (270 *
				// 3) = 810 px for the image area.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( ( (GlobalConstants.screenWidth / 4) *  3) ,LinearLayout.LayoutParams.WRAP_CONTENT); 
				rl_view.setLayoutParams(params);
				// A new NinePicAdapter is built on each bind from the post's image objects.
				listView.setAdapter(new NinePicAdapter(act, data.paint.imgs));
				
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
						Intent intent = new Intent();
						intent.setClass(act, PageScrollNewActivity.class);
						intent.putExtra("paintMsb", data.paint);
						intent.putExtra("position", position);
						intent.putExtra("nick_name", data.author.nickname);
						act.startActivity(intent);
					}	
				});
				//查看作者
				aq.id(R.id.student_icon).tag(position);
				aq.id(R.id.student_name).tag(position);
				aq.id(R.id.student_icon).clicked(new userDetailListener(data));
				aq.id(R.id.student_name).clicked(new userDetailListener(data));
			}
			
			// A tap anywhere else on the row opens paint._id with its image list.
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(act,AnswerNewActivity.class);
					intent.putExtra("questid", data.paint._id);
					intent.putExtra("list", data.paint.imgs);
					act.startActivity(intent);
					act.overridePendingTransition(R.anim.activity_in_slide_left, R.anim.activity_out_slide_left);
				}
			});
		} 
			
		return convertView;
	}
	
	/**
	 * Holds the most recent like request; each supportApi call replaces it.
	 */
	private BaseProtocol<SupportMsb> supportRequest;
	
	/**
	 * Leaves at once with a toast when offline; otherwise it shows a loading dialog, sends the
	 * like and handles the answer in the callback.
	 */
	public void supportApi(final String questid,final int count){
		if(!SystemInfoUtil.isNetworkAvailable()) {
			CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
			return;
		}
		weixinDialogInit("正在处理中...");
		supportRequest = IwaaApi.support(questid, "");
		supportRequest.callback(new AjaxCallback<SupportMsb>() {
			@Override
			public void callback(String url, SupportMsb object,AjaxStatus status) {
				WangLog.log(TestProtocol.class, String.valueOf(object));
				if(weixinDialog!=null){
					weixinDialog.cancel();
				}
				// The dialog is cancelled first, so a reply with a null object still closes it
				// before returning.
				if (this == null || object == null)
					return;
				// A non-zero status shows the server's msg. Status 0 stores count+1, so count 3
				// becomes 4, and the redraw then shows 4 because it is above supportcount 3.
				if (object.status != 0) {
					CommonUtil.toast(Toast.LENGTH_SHORT, "" + object.msg);
				} else {
					MainApplication.getInstance().supportMap.put(questid, count+1);
					notifyDataSetChanged();
				}
				
			}
		});
		supportRequest.execute(aq, -1);
	}
	
	/**
	 * Replaced by each weixinDialogInit call, so the callback cancels only the dialog made last.
	 */
	public WeiXinLoadingDialog weixinDialog;
	
	/**
	 * The dialog ignores taps outside it but can still be cancelled with the back key.
	 */
	public void weixinDialogInit(final String msg) {
		weixinDialog = new WeiXinLoadingDialog(act);
		weixinDialog.setShowMsg(msg);
		weixinDialog.setCanceledOnTouchOutside(false);
		weixinDialog.setCancelable(true);
		weixinDialog.show();
	}
	
	/**
	 * Keeps the post it was built for and opens that post's author; it reads data.author without a
	 * null check.
	 */
	private class userDetailListener implements View.OnClickListener {
		private FirstPageMsb data;

		public userDetailListener(FirstPageMsb data) {
			this.data = data;
		}

		@Override
		public void onClick(View v) {
	    		((BaseActivity)act).startUserBrowserActivity(data.author._id, data.author.type, data.author.cateid);
		}
	}
	
	/**
	 * 举报
	 */
	SelectAddPopupWindow menuWindow;
	/**
	 * Records the stat event before the network check, so it is counted even when offline.
	 */
	private void popupReport(int position) {
		StatUtil.onEvent(act, "2_0_topic_jubao");
		
		// 网络环境判断
		if(!SystemInfoUtil.isNetworkAvailable()) {
			CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
			return;
		}
		
		// Reads the item only when the position is inside the list and holds a post, so other row
		// types and bad positions send nothing.
		if(dataList != null && dataList.size() > 0 && dataList.size() > position && dataList.get(position) instanceof FirstPageMsb) {
			String questid=((FirstPageMsb)dataList.get(position)).paint._id;
			IwaaApi.block(questid, GlobalConstants.userid).execute(aq, -1);
			CommonUtil.toast(Toast.LENGTH_SHORT, "举报成功");
		}
	}
}
