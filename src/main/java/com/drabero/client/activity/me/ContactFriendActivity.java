package com.drabero.client.activity.me;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.adapter.ContactFriendAdapter;
import com.drabero.client.bean.serverRetObj.Contact;
import com.drabero.client.bean.serverRetObj.MobileContactUserInfoResult;
import com.drabero.client.protocol.MeiShuBabyApi;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactFriendActivity extends BaseActivity implements NetNotView.GetDataListener {
	
	Context mContext = null;

	/**
	 * Column order must match the index constants below; reordering this array without them reads
	 * the wrong columns.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
		"display_name", "data1", "photo_id", "contact_id" };
	
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;

	private static final int PHONES_NUMBER_INDEX = 1;

	private static final int PHONES_PHOTO_ID_INDEX = 2;
	
	private static final int PHONES_CONTACT_ID_INDEX = 3;
	
	private ArrayList<Contact> contacts = new ArrayList<Contact>();
	
	private ArrayList<String> mContactsName = new ArrayList<String>();

	private ArrayList<String> mContactsNumber = new ArrayList<String>();
	
	private ArrayList<Bitmap> mContactsPhonto = new ArrayList<Bitmap>();
	
	private BaseProtocol<MobileContactUserInfoResult> request;

	private AQuery aq;

	private LoadingDialog loadingDialog;

	/**
	 * Replaced in onCreate by the numbers read from the device before any request is built.
	 */
	private String mobile = "13111111111,13000000000,18444444444,18222222222,18000000000,18333333333";
	
	private ArrayList<Object> contact = new ArrayList<Object>();
	
	private String title = "手机通讯录好友";

	private NetNotView netNotView;
	
	private ListView mListView;
	
	private ContactFriendAdapter mAdapter;
	
	private Map<String,Contact> contactMap = new HashMap<String,Contact>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list_activity_no_pull);
		aq = new AQuery(this);
		mContext = this;
		loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
		mListView= aq.id(R.id.mListView).getListView();
		netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
		netNotView.setGetDataListener(this);
		initHander(true, "", 0, cancelListener, title, 0, null, "", 0, null);
		loadingDialog.show();
		// Phone contacts are read before SIM contacts. A SIM entry with the same number replaces
		// the phone entry in contactMap, but both stay in the contacts list.
		getPhoneContacts();
		getSIMContacts();
		// Joins every number with commas and no trailing comma. For example, three contacts give
		// "a,b,c", and duplicate numbers are kept.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < contacts.size(); i++) {
			if (i == contacts.size() - 1) {
				sb.append(contacts.get(i).phoneNum);
			} else {
				sb.append(contacts.get(i).phoneNum + ",");
			}
		}
 		mobile = sb.toString();
		// Empty only when neither source has a contact with a number. The no-data view is shown
		// and no request is sent.
		if (TextUtils.isEmpty(mobile)) {
			loadingDialog.cancel();
		   aq.id(R.id.nodata).visibility(View.VISIBLE);
		} else {
			initData(false, false);
		}
	}

	
	
	public View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	
	private void initData(boolean useCache,boolean isRefresh) {
		request = MeiShuBabyApi.getUserList(mobile);
				request.callback(new AjaxCallback<MobileContactUserInfoResult>() {
					@Override
					public void callback(String url, MobileContactUserInfoResult object, AjaxStatus status) {
						loadingDialog.cancel();
						// Abort, a missing body or a non-zero status all fall through to the retry
						// view.
						if (this != null && object != null && object.status == 0) {
							showData(object);
						}else{
							netNotView.show();
							if (!SystemInfoUtil.isNetworkAvailable()) {
								CommonUtil.toast(Toast.LENGTH_SHORT,"无网络连接");
							}
							loadingDialog.cancel();
						}
					}
				});
		if(!isRefresh)loadingDialog.show();
		request.execute(aq, -1);
	}
	
	private void showData(MobileContactUserInfoResult result) {
		if(result == null){
			aq.id(R.id.nodata).visibility(View.VISIBLE);
			return;
		} 
		// When both lists are present and empty, no adapter is set and the screen is left as it
		// is.
		if(result.regusers != null && result.regusers.size() == 0 && result.unregusers != null && result.unregusers.size() == 0){
			return;
		}
		// The adapter receives both group sizes so it can tell which rows belong to the registered
		// and unregistered sections.
		mAdapter = new ContactFriendAdapter(ContactFriendActivity.this, contactMap,
				result.regusers == null ? 0 : result.regusers.size(),
				result.unregusers == null ? 0 : result.unregusers.size());
		mListView.setAdapter(mAdapter);
		aq.id(R.id.nodata).visibility(View.GONE);
		if(result.regusers != null && result.regusers.size() > 0 ){
			// Each group is preceded by a header string, so the list is header, registered users,
			// header, unregistered users.
			contact.add(result.regusers.size()+"位好友可添加");
			contact.addAll(result.regusers);
		}
		if(result.unregusers != null && result.unregusers.size() > 0){
			contact.add(result.unregusers.size()+"位好友可邀请");
			contact.addAll(result.unregusers);
		}
		mAdapter.addItems(contact);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onGetData() {
		// A retry resends the same number list built in onCreate.
		initData(false,false);
	}
	
	private void getPhoneContacts() {
		ContentResolver resolver = mContext.getContentResolver();

		// 获取手机联系人
		Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,PHONES_PROJECTION, null,null,null);

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {

				//得到手机号码
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				//当手机号码为空的或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;

				//得到联系人名称
				String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

				//得到联系人ID
				Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);

				Contact contact = new Contact();
				contact.contactId = contactid;
				contact.desplayName = contactName;
				contact.phoneNum = phoneNumber;
				// Keyed by the raw number string, so a later contact with the same number replaces
				// the earlier one.
				contactMap.put(phoneNumber, contact);
				contacts.add(contact);
			}

			phoneCursor.close();
		}
	}
	
	private void getSIMContacts() {
		ContentResolver resolver = mContext.getContentResolver();
		// 获取Sims卡联系人
		Uri uri = Uri.parse("content://icc/adn");
		Cursor phoneCursor = resolver.query(uri, null, null, null, null);

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {

				//得到手机号码
				String phoneNumber = phoneCursor.getString(phoneCursor
						.getColumnIndex("number"));
				//当手机号码为空的或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;

				//得到联系人名称
				String contactName = phoneCursor.getString(phoneCursor
						.getColumnIndex("name"));

				Contact contact = new Contact();
				contact.desplayName = contactName;
				contact.phoneNum = phoneNumber;
				contactMap.put(phoneNumber, contact);
				contacts.add(contact);
			}

			phoneCursor.close();
		}
	}

}
