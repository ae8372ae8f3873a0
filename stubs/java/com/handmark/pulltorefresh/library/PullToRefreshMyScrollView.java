// Stands in for the app's own PullToRefreshMyScrollView, kept in the pull-to-refresh library's
// package: PullToRefreshScrollView around a MyScrollView (id scrollview), which takes the child
// that the layout puts inside.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import cc.solbevio.client.R;

public class PullToRefreshMyScrollView extends PullToRefreshBase<MyScrollView> {

	public PullToRefreshMyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected MyScrollView createRefreshableView(Context context, AttributeSet attrs) {
		MyScrollView scrollView = new MyScrollView(context, attrs);
		scrollView.setId(R.id.scrollview);
		return scrollView;
	}
}
