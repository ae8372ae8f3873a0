/*
 * Shows the first-run guide pages in a ViewPager and then leads on to MainActivity. onCreate
 * clears the stored "userphone" entry and GlobalConstants.number, then initinfo fetches the user
 * record for GlobalConstants.userid. When that record carries a mobile number, initinfo writes it
 * back to both places. The start button, or selecting a page beyond the handled positions, calls
 * startHomeActivity, which opens MainActivity and finishes the guide.
 */
package com.drabero.client.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.drabero.client.GlobalConstants;
import com.drabero.client.bean.serverRetObj.UserInfoResult;
import com.drabero.client.bean.serverRetObj.UserMsb;
import com.drabero.client.fragment.GuideFragment;
import com.drabero.client.protocol.MeiShuBabyApi;
import com.drabero.framework.protocol.BaseProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能简述: 欢迎导航界面
 */
public class GuideActivity extends FragmentActivity{
	public final static int ANIMATE_DURATION = 600;

	private ViewPager mViewPager;
	private ImageView iv_view1;
	private ImageView iv_view2;
	private ImageView iv_view3;
	private ImageView iv_view4;
	private LinearLayout ll_indicator;
	private int mLastPosition;
	private Button btn_start;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature( Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_activity);
		initViews();
		// Created before initinfo runs, because the request is executed against this AQuery.
		aq = new AQuery(this);
		SharedPreferences sharedPreferences = AQUtility.getContext().getSharedPreferences("runtime", Context.MODE_PRIVATE);
		Editor edit = sharedPreferences.edit();
		// Clears any previously saved phone, so the only number stored afterwards is one fetched
		// by initinfo below; with no userid, both stay empty.
		edit.remove("userphone");
		edit.commit();
		GlobalConstants.number = null;
		initinfo();
	}

	private void initViews(){
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		btn_start= (Button) findViewById(R.id.btn_start);
		btn_start.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startHomeActivity();
			}
		});
		GuideAdapter guideAdapter = new GuideAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(guideAdapter);
		// Selecting positions 0 to 3 sets the pager to that same page; any other position opens
		// the home screen.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					mViewPager.setCurrentItem(0);
					break;

				case 1:
					mViewPager.setCurrentItem(1);
					break;

				case 2:
					mViewPager.setCurrentItem(2);
					break;
				case 3:
					mViewPager.setCurrentItem(3);
					break;

				default:
					startHomeActivity();
					break;
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	private void startHomeActivity(){
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 如果该Activity已在栈顶,则不再创建新实例
		startActivity(intent);
		// Finishing removes the guide from the back stack, so pressing Back in MainActivity does
		// not return here.
		finish();
	}
	/**
	 * Supplies three guide pages, each a GuideFragment built once from its layout in the
	 * constructor; getItem returns those same instances, and getCount is three.
	 */
	class GuideAdapter extends FragmentStatePagerAdapter {
		List<Fragment> mFragments = new ArrayList<Fragment>();

		public GuideAdapter(FragmentManager fm) {
			super(fm);
			mFragments.add(GuideFragment.getInstance(R.layout.guide_fragment_1));
			mFragments.add(GuideFragment.getInstance(R.layout.guide_fragment_2));
			mFragments.add(GuideFragment.getInstance(R.layout.guide_fragment_3));
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}
	}
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	 }
	 private AQuery aq;
	 /**
	  * Kept as a field so the request built in initinfo stays referenced while it runs.
	  */
	 private BaseProtocol<UserInfoResult> userinfoRequest;

	 /**
	 * 获取userinfo
	 */
	 public void initinfo() {
		 // Skipped entirely when no user id is known, which leaves the phone cleared.
		 if(!TextUtils.isEmpty(GlobalConstants.userid)){
			 userinfoRequest = MeiShuBabyApi.getuserinfo(GlobalConstants.userid);
			 userinfoRequest.callback(new AjaxCallback<UserInfoResult>() {
				 // 处理成功的返回
				 public void callback(String url, UserInfoResult userInfoResult, AjaxStatus status) {
					 // A missing result, a non-zero status or an empty user list leaves the phone
					 // cleared; otherwise the first user in the list is used.
					 if (this == null || userInfoResult == null || userInfoResult.status != 0 || userInfoResult.users == null
							 || userInfoResult.users.size() <= 0) {
						 return;
					 }
					 UserMsb userMsb = userInfoResult.users.get(0);

					 if(userMsb !=null ){
						 // An empty mobile number is not stored. A non-empty one is written to the
						 // "runtime" preferences under "userphone" and to GlobalConstants.number,
						 // restoring what onCreate removed.
						 if(!TextUtils.isEmpty(userMsb.mobile)){
							 SharedPreferences sharedPreferences = AQUtility.getContext().getSharedPreferences("runtime", Context.MODE_PRIVATE);
							 Editor edit = sharedPreferences.edit();
							 edit.putString("userphone", userMsb.mobile);
							 edit.commit();
							 GlobalConstants.number=userMsb.mobile;
							 System.out.println("GlobalConstants.number="+GlobalConstants.number);
						 }
					 }
				 }
				 });
				 // Sends the request; the callback above runs when the response arrives.
				 userinfoRequest.execute(aq, -1L);
		 }
	 }
}
