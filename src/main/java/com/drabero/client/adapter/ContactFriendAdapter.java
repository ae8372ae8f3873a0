/*
 * Builds the rows of a contact list that mixes section headers, registered friends and phone
 * contacts who have not registered. The rows are stored in one list in a fixed order: header,
 * friend rows, and then a second header with unregistered contacts when both groups exist. getView
 * uses friendCount and unregfriendCount to decide a row's kind from its position alone. Friend
 * rows have a button that sends a follow or unfollow request. When the request succeeds, the
 * callback changes the stored relation code and redraws the list. Tapping an unregistered contact
 * opens an SMS invitation to that number.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.drabero.client.GlobalConstants;
import com.drabero.client.MainApplication;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.Contact;
import com.drabero.client.bean.serverRetObj.UserMsb;
import com.drabero.client.protocol.DrabeRoApi;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.client.widget.SelectAddPopupWindow;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.BitmapUtil;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;
import com.drabero.imageutils.ImageLoaderMsb;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactFriendAdapter extends BaseAdapter{

	private final AQuery aq;
	private Activity act;
	/**
	 * Holds String entries for headers and UserMsb entries for people; getView casts by position,
	 * so the order must match friendCount and unregfriendCount.
	 */
	private List<Object> dataList;
	/**
	 * Keyed by mobile number; gives the display name shown for an unregistered contact.
	 */
	private Map<String, Contact> contactMap;
	/**
	 * Friend rows occupy positions 1 to friendCount; it also places the second header at
	 * friendCount + 1.
	 */
	private int friendCount;
	private int unregfriendCount;
	private int total;
	private final ImageOptions iconOptions;
	/**
	 * Shared by every row and replaced on each button tap, so it refers to the latest request
	 * only.
	 */
	private BaseProtocol<BaseResult> baseRequest;
	private String words;
	SelectAddPopupWindow menuWindow;
	
	public ContactFriendAdapter(Activity act, Map<String, Contact> contactMap, int friendCount,int unregfriendCount){
		aq = new AQuery(act);
		this.act = act;
		this.contactMap = contactMap;
		this.friendCount = friendCount;
		this.unregfriendCount = unregfriendCount;
		dataList = new ArrayList<Object>();
		iconOptions = BitmapUtil.getLoadImageOptions(R.drawable.default_student_icon, true);
		iconOptions.animation = R.anim.activity_in_default;
	}
	
	public void setWords(String words){
		this.words = words;
	}
	
	public void setTotal(int total){
		this.total = total;
	}
	
	public int getTotal(){
		return total;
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
	 * Does not call notifyDataSetChanged, so the list redraws only when that is called afterwards;
	 * clearItems does call it itself.
	 */
	public void addItems(List<Object> list) {
		dataList.addAll(list);
	}
	
	public void clearItems(){
		dataList.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * String entries are headers, so they are not clickable; every other entry is.
	 */
	@Override
	public boolean isEnabled(int position) {
		if (dataList.get(position) instanceof String) {
			return false;
		}else {
			return true;
		}
    }
	
	@Override
	public View getView(final int position, View convertView,	ViewGroup parent) {
		View view;
		// With friendCount 3 and unregfriendCount 2: position 0 is a header, 1 to 3 are friends, 4
		// is the second header and 5 to 6 are unregistered contacts. With friendCount 0, only
		// position 0 is a header and every later position is an unregistered contact.
		final Object obj = dataList.get(position);
		//标题行：第一行，以及有未注册联系人时好友列表之后的那一行
		if(position == 0 || (unregfriendCount > 0 && friendCount != 0 && position == friendCount + 1)){
			//添加标题头
			view = View.inflate(act, R.layout.content_title, null);
			// A fresh view is inflated on every call and convertView is ignored; recycle points aq
			// at this view so the id() lookups below stay inside this row.
			aq.recycle(view);
			aq.id(R.id.tv_content).text(obj.toString());
		}else if(position > 0 && position < (friendCount + 1) && obj != null){
			//添加好友列表
			view = View.inflate(act, R.layout.attention_item, null);
			aq.recycle(view);
			final UserMsb data = (UserMsb)obj;
			if(data !=null){
				aq.id(R.id.tv_name).text(data.nickname == null ? "" : data.nickname);
				
				// Type 1 is labelled as a student. Type 2 is split by cateid 0, 11 and 12. Any
				// other combination leaves the layout's own text in place.
				if(data.type ==1){
					aq.id(R.id.tv_role).text("学生");
				}else if(data.type == 2){
					if(data.cateid == 0){
						aq.id(R.id.tv_role).text("老师");
					}else if(data.cateid == 11){
						aq.id(R.id.tv_role).text("画室");
					}else if(data.cateid == 12){
						aq.id(R.id.tv_role).text("出版社");
					}
				}
				
				aq.id(R.id.tv_addr).text(data.local == null ? "" : (data.local.province+ "  " +data.local.city));
				
				// Codes 3 and 5 both show the follow label, and code 4 hides the button. Only
				// codes 1, 2, 3 and 5 react to a tap.
				if(data.rltype == 1){
					aq.id(R.id.tv_cancel).text("好友");
				}else if(data.rltype == 2){
					aq.id(R.id.tv_cancel).text("已关注");
				}else if(data.rltype == 3){
					aq.id(R.id.tv_cancel).text("+关注");
				}else if(data.rltype == 4){
					aq.id(R.id.tv_cancel).visibility(View.GONE);
				}else if(data.rltype == 5){
					aq.id(R.id.tv_cancel).text("+关注");
				}

				// The row position is stored on the button and read back in onClick. The callbacks
				// then use it to find the entry to update.
				aq.id(R.id.tv_cancel).tag(position);
				aq.id(R.id.tv_cancel).clicked(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!SystemInfoUtil.isNetworkAvailable()){
							CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
						}else {
							int position = (Integer) v.getTag();
							// A successful follow changes code 3 to 1 and code 5 to 2.
							if(data.rltype == 3 || data.rltype == 5){
								//关注
								baseRequest = DrabeRoApi.getFollowTest(data._id);
								baseRequest.callback(new AjaxCallback<BaseResult>() {
		
									public void callback(String url, BaseResult object, AjaxStatus status) {
										if(this == null){
											return;
										}
										// A null result or any non-zero status counts as failure;
										// the server's msg is added to the toast when present.
										if(object == null || object.status != 0){
											CommonUtil.toast(Toast.LENGTH_SHORT, "关注失败 " + (object == null ? "" : object.msg));
										}else{
											System.out.println("---aq.id(R.id.tv_cancel).getTag()--" + aq.id(R.id.tv_cancel).getTag());
											if(data.rltype == 3){
												// The list may have been cleared or replaced while
												// the request was in flight, so size and type are
												// checked before the entry is written.
												if(dataList != null && dataList.size() > 0 && dataList.size() > position && dataList.get(position) != null && dataList.get(position) instanceof UserMsb){
													((UserMsb)dataList.get(position)).rltype = 1;
												}
											}else if(data.rltype == 5){
												if(dataList != null && dataList.size() > 0 && dataList.size() > position && dataList.get(position) != null && dataList.get(position) instanceof UserMsb){
													((UserMsb)dataList.get(position)).rltype = 2;
												}
											}
											// Redrawing rebuilds the row from the updated code, so
											// the button label changes without a new request.
											notifyDataSetChanged();
										}
									}
		
								});
								baseRequest.execute(aq, -1);
							}else if(data.rltype == 1 ||data.rltype == 2){
								//取消关注
								baseRequest = DrabeRoApi.getUnFollowTest(data._id);
								baseRequest.callback(new AjaxCallback<BaseResult>() {
		
									public void callback(String url, BaseResult object, AjaxStatus status) {
										super.callback(url, object, status);
										if(this == null){
											return;
										}
										if(object == null || object.status != 0){
											CommonUtil.toast(Toast.LENGTH_SHORT, "取消关注失败 " + (object == null ? "" : object.msg));
										}else{
											System.out.println("---aq.id(R.id.tv_cancel).getTag()--" + aq.id(R.id.tv_cancel).getTag());
											// A successful unfollow reverses the follow changes:
											// code 1 becomes 3 and code 2 becomes 5.
											if(data.rltype == 1){
												//取消好友
												if(dataList != null && dataList.size() > 0 && dataList.size() > position && dataList.get(position) != null && dataList.get(position) instanceof UserMsb){
													((UserMsb)dataList.get(position)).rltype = 3;
												}
											}else if(data.rltype == 2){
												//取消关注
												if(dataList != null && dataList.size() > 0 && dataList.size() > position && dataList.get(position) != null && dataList.get(position) instanceof UserMsb){
													((UserMsb)dataList.get(position)).rltype = 5;
												}
											}
											notifyDataSetChanged();
										}
									}
		
								});
								baseRequest.execute(aq, -1);
							}
						}
					}
				});
				
				//设置头像
				if(TextUtils.isEmpty(data.icon)){
					aq.id(R.id.iv_icon).image(R.drawable.default_student_icon);
				}else{
					// A non-empty icon name is turned into a URL and loaded asynchronously, with
					// the default icon as a placeholder.
					ImageLoaderMsb.getInstance().loadImage(XxmdClientImageApi.getHxImageUrlForHW(data.icon),
							aq.id(R.id.iv_icon).getImageView(), R.drawable.default_student_icon);
				}
			}
			
			// Opens the profile screen of the host activity, which must be a BaseActivity.
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((BaseActivity)act).startUserBrowserActivity(data._id,data.type,data.cateid);
				}
			});
		}else{
			//添加未注册联系人
			view = View.inflate(act, R.layout.contact_friend_unreg_item, null);
			aq.recycle(view);
			
			final UserMsb user = (UserMsb)obj;
			if(user !=null){
				// Uses the name stored in contactMap for this number, and an empty string if the
				// number is not in the map.
				aq.id(R.id.tv_unreg_name).text(contactMap.get(user.mobile) == null ? "" : contactMap.get(user.mobile).desplayName);
				aq.id(R.id.tv_mobile).text(user.mobile == null ? "" : user.mobile);
			}

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The smsto URI selects the recipient. The sms_body extra prefills an
					// invitation that includes the current user's id and nickname.
					Uri uri = Uri.parse("smsto:" + user.mobile);
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					intent.putExtra("sms_body", "我在画画乐，画画乐ID号："+MainApplication.getInstance().id+"，昵称："+GlobalConstants.nickname+"，美术生必备神器，推荐你一定要来玩玩！下载：http://www.app.example");
					act.startActivity(intent);
				}

			});
		}

		return view;
	}

}
