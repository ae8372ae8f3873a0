// Stands in for Android-PullToRefresh (com.handmark.pulltorefresh.library.PullToRefreshBase), which
// is not served as a jar: a small working replacement with only what the app calls. The view holds
// the pull layout (a line shown while refreshing) and the real view it wraps. It has no drag
// gestures: setRefreshing() refreshes as the code does, and a run pulls with pullDown()/pullUp().
// It reads no layout attributes; the mode starts as BOTH.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public enum State {
		RESET, REFRESHING, MANUAL_REFRESHING
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final TextView mHeaderLayout;
	final FrameLayout mRefreshableViewWrapper;
	private final T mRefreshableView;
	private Mode mMode = Mode.BOTH;
	private State mState = State.RESET;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		mHeaderLayout = new TextView(context);
		mHeaderLayout.setText("正在载入...");
		mHeaderLayout.setGravity(Gravity.CENTER);
		mHeaderLayout.setPadding(0, padding, 0, padding);
		mHeaderLayout.setVisibility(GONE);
		mRefreshableView = createRefreshableView(context, attrs);
		// The list view takes the pull layout as its header row; the others show it above.
		if (mHeaderLayout.getParent() == null) {
			super.addView(mHeaderLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		super.addView(mRefreshableViewWrapper, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	/** Makes the wrapped view; called from the constructor. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	final View getHeaderLayout() {
		return mHeaderLayout;
	}

	/** Views that a layout puts inside go into the wrapped view, as in the library. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final State getState() {
		return mState;
	}

	public final boolean isRefreshing() {
		return mState != State.RESET;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/**
	 * Refreshes as the code asks (state MANUAL_REFRESHING). The listener is called afterwards on
	 * the main thread, where the library calls it when its scroll ends: pull-up when the mode is
	 * PULL_FROM_END, else pull-down. A refresh completed before then calls no listener, as the
	 * library's completion stops that scroll.
	 */
	public final void setRefreshing() {
		if (isRefreshing()) {
			return;
		}
		mState = State.MANUAL_REFRESHING;
		mHeaderLayout.setVisibility(VISIBLE);
		post(new Runnable() {
			@Override
			public void run() {
				if (mState == State.MANUAL_REFRESHING) {
					callRefreshListener(mMode == Mode.PULL_FROM_END);
				}
			}
		});
	}

	/** What a user's pull from the top does, when the mode allows it. */
	public final void pullDown() {
		if (!isRefreshing() && (mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH)) {
			mState = State.REFRESHING;
			mHeaderLayout.setVisibility(VISIBLE);
			callRefreshListener(false);
		}
	}

	/** What a user's pull from the end (for the next page) does, when the mode allows it. */
	public final void pullUp() {
		if (!isRefreshing() && (mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH)) {
			mState = State.REFRESHING;
			callRefreshListener(true);
		}
	}

	public final void onRefreshComplete() {
		mState = State.RESET;
		mHeaderLayout.setVisibility(GONE);
	}

	private void callRefreshListener(boolean fromEnd) {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null && mMode != Mode.DISABLED) {
			if (fromEnd) {
				mOnRefreshListener2.onPullUpToRefresh(this);
			} else {
				mOnRefreshListener2.onPullDownToRefresh(this);
			}
		}
	}
}
