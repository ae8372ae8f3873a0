/*
 * Binds a list of FirstPageMsb question entries to list rows and handles the row actions: opening
 * the question, viewing its images, liking it, and a more-menu with report and delete. getView
 * inflates or reuses a row, points the shared AQuery at it, fills author, time, count, text,
 * answer status, like state, tag label and image grid, and attaches click listeners. Like and
 * delete requests go through DrabeRoVison2Api behind a loading dialog. On success a like count is
 * stored in the application-wide supportMap keyed by question id, or the entry is removed from
 * dataList, and notifyDataSetChanged redraws the rows. Every row bind reads supportMap, so a
 * stored like count replaces the server count when it is larger.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.drabero.client.GlobalConstants;
import com.drabero.client.MainApplication;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.activity.image.PageScrollNewActivity;
import com.drabero.client.activity.main.AnswerNewActivity;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.FirstPageMsb;
import com.drabero.client.bean.serverRetObj.ProblemTag;
import com.drabero.client.bean.serverRetObj.v2.SupportMsb;
import com.drabero.client.protocol.DrabeRoApiHTML;
import com.drabero.client.protocol.DrabeRoVison2Api;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.client.utils.Commons;
import com.drabero.client.utils.ImageUtils;
import com.drabero.client.utils.TestProtocol;
import com.drabero.client.utils.WangLog;
import com.drabero.client.view.NoScrollGridView;
import com.drabero.client.widget.SelectAddPopupWindow;
import com.drabero.client.widget.UserClickListener;
import com.drabero.client.widget.WeiXinLoadingDialog;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.BitmapUtil;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;
import com.norvelin.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TeacherAnswerAdapter extends BaseAdapter{
	/**
	 * One AQuery for the whole adapter; aq.recycle in getView retargets it at the row being bound,
	 * so every aq.id lookup afterwards resolves inside that row.
	 */
	private final AQuery aq;
	/**
	 * Created empty in the constructor and final, so the null checks below never see null.
	 */
	private final List<FirstPageMsb> dataList;

	private String userIcon;
	private String userNickname;
	private String userId;
	/**
	 * Read only by userDetailListener, where values 1 and 2 stop the user page from opening.
	 */
	private int requestType;
	private Activity mActivity;
	private final ImageOptions studentIconOptions;
	private final ImageOptions paintIconOptions;
	private BaseProtocol<BaseResult> deleteRequest;
	/**
	 * Popup from the most recent more-button click; its item listener dismisses it through this
	 * field.
	 */
	SelectAddPopupWindow menuWindow;
	/**
	 * Stored for callers; getCount does not use it.
	 */
	private int total;
	/**
	 * Replaced on every weixinDialogInit call, so request callbacks cancel whichever dialog was
	 * created last.
	 */
	public WeiXinLoadingDialog weixinDialog;
	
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
		// Out-of-range positions throw from ArrayList.get rather than returning null.
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Does not call notifyDataSetChanged; callers must do so after adding.
	 */
	public void addItems(List<FirstPageMsb> list) {
		dataList.addAll(list);
	}
	
	public void clearItems() {
		dataList.clear();
	}
	
	/**
	 * Positions at or past the end are ignored; no redraw is triggered here.
	 */
	public void delete(int position){
		if(dataList!=null&&dataList.size()>position){
			dataList.remove(position);
		}
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reuses convertView when it fits, otherwise inflates the layout; recycle must run before
		// any aq.id call so lookups hit this row and not a previous one.
		final View new_convertView = aq.inflate(convertView, R.layout.firstpage_list_item_new, parent);
		aq.recycle(new_convertView);
		final FirstPageMsb data = dataList.get(position);
		// Rows with a null entry or null author return the view unchanged, so a reused view keeps
		// whatever it showed before.
		if(data!=null&&data.author!=null){
		aq.id(R.id.student_name).text(data.author.nickname);
		
		if (TextUtils.isEmpty(data.author.icon)) {
			aq.id(R.id.student_icon).image(R.drawable.default_student_icon);
		} else {
			BitmapUtil.loadImage(aq.id(R.id.student_icon), XxmdClientImageApi.getHxImageUrlForHW(data.author.icon),studentIconOptions);
		}
		aq.id(R.id.student_icon).clicked(new UserClickListener(this.mActivity, data.author));
		aq.id(R.id.student_name).clicked(new UserClickListener(this.mActivity, data.author));
		
		// Tapping anywhere on the row opens AnswerNewActivity with the question id under the
		// "questid" extra.
		aq.id(R.id.ll_item).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(aq.getContext(),AnswerNewActivity.class);
				it.putExtra("questid", data.paint._id);
				aq.getContext().startActivity(it);
			}
		});
		
		String showTime = null;
		if (!TextUtils.isEmpty(data.paint.last_modified_time)) {
			showTime = Commons.getShowdate(data.paint.last_modified_time);
		}
		
		aq.id(R.id.student_name).text(data.author.nickname);
		aq.id(R.id.questtime).text(showTime == null ? "" : showTime);

		aq.id(R.id.questmoney_tv).text(data.paint.commentcount+data.paint.answercount+"");
		if (StringUtils.isBlank(data.paint.text)) {
			aq.id(R.id.questtext).gone();
		} else {
			aq.id(R.id.questtext).visible();
			aq.id(R.id.questtext).text(data.paint.text);
		}
		
		// The answer badge and teacher name appear only when replytype is above 1 and a
		// replyAuthor exists; both are hidden otherwise so reused rows don't keep a stale badge.
		if(data.paint.replytype>1&&data.replyAuthor!=null){
			aq.id(R.id.answer_type_status_layout).visible();
			aq.id(R.id.teacher_name).visible();
			aq.id(R.id.teacher_name).text(data.replyAuthor.nickname==null?"":data.replyAuthor.nickname);
			aq.id(R.id.answer_type).text("已回答");
		}else{
			aq.id(R.id.answer_type_status_layout).gone();
			aq.id(R.id.teacher_name).gone();
		}
		
		// Made visible first because a reused row may have hidden it when its count was 0.
		aq.id(R.id.zan_tv).visible();
		
		// The stored count wins only when strictly larger: server 4 with stored 5 shows 5; stored
		// 5 with server 5 takes the else branch. The tag set in this branch is a String, while the
		// click handler below acts only on Integer tags.
		if(MainApplication.getInstance().supportMap.containsKey(data.paint._id)&&(MainApplication.getInstance().supportMap.get(data.paint._id)>(data.paint.supportcount))){
			aq.id(R.id.zan_tv).text(""+String.valueOf(MainApplication.getInstance().supportMap.get(data.paint._id)));
			aq.id(R.id.zan_layout).tag(""+String.valueOf(MainApplication.getInstance().supportMap.get(data.paint._id)));
		}else{
			aq.id(R.id.zan_tv).text(data.paint.supportcount+"");
			aq.id(R.id.zan_layout).tag(data.paint.supportcount);
			if(data.paint.supportcount==0){
				aq.id(R.id.zan_tv).gone();
			}
		}
		
		// Icon and colour depend only on whether the id is in supportMap, not on which count is
		// shown.
		if(!MainApplication.getInstance().supportMap.containsKey(data.paint._id)){
			aq.id(R.id.zan_icon).background(R.drawable.main_zan_normal);
			aq.id(R.id.zan_tv).textColor(Color.parseColor("#8e8e8e"));
		}else{
			aq.id(R.id.zan_tv).textColor(Color.parseColor("#f50090"));
			aq.id(R.id.zan_icon).background(R.drawable.main_zan_press);
		}
		
		aq.id(R.id.zan_layout).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				// Passes the count currently on the tag; supportApi records count+1 once the
				// server accepts.
				if(v.getTag()!=null&&(v.getTag() instanceof Integer)){
					int count=(Integer)v.getTag();
					supportApi(data.paint._id,count);
				}
			}
		});
		
		// The row position is what popMoreListener reads back to find the entry.
		aq.id(R.id.popmore_layout).tag(position);
		aq.id(R.id.popmore_layout).clicked(popMoreListener);
		
		if(data.paint.questype>0){
			// questype is a 1-based index into the tag list, so it must be no larger than the list
			// size. For example, with 3 tags, questype 3 reads index 2 and questype 4 shows an
			// empty label. Values of 0 or less also show an empty label.
			if(GlobalConstants.getTaglist().size()+1>data.paint.questype){
				ProblemTag pt=GlobalConstants.getTaglist().get(data.paint.questype-1);
				aq.id(R.id.paint_type).text(pt.name);
			}else{
				aq.id(R.id.paint_type).text("");
			}
		}else{
			aq.id(R.id.paint_type).text("");
		}

		if (TextUtils.isEmpty(data.author.icon)) {
			aq.id(R.id.student_icon).image(R.drawable.default_student_icon);
		} else {
			BitmapUtil.loadImage(aq.id(R.id.student_icon), XxmdClientImageApi.getHxImageUrlForHW(data.author.icon),studentIconOptions);
		}

		
		System.out.println("data.paint.imgurl="+data.paint.imgurl);
		
		NoScrollGridView paint_gridview = (NoScrollGridView) aq.id(R.id.paint_gridview).getView();
		RelativeLayout relalayout_gridview = (RelativeLayout)aq.id(R.id.relalayout_gridview).getView();
		// Column layout by image count: one image gets one column at 2/5 screen width, four get a
		// 2x2 grid at full width, any other count gets three columns at 3/4 width. With
		// screenWidth 1080, integer division gives 1080/5*2 = 432 and 1080/4*3 = 810 pixels. imgs
		// must be non-null.
		if (data.paint.imgs.size() == 1) {
			  LinearLayout.LayoutParams linearParams =new LinearLayout.LayoutParams(GlobalConstants.screenWidth/5*2,LinearLayout.LayoutParams.WRAP_CONTENT); //创建一个LinearLayout.LayoutParams参数类,并设置它的大小 
			  relalayout_gridview.setLayoutParams(linearParams);
			  paint_gridview.setNumColumns(1);
	    } else if (data.paint.imgs.size() == 4) {
	    	relalayout_gridview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
	    	paint_gridview.setNumColumns(2);
	    } else {
	    	LinearLayout.LayoutParams linearParams =new LinearLayout.LayoutParams(GlobalConstants.screenWidth/4*3,LinearLayout.LayoutParams.WRAP_CONTENT); //创建一个LinearLayout.LayoutParams参数类,并设置它的大小 
				  relalayout_gridview.setLayoutParams(linearParams);
				  
	    	paint_gridview.setNumColumns(3);
	    }
		
		// A fresh NinePicAdapter is built on every bind, so recycled grids never show another
		// entry's images.
		paint_gridview.setAdapter(new NinePicAdapter(mActivity,data.paint.imgs));
		paint_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Intent intent=new Intent();
				Bundle bundle=new Bundle();

				intent.setClass(mActivity, PageScrollNewActivity.class);
				bundle.putInt("position", position);
				bundle.putSerializable("imgs", data.paint.imgs);
				
				intent.putExtras(bundle);
				mActivity.startActivity(intent);
			}
		
		});
		
	}
		return new_convertView;
	}
	
	
	/**
	 * Student icons fall back to default_student_icon; paintIconOptions, with img_bg and an entry
	 * animation, is used by the single-image bind helpers.
	 */
	public TeacherAnswerAdapter(Activity act) {
		aq = new AQuery(act);
		this.dataList = new ArrayList<FirstPageMsb>();
		studentIconOptions = BitmapUtil.getLoadImageOptions(R.drawable.default_student_icon, true);
		paintIconOptions = BitmapUtil.getLoadImageOptions(R.drawable.img_bg, false);
		paintIconOptions.animation = R.anim.activity_in_default;

		mActivity = act;
	}
	
	/**
	 * Expects an Integer row position in the view's tag; casting a missing tag throws.
	 */
	public View.OnClickListener userDetailListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			FirstPageMsb data = dataList.get(position);
			if(requestType!=1&&requestType!=2){
			((BaseActivity) mActivity).startUserBrowserActivity(data.author._id, data.author.type, data.author.cateid);}
		}
	};
	
	
	/**
	 * Checks the network first, then builds a new popup per click that captures the tapped row
	 * position for its item handler.
	 */
	View.OnClickListener popMoreListener=new View.OnClickListener() {
		public void onClick(View v) {
			if (!SystemInfoUtil.isNetworkAvailable()) {
				CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
				return;
			}
			
			final int position=(Integer)v.getTag();
			boolean isShowDel=false;
			menuWindow = new SelectAddPopupWindow(mActivity, new View.OnClickListener() {
				public void onClick(View v) {
					System.out.println("onClick------position="+position);

					switch (v.getId()) {
					case R.id.pop_report_layout:
						String questid="";
						// If the list shrank since the popup opened, questid stays empty and the
						// report is still sent with it.
						if(dataList!=null&&dataList.size()>0&&dataList.size()>position){
						questid=dataList.get(position).paint._id;
						}
						// AQuery requests run asynchronously, so the success toast below appears
						// before any response arrives.
						DrabeRoApiHTML.block(questid, GlobalConstants.userid).execute(aq, -1);

						CommonUtil.toast(Toast.LENGTH_SHORT, "举报成功");
						break;
					case R.id.pop_del_layout:
						deleteApi(position);
						break;
					default:
						break;
					}

					//隐藏弹出窗口
					menuWindow.dismiss();
				}
			},isShowDel);
			//显示窗口
			menuWindow.showAsDropDown(v.findViewById(R.id.popmore),Commons.dip2px(mActivity, -90),0);
		}
	};
	
	
	/**
	 * Binds a row like getView but shows the adapter-level userNickname and loads the single
	 * paint.imgurl into paint_gridview's ImageView, sized by ImageUtils.handlerImg. The parameter
	 * aq shadows the field, so unqualified aq calls use the parameter while this.aq calls need the
	 * field already recycled onto the row.
	 */
	private void handlerStudent(AQuery aq,final FirstPageMsb data,int position){
		this.aq.id(R.id.student_name).text(userNickname);
	
		String showTime = null;
		if (!TextUtils.isEmpty(data.paint.last_modified_time)) {
			showTime = Commons.getShowdate(data.paint.last_modified_time);
		}

		this.aq.id(R.id.questtime).text(showTime == null ? "" : showTime);
		
		this.aq.id(R.id.questmoney_tv).text(data.paint.commentcount+data.paint.answercount+"");
		if (StringUtils.isBlank(data.paint.text)) {
			this.aq.id(R.id.questtext).gone();
		} else {
			this.aq.id(R.id.questtext).visible();
			this.aq.id(R.id.questtext).text(data.paint.text);
		}
		
		if(data.paint.replytype>1&&data.replyAuthor!=null){
			aq.id(R.id.answer_type_status_layout).visible();
			aq.id(R.id.teacher_name).visible();
			aq.id(R.id.teacher_name).text(data.replyAuthor.nickname==null?"":data.replyAuthor.nickname);
			this.aq.id(R.id.answer_type).text("已回答");
		}else{
			aq.id(R.id.answer_type_status_layout).gone();
			aq.id(R.id.teacher_name).gone();
		}
		
		this.aq.id(R.id.zan_tv).visible();
		
		if(MainApplication.getInstance().supportMap.containsKey(data.paint._id)&&(MainApplication.getInstance().supportMap.get(data.paint._id)>(data.paint.supportcount))){
			this.aq.id(R.id.zan_tv).text(""+String.valueOf(MainApplication.getInstance().supportMap.get(data.paint._id)));
			this.aq.id(R.id.zan_layout).tag(""+String.valueOf(MainApplication.getInstance().supportMap.get(data.paint._id)));
		}else{
			this.aq.id(R.id.zan_tv).text(data.paint.supportcount+"");
			this.aq.id(R.id.zan_layout).tag(data.paint.supportcount);
			if(data.paint.supportcount==0){
				this.aq.id(R.id.zan_tv).gone();
			}
		}
		
		if(!MainApplication.getInstance().supportMap.containsKey(data.paint._id)){
			this.aq.id(R.id.zan_icon).background(R.drawable.main_zan_normal);
			this.aq.id(R.id.zan_tv).textColor(Color.parseColor("#8e8e8e"));
		}else{
			this.aq.id(R.id.zan_tv).textColor(Color.parseColor("#f50090"));
			this.aq.id(R.id.zan_icon).background(R.drawable.main_zan_press);
		}
		
		this.aq.id(R.id.zan_layout).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				if(v.getTag()!=null&&(v.getTag() instanceof Integer)){
					int count=(Integer)v.getTag();
					supportApi(data.paint._id,count);
				}
			}
		});
		
		this.aq.id(R.id.popmore_layout).tag(position);
		this.aq.id(R.id.popmore_layout).clicked(popMoreListener);
		
		// Unlike getView, the tag label is left untouched when questype is 0 or less.
		if(data.paint.questype>0){
			if(GlobalConstants.getTaglist().size()+1>data.paint.questype){
				ProblemTag pt=GlobalConstants.getTaglist().get(data.paint.questype-1);
				this.aq.id(R.id.paint_type).text(pt.name);
			}else{
				this.aq.id(R.id.paint_type).text("");
			}
		}
		
		System.out.println("UserWorksFirstPageAdapter-------userIcon="+userIcon);
		if (TextUtils.isEmpty(data.author.icon)) {
			this.aq.id(R.id.student_icon).image(R.drawable.default_student_icon);
		} else {
			BitmapUtil.loadImage(this.aq.id(R.id.student_icon), XxmdClientImageApi.getHxImageUrlForHW(data.author.icon),studentIconOptions);
		}
		
		
		System.out.println("data.paint.imgurl="+data.paint.imgurl);
		ImageUtils.handlerImg(this.aq.id(R.id.paint_gridview).getImageView(),data.paint.imgwidth,data.paint.imgheight);
		if (TextUtils.isEmpty(data.paint.imgurl)) {
			this.aq.id(R.id.paint_gridview).getImageView().setVisibility(View.GONE);
		} else {
			BitmapUtil.loadImage(this.aq.id(R.id.paint_gridview), XxmdClientImageApi.getHxImageUrlForHW(data.paint.imgurl),R.drawable.img_bg,paintIconOptions);
		}
	}
	
	
	/**
	 * Same row binding as handlerStudent but with the author's nickname; it returns after
	 * computing the time and before touching any view when the author is null, and sizes the image
	 * only when an imgurl exists.
	 */
	private void handlerTeacher(AQuery aq,final FirstPageMsb data,int position){
		String showTime = null;
		if (!TextUtils.isEmpty(data.paint.last_modified_time)) {
			showTime = Commons.getShowdate(data.paint.last_modified_time);
		}
				
		if(data.author==null)return;
		this.aq.id(R.id.student_name).text(data.author.nickname);
		this.aq.id(R.id.questtime).text(showTime == null ? "" : showTime);
		
		this.aq.id(R.id.questmoney_tv).text(data.paint.commentcount+data.paint.answercount+"");
		if (StringUtils.isBlank(data.paint.text)) {
			this.aq.id(R.id.questtext).gone();
		} else {
			this.aq.id(R.id.questtext).visible();
			this.aq.id(R.id.questtext).text(data.paint.text);
		}
		
		if(data.paint.replytype>1&&data.replyAuthor!=null){
			aq.id(R.id.answer_type_status_layout).visible();
			aq.id(R.id.teacher_name).visible();
			aq.id(R.id.teacher_name).text(data.replyAuthor.nickname==null?"":data.replyAuthor.nickname);
			this.aq.id(R.id.answer_type).text("已回答");
		}else{
			aq.id(R.id.answer_type_status_layout).gone();
			aq.id(R.id.teacher_name).gone();
		}
		
		this.aq.id(R.id.zan_tv).visible();
		
		if(MainApplication.getInstance().supportMap.containsKey(data.paint._id)&&(MainApplication.getInstance().supportMap.get(data.paint._id)>(data.paint.supportcount))){
			this.aq.id(R.id.zan_tv).text(""+String.valueOf(MainApplication.getInstance().supportMap.get(data.paint._id)));
			this.aq.id(R.id.zan_layout).tag(""+String.valueOf(MainApplication.getInstance().supportMap.get(data.paint._id)));
		}else{
			this.aq.id(R.id.zan_tv).text(data.paint.supportcount+"");
			this.aq.id(R.id.zan_layout).tag(data.paint.supportcount);
			if(data.paint.supportcount==0){
				this.aq.id(R.id.zan_tv).gone();
			}
		}
		
		if(!MainApplication.getInstance().supportMap.containsKey(data.paint._id)){
			this.aq.id(R.id.zan_icon).background(R.drawable.main_zan_normal);
			this.aq.id(R.id.zan_tv).textColor(Color.parseColor("#8e8e8e"));
		}else{
			this.aq.id(R.id.zan_tv).textColor(Color.parseColor("#f50090"));
			this.aq.id(R.id.zan_icon).background(R.drawable.main_zan_press);
		}
		
		this.aq.id(R.id.zan_layout).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				if(v.getTag()!=null&&(v.getTag() instanceof Integer)){
					int count=(Integer)v.getTag();
					supportApi(data.paint._id,count);
				}
			}
		});
		
		this.aq.id(R.id.popmore_layout).tag(position);
		this.aq.id(R.id.popmore_layout).clicked(popMoreListener);
		
		if(data.paint.questype>0){
			if(GlobalConstants.getTaglist().size()+1>data.paint.questype){
				ProblemTag pt=GlobalConstants.getTaglist().get(data.paint.questype-1);
				this.aq.id(R.id.paint_type).text(pt.name);
			}else{
				this.aq.id(R.id.paint_type).text("");
			}
		}
		
		if (TextUtils.isEmpty(data.author.icon)) {
			this.aq.id(R.id.student_icon).image(R.drawable.default_student_icon);
		} else {
			BitmapUtil.loadImage(this.aq.id(R.id.student_icon), XxmdClientImageApi.getHxImageUrlForHW(data.author.icon),studentIconOptions);
		}
		
		
		System.out.println("data.paint.imgurl="+data.paint.imgurl);
		if (TextUtils.isEmpty(data.paint.imgurl)) {
			this.aq.id(R.id.paint_gridview).getImageView().setVisibility(View.GONE);
		} else {
			ImageUtils.handlerImg(this.aq.id(R.id.paint_gridview).getImageView(),data.paint.imgwidth,data.paint.imgheight);
			BitmapUtil.loadImage(this.aq.id(R.id.paint_gridview), XxmdClientImageApi.getHxImageUrlForHW(data.paint.imgurl),R.drawable.img_bg,paintIconOptions);
		}
		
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
	 * The question id is read by position when the call starts, so the position must still be
	 * valid then; the callback locates the entry again by that id.
	 */
	public void deleteApi(final int position){
		final String questid=dataList.get(position).paint._id;
		weixinDialogInit("正在处理中...");
		deleteRequest = DrabeRoVison2Api.delete(questid);
		deleteRequest.callback(new AjaxCallback<BaseResult>() {
			@Override
			public void callback(String url, BaseResult object, AjaxStatus status) {
				WangLog.log(TestProtocol.class, String.valueOf(object));
				if(weixinDialog!=null){
					weixinDialog.cancel();
				}

				// A null result means no parsed body came back; the AjaxStatus message is shown
				// instead.
				if (object == null) {
					CommonUtil.toast(Toast.LENGTH_SHORT, "" + status.getMessage());
				} else if (this != null) {

					// Only status 0 counts as success; any other value shows the server's msg.
					if (object.status != 0) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "" + object.msg);
					} else {
						// The list may have changed while the request was running, so the entry is
						// found again by its question id rather than by index.
						for(int i=0;i<dataList.size();i++){
							FirstPageMsb m=dataList.get(i);
							if(m!=null&&m.paint!=null&&TextUtils.equals(m.paint._id,questid)){
								dataList.remove(i);
								break;
							}
						}
						notifyDataSetChanged();
						CommonUtil.toast(Toast.LENGTH_SHORT, "删除成功");
					}
				}
			}
		});
		deleteRequest.execute(aq, -1);
	}
	
	/**
	 * The dialog closes on back press but not on outside touches; each call creates a new one and
	 * overwrites weixinDialog without cancelling the earlier one.
	 */
	public void weixinDialogInit(String message){
		weixinDialog=new WeiXinLoadingDialog(mActivity);
		weixinDialog.setShowMsg(message);
		weixinDialog.setCanceledOnTouchOutside(false);
		weixinDialog.setCancelable(true);
		weixinDialog.show();
	}
	
	
	/**
	 * Holds the latest like request; each supportApi call replaces it.
	 */
	private BaseProtocol<SupportMsb> supportRequest;
	
	/**
	 * Sends the like with an empty second argument after a network check. On success the count
	 * plus one is stored, e.g. count 4 stores 5, which getView then shows because 5 is larger than
	 * the server's 4.
	 */
	public void supportApi(final String questid,final int count) {
		if (!SystemInfoUtil.isNetworkAvailable()) {
			CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
			return;
		}
		weixinDialogInit("正在处理中...");
		supportRequest = DrabeRoVison2Api.support(questid,"");
		supportRequest.callback(new AjaxCallback<SupportMsb>() {
			public void callback(String url, SupportMsb object, AjaxStatus status) {
				WangLog.log(TestProtocol.class, String.valueOf(object));
				if(weixinDialog!=null){

					weixinDialog.cancel();
				}
				if (object == null) {
					CommonUtil.toast(Toast.LENGTH_SHORT, "" + status.getMessage());
				} else if (this != null) {

					if (object.status != 0) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "" + object.msg);
					} else {
                        // The redraw re-runs getView for visible rows so the new count and pressed
                        // icon appear.
                        MainApplication.getInstance().supportMap.put(questid,count+1);
						notifyDataSetChanged();
					}
				}
			}
		});

		supportRequest.execute(aq, -1);
	}
	
	
}
