/*
 * Builds one TextView tab per title from the ViewPager's adapter and records each position's title
 * in GlobalConstants.titlesMap. It then follows the pager through its page listener: scroll
 * callbacks move the strip and the indicator, and page selection updates GlobalConstants.titleBar,
 * the tab colours and the title view. setViewPager must come first, because notifyDataSetChanged
 * and setShouldExpand read the pager. Style setters either restyle the tabs or only redraw,
 * depending on whether the value lives on the tab views or is painted in onDraw.
 */
package com.drabero.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabero.client.GlobalConstants;

/**
 * Row of tabs over a ViewPager, one per page title, with a line under the current tab that
 * follows the swipe. A tab tap turns to its page. The strip keeps the shared tab state:
 * GlobalConstants.titlesMap maps each tab position to its title and GlobalConstants.titleBar is the
 * position shown, which the feeds and the filter popup read. The title view given with the pager
 * shows the current tab's title, with its filter text when one was chosen (titles_Shows).
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private LinearLayout tabsContainer;
	private ViewPager pager;
	private TextView titleView;
	/**
	 * Page index and fraction of the swipe toward the next page, written by onPageScrolled and
	 * read by onDraw to place the indicator.
	 */
	private int currentPosition;
	private float currentPositionOffset;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * When true, every tab gets an equal share of the width instead of its text width plus
	 * padding; it takes effect only when the tabs are rebuilt.
	 */
	private boolean shouldExpand;
	private int indicatorColor = 0xFF45C01A;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private int selectedTextColor = 0xFF45C01A;
	private int tabTextColor = 0xFF666666;
	private int indicatorHeight;
	private int underlineHeight;
	private int tabTextSize;
	private int tabPadding;
	private int tabBackgroundResId;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill-viewport stretches the tab row to at least the strip's width, so weighted tabs fill
		// the strip.
		setFillViewport(true);
		// A ViewGroup skips onDraw unless this is cleared, and the underline, indicator and
		// dividers are all painted there.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorHeight = dp(3);
		underlineHeight = dp(1);
		tabPadding = dp(12);
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics());
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager pager, TextView titleView) {
		this.pager = pager;
		this.titleView = titleView;
		// This replaces any page listener set on the pager before.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				currentPosition = position;
				currentPositionOffset = positionOffset;
				// The strip follows the finger, and invalidate lets onDraw slide the indicator
				// toward the next tab.
				scrollToChild(position, positionOffset);
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				select(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					// Once the swipe settles, the strip is re-centred on the resting tab with no
					// leftover offset.
					scrollToChild(PagerSlidingTabStrip.this.pager.getCurrentItem(), 0f);
				}
			}
		});
		// The pager's adapter must already be set, because the tabs are built from it here.
		notifyDataSetChanged();
	}

	/**
	 * Builds the tabs again from the pager adapter's titles.
	 */
	public void notifyDataSetChanged() {
		// Both the views and the shared title map are rebuilt from scratch, so no stale titles
		// remain when the page count shrinks.
		tabsContainer.removeAllViews();
		GlobalConstants.titlesMap.clear();
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			// Each click listener captures its own final copy of the index, so a tap turns to that
			// tab's page.
			final int position = i;
			String title = pager.getAdapter().getPageTitle(i).toString();
			GlobalConstants.titlesMap.put(i, title);
			TextView tab = new TextView(getContext());
			tab.setText(title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			if (shouldExpand) {
				tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			} else {
				tab.setPadding(tabPadding, 0, tabPadding, 0);
				tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT));
			}
		}
		// The offset is reset so the indicator sits exactly under the current tab until the next
		// scroll callback.
		currentPosition = pager.getCurrentItem();
		currentPositionOffset = 0;
		select(currentPosition);
	}

	private void select(int position) {
		GlobalConstants.titleBar = position;
		updateTabStyles();
		// The title text is looked up through the title map. If titles_Shows has an entry for that
		// title, the entry replaces it; otherwise the plain title is shown.
		String title = GlobalConstants.titlesMap.get(position);
		if (titleView != null && title != null) {
			String shown = GlobalConstants.titles_Shows.get(title);
			titleView.setText(shown != null ? shown : title);
		}
	}

	private void updateTabStyles() {
		// Every child is cast to TextView, which holds because notifyDataSetChanged adds only
		// TextViews. The text size is given in pixels.
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			tab.setTextColor(i == GlobalConstants.titleBar ? selectedTextColor : tabTextColor);
			tab.setBackgroundResource(tabBackgroundResId);
		}
	}

	/**
	 * Scrolls the strip so that the tab at position, moved on by offset of its width, is centred.
	 */
	private void scrollToChild(int position, float offset) {
		View child = tabsContainer.getChildAt(position);
		if (child != null) {
			// Example: a tab with left 300 and width 100, in a strip 400 wide, at offset 0.5
			// scrolls to 300 + 50 - 150 = 200, so the tab's midpoint lands in the strip's middle.
			scrollTo(child.getLeft() + (int) (offset * child.getWidth()) - (getWidth() - child.getWidth()) / 2, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View current = tabsContainer.getChildAt(currentPosition);
		if (current == null) {
			return;
		}
		int height = getHeight();
		paint.setColor(underlineColor);
		// The faint underline runs across the whole tab row, not just the visible part, so it
		// stays under the tabs while the strip scrolls.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
		float left = current.getLeft();
		float right = current.getRight();
		View next = tabsContainer.getChildAt(currentPosition + 1);
		if (currentPositionOffset > 0 && next != null) {
			// Example: the current tab spans 0 to 100 and the next spans 100 to 250; at offset 0.4
			// the indicator spans 40 to 160.
			left += (next.getLeft() - left) * currentPositionOffset;
			right += (next.getRight() - right) * currentPositionOffset;
		}
		paint.setColor(indicatorColor);
		canvas.drawRect(left, height - indicatorHeight, right, height, paint);
		paint.setColor(dividerColor);
		// A divider is drawn after each tab but the last, over the middle half of the height.
		for (int i = 0; i < tabsContainer.getChildCount() - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), height / 4, tab.getRight(), height * 3 / 4, paint);
		}
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		// Layout params are set only when tabs are created, so the tabs are rebuilt, once a pager
		// exists, for the new mode to apply.
		if (pager != null) {
			notifyDataSetChanged();
		}
	}

	public void setDividerColor(int color) {
		dividerColor = color;
		invalidate();
	}

	public void setUnderlineHeight(int height) {
		underlineHeight = height;
		invalidate();
	}

	public void setIndicatorHeight(int height) {
		indicatorHeight = height;
		invalidate();
	}

	public void setIndicatorColor(int color) {
		indicatorColor = color;
		invalidate();
	}

	/**
	 * size in pixels.
	 */
	public void setTextSize(int size) {
		tabTextSize = size;
		updateTabStyles();
	}

	public void setSelectedTextColor(int color) {
		selectedTextColor = color;
		updateTabStyles();
	}

	/**
	 * 0 for no background.
	 */
	public void setTabBackground(int resId) {
		tabBackgroundResId = resId;
		updateTabStyles();
	}
}
