/*
 * Supplies the pages of a tabbed ViewPager from an array of circle titles. Each page is a
 * FragmentItem, or a BaseFragmentTest for "页面6", built lazily by title and cached in mFragments by
 * position. setTitles has to run before the pager queries the adapter, since getCount and
 * getPageTitle read titles directly. Changing titles rebuilds the cache and reinserts the
 * fragments held in fields at their new positions. Because getItemPosition returns POSITION_NONE,
 * the pager re-requests every page on each notifyDataSetChanged.
 */
package com.drabero.client.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.drabero.client.GlobalConstants;
import com.drabero.client.fragment.BaseFragmentTest;
import com.drabero.client.fragment.FragmentItem;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter
 * 
 */
public class MyPagerAdapter extends FragmentStatePagerAdapter {
	public FragmentItem firstFragment;
	private FragmentItem secondFragment;
	private FragmentItem thirdFragment;
	private FragmentItem forthFragment;
	private FragmentItem fiveFragment;
	private FragmentItem animationFragemnt;
	private FragmentItem sameGradeFragemnt;
	private FragmentItem jinghuaFragemnt;
	private FragmentItem localFragemnt;
	private BaseFragmentTest sixFragment;
	private BaseFragmentTest sevenFragment;
	public String[] titles;
	/**
	 * Number of null slots padded into mFragments, so get(position) works for the first eight
	 * positions before any fragment exists.
	 */
	private int fragmentCounts = 8;

	public MyPagerAdapter(FragmentManager fm) {
		super(fm);
		for (int i = 0; i < fragmentCounts; i++) {
			// Field initializers run before this body, so mFragments is already an empty list here
			// even though it is declared further down.
			mFragments.add(null);
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Spaces are stripped, so a title "学习 圈" is shown and matched as "学习圈".
		return titles[position].replace(" ", "");
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Fragment getItem(int position) {
		// The fragment is looked up by its stripped title; createFragment then recomputes the
		// position from that title.
		String title = getTitles()[position].replace(" ", "");
		return createFragment(title);
	}
	private List<Fragment> mFragments = new ArrayList<Fragment>();

	/**
	 * The last title equal to the argument, spaces stripped, sets the position, and an unmatched
	 * title leaves it at 0. A cached fragment at that slot is reused. Otherwise set(position, ...)
	 * stores the new one in that slot.
	 */
	public Fragment createFragment(String title) {
		int position = 0;
		for (int i = 0; i < titles.length; i++) {
			if (title.equals(titles[i].replace(" ", ""))) {
				position = i;
			}
		}
		Fragment frag;
		if (mFragments.get(position) != null) {
			frag = mFragments.get(position);
		} else {
			// Only the listed titles build a fragment; any other title returns null and caches
			// nothing.
			if (title.equals("全部")) {
				firstFragment = new FragmentItem("全部");
				mFragments.set(position, firstFragment);
				frag = firstFragment;
			} else if (title.equals("学习圈")) {
				secondFragment = new FragmentItem("学习圈");
				mFragments.set(position, secondFragment);
				frag = secondFragment;

			} else if (title.equals("老师圈")) {
				thirdFragment = new FragmentItem("老师圈");
				mFragments.set(position, thirdFragment);
				frag = thirdFragment;
			} else if (title.equals("娱乐圈")) {
				forthFragment = new FragmentItem("娱乐圈");
				mFragments.set(position, forthFragment);
				frag = forthFragment;
			} else if (title.equals("朋友圈")) {
				fiveFragment = new FragmentItem("朋友圈");
				mFragments.set(position, fiveFragment);
				frag = fiveFragment;
			} else if (title.equals("年级圈")) {
				sameGradeFragemnt = new FragmentItem("年级圈");
				mFragments.set(position, sameGradeFragemnt);
				frag = sameGradeFragemnt;
			} else if (title.equals("动漫圈")) {
				animationFragemnt = new FragmentItem("动漫圈");
				mFragments.set(position, animationFragemnt);
				frag = animationFragemnt;
			} else if (title.equals("精华圈")) {
				jinghuaFragemnt = new FragmentItem("精华圈");
				mFragments.set(position, jinghuaFragemnt);
				frag = jinghuaFragemnt;
			} else if (title.equals("省份圈")) {
				localFragemnt = new FragmentItem("省份圈");
				mFragments.set(position, localFragemnt);
				frag = localFragemnt;
			} else if (title.equals("页面6")) {
				sevenFragment = new BaseFragmentTest("页面6", 6);
				mFragments.set(position, sevenFragment);
				frag = sevenFragment;
			} else {
				frag = null;
			}
		}
		return frag;
	}

	public String[] getTitles() {
		return titles;
	}

	public void setTitles(String[] titles) {
		this.titles = titles;
		// Empties the cache and pads eight nulls again, dropping extra entries left by earlier
		// inserts.
		mFragments.removeAll(mFragments);
		for (int i = 0; i < fragmentCounts; i++) {
			mFragments.add(null);
		}

		for (int i = 0; i < titles.length; i++) {
			String title = titles[i].replace(" ", "");
			if (title.equals("学习圈")) {
				// add inserts rather than replaces, shifting the padding right, so the list grows
				// by one for each matched title. For example, titles {"学习圈","老师圈"} give [second,
				// third, eight nulls]. The inserted field is null if that page was never built,
				// and it then acts as an empty slot.
				mFragments.add(i, secondFragment);
			} else if (title.equals("老师圈")) {
				mFragments.add(i, thirdFragment);
			} else if (title.equals("娱乐圈")) {
				mFragments.add(i, forthFragment);
			} else if (title.equals("精华圈")) {
				mFragments.add(i, jinghuaFragemnt);
			} else if (title.equals("年级圈")) {
				// With usertype 2 nothing is inserted at i, so that slot keeps a padding null and
				// the page is built afresh; later titles still insert at their own index. "全部" has
				// no branch here, so its page is always rebuilt.
				if (GlobalConstants.usertype != 2 ) {
					mFragments.add(i, sameGradeFragemnt);
				}
			} else if (title.equals("朋友圈")) {
				mFragments.add(i, fiveFragment);
			} else if (title.equals("动漫圈")) {
				mFragments.add(i, animationFragemnt);
			} else if (title.equals("省份圈")) {
				mFragments.add(i, localFragemnt);
			} else if (title.equals("页面6")) {
				mFragments.add(i, sevenFragment);
			}
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// Makes the ViewPager treat every page as changed, so after setTitles each position is
		// fetched again through getItem.
		return POSITION_NONE;
	}

}
