/*
 * Two-page home screen where a ViewPager and a RadioGroup mirror each other. Selecting a page
 * checks the matching radio button, and checking a button moves the pager; each side checks the
 * current state before changing the other, which prevents a loop. currentPage tracks the page on
 * screen and decides whether publishing needs a class. The search and publish buttons start other
 * activities, and publish first checks login state in GlobalConstants.
 */
package com.drabero.client.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Toast;

import cc.solbevio.client.R;
import cc.solbevio.client.activity.ContactsSearchActivity;
import cc.solbevio.client.activity.SUserLoginActivity;

import com.androidquery.AQuery;
import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.main.MainProblemTeacherActivity;
import com.drabero.client.adapter.HomePageAdapter;
import com.drabero.framework.util.CommonUtil;

public class HomePageFragment extends Fragment implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	private RadioGroup nav_rg;
	private ViewPager viewpager;
	private int currentPage = 0; // 0为页面1，1为页面2
	private AQuery aq;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_homepage, container, false);
		aq = new AQuery(view);
		initDisplay();
		return view;
	}

	private void initDisplay() {
		nav_rg = (RadioGroup) aq.id(R.id.nav_rg).getView();
		nav_rg.setOnCheckedChangeListener(this);
		// These two buttons are registered for clicks, but onClick has no case for them; page
		// changes arrive through onCheckedChanged.
		aq.id(R.id.nav_rb1).clicked(this);
		aq.id(R.id.nav_rb2).clicked(this);
		aq.id(R.id.search).clicked(this);
		aq.id(R.id.publish).clickable(true).clicked(this);

		viewpager = (ViewPager) aq.id(R.id.viewpager).getView();
		viewpager.setAdapter(new HomePageAdapter(getActivity().getSupportFragmentManager()));
		viewpager.setOnPageChangeListener(this);
		
		// This reads as "not logged in, or (schooltype is not 3 and there is no class)", because
		// && binds tighter than ||. Checking nav_rb2 fires onCheckedChanged, which moves the pager
		// to page 1; onPageSelected then sets currentPage to 1.
		if (TextUtils.isEmpty(GlobalConstants.userid) // 没有登录
				|| GlobalConstants.schooltype != 3 && TextUtils.isEmpty(GlobalConstants.classid)) {// 没有加入班级
			nav_rg.check(R.id.nav_rb2);
		} 
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Only positions 0 and 1 are handled; any other position leaves currentPage and the radio
		// group unchanged.
		switch (position) {
			case 0:
				currentPage = 0;
				nav_rg.check(R.id.nav_rb1);
				break;
			case 1:
				currentPage = 1;
				nav_rg.check(R.id.nav_rb2);
				break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.nav_rb1:
				// The guard stops a repeat: onPageSelected checks this button, which calls back
				// here, and setCurrentItem is skipped because the pager is already on that page.
				if (viewpager.getCurrentItem() != 0) {
					viewpager.setCurrentItem(0);
				}
				break;
			case R.id.nav_rb2:
				if (viewpager.getCurrentItem() != 1) {
					viewpager.setCurrentItem(1);
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.publish:
				if (!TextUtils.isEmpty(GlobalConstants.userid)) {
					// 没有加入班级就不能够发帖
					if (TextUtils.isEmpty(GlobalConstants.classid) && currentPage == 0
							&& GlobalConstants.schooltype != 3) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "请选择班级");
					} else {
						Intent intent = new Intent(getActivity(), MainProblemTeacherActivity.class);
						// Tells the publisher which page it was opened from.
						intent.putExtra("currentpage", currentPage);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.activity_in_slide_up, R.anim.activity_out_fixed);
					}
				} else {
					// 没有登录可以点击，然后跳转到登录界面
					Intent intent = new Intent(getActivity(), SUserLoginActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.activity_in_slide_up, R.anim.activity_out_fixed);
				}
				break;
			case R.id.search:
				Intent search = new Intent(getActivity(), ContactsSearchActivity.class);
				search.putExtra("jump_source", 1);
				startActivity(search);
				break;
			default:
				break;
		}

	}
}
