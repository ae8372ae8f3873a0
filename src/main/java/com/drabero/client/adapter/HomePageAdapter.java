package com.drabero.client.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cc.solbevio.client.fragment.SMyClassFragment;
import cc.solbevio.client.fragment.SSquareFragment;

/**
 * The two pages of the home screen: page 0 is the class circle (班级圈), page 1 the square (广场).
 */
public class HomePageAdapter extends FragmentPagerAdapter {

	public HomePageAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			return new SMyClassFragment();
		}
		return new SSquareFragment();
	}

	@Override
	public int getCount() {
		return 2;
	}
}
