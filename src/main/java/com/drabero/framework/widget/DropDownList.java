/*
 * Shows the current choice in a TextView inside this FrameLayout, and on click opens a PopupWindow
 * holding a ListView anchored below the widget. Picking an item dismisses the popup, records its
 * index and toString text, updates the TextView and the list's checked item, then forwards the
 * event to the item listener. The text and list views come from layout resources named in XML
 * attributes; the list can also be found among this widget's own children and moved into the
 * popup. An index of -1 with null text means no selection.
 */
package com.drabero.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drabero.framework.R;

public class DropDownList extends FrameLayout implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView mTextView;
	private ListView mListView;
	/**
	 * Stays hidden until a click, and stays reachable through getContentView once content is set.
	 */
	private PopupWindow mDropDownList;
	private ListAdapter mListAdapter;
	private View.OnClickListener mOnClickListener;
	private AdapterView.OnItemClickListener mOnItemClickListener;

	private int mDropDownWidth = LayoutParams.WRAP_CONTENT;
	private int mDropDownHeight = LayoutParams.WRAP_CONTENT;

	private String mSelectionText = null;
	/**
	 * -1 means nothing is selected yet.
	 */
	private int mSelectionIndex = -1;

	public DropDownList(Context context) {
		this(context, null);
	}

	public DropDownList(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DropDownList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Being focusable lets the popup take key events, and outside-touchable lets taps beyond
		// it reach the dismiss handling.
		mDropDownList = new PopupWindow(context, attrs, defStyle);
		mDropDownList.setFocusable(true);
		mDropDownList.setOutsideTouchable(true);
		mDropDownList.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

		// The super call is needed because this class overrides setOnClickListener to only store
		// the caller's listener, so the internal handler that opens the popup cannot be replaced.
		super.setOnClickListener(this);

		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.DropDownList);

		setTextViewResource(
				ta.getResourceId(R.styleable.DropDownList_textLayout, -1),
				ta.getResourceId(R.styleable.DropDownList_textId, -1));
		setListViewResource(
				ta.getResourceId(R.styleable.DropDownList_listLayout, -1),
				ta.getResourceId(R.styleable.DropDownList_listId, -1));
		mDropDownWidth = ta.getLayoutDimension(
				R.styleable.DropDownList_dropDownWidth, mDropDownWidth);
		mDropDownHeight = ta.getLayoutDimension(
				R.styleable.DropDownList_dropDownHeight, mDropDownHeight);

		ta.recycle();
	}

	public TextView getTextView() {
		return mTextView;
	}

	public ListView getListView() {
		return mListView;
	}

	public void setListAdapter(ListAdapter adapter) {
		mListAdapter = adapter;

		if (mListView != null)
			mListView.setAdapter(adapter);
	}
	
	public ListAdapter getListAdapter() {
		return mListAdapter;
	}

	/**
	 * A wrong view type becomes an IllegalStateException, and an ID that is not found leaves the
	 * field null.
	 */
	public void setTextViewResId(int textResId) {
		try {
			mTextView = (TextView) findViewById(textResId);
		} catch (ClassCastException e) {
			Log.e("DropDownList", "You must supply a resource ID for a TextView");
			throw new IllegalStateException(
					"DropDownList requires the resource ID to be a TextView", e);
		}
	}

	public void setTextViewResource(int textLayout, int textResId) {
		// The layout is inflated directly into this widget, so its views become children that
		// findViewById can reach.
		if (textLayout > 0) {
			LayoutInflater.from(getContext()).inflate(textLayout, this);
			this.requestLayout();
			this.invalidate();
		}

		setTextViewResId(textResId);
	}

	/**
	 * With no popup content yet, the list is searched among this widget's children and moved into
	 * the popup; otherwise it is searched inside the existing content. In both cases the adapter
	 * and click handler are then attached again.
	 */
	public void setListViewResId(int listResId) {
		try {
			View view = mDropDownList.getContentView();
			if (view == null) {
				mListView = (ListView) findViewById(listResId);
				if (mListView != null) {
					mDropDownList.setContentView(new PopupContainer(mListView));
				}
			} else {
				mListView = (ListView) view.findViewById(listResId);
				
			}
		} catch (ClassCastException e) {
			Log.e("DropDownList", "You must supply a resource ID for a ListView");
			throw new IllegalStateException(
					"DropDownList requires the resource ID to be a ListView", e);
		}

		if (mListView != null) {
			mListView.setAdapter(mListAdapter);
			mListView.setOnItemClickListener(this);
		}
	}

	/**
	 * Here listLayout is looked up as a view ID among this widget's children, not inflated.
	 */
	public void setListViewResId(int listLayout, int listResId) {
		if (listLayout > 0) {
			View layout = findViewById(listLayout);
			if (layout != null) {
				mDropDownList.setContentView(new PopupContainer(layout));
			}
		}

		setListViewResId(listResId);
	}

	public void setListViewResource(int listLayout, int listResId) {
		if (listLayout > 0) {
			// inflate layout
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// Inflated without a parent, the view gets its layout params from the PopupContainer
			// that wraps it.
			View view = inflater.inflate(listLayout, null);

			if (view != null) {
				mDropDownList.setContentView(new PopupContainer(view));
			}
		}
		setListViewResId(listResId);
	}

	public String getSelectionText() {
		return mSelectionText;
	}

	public int getSelectionIndex() {
		return mSelectionIndex;
	}

	/**
	 * The search compares each item's toString with the text, and the first match wins. Null text
	 * or no match clears the selection. Without both list and adapter the call does nothing.
	 */
	public void setSelectionText(String text) {
		if (mListView != null && mListAdapter != null) {
			int i;
			for (i = 0; text != null && i < mListAdapter.getCount(); i++) {
				Object o = mListAdapter.getItem(i);
				if (o != null && text.equals(o.toString())) {
					// Found text
					setSelectionData(i, text);
					return;
				}
			}

			// Not found
			setSelectionData(-1, null);
			return;
		}
	}

	public void setSelectionIndex(int index) {
		if (mListView != null && mListAdapter != null) {
			// An index outside 0..count-1 clears the selection instead of throwing.
			if (index < 0 || index >= mListAdapter.getCount()) {
				// Invalid index
				setSelectionData(-1, null);
			} else {
				setSelectionData(index, mListAdapter.getItem(index).toString());
			}
		}
	}

	/**
	 * The stored state and the views are updated together, and a null text clears the TextView.
	 */
	private void setSelectionData(int index, String text) {
		mSelectionIndex = index;
		mSelectionText = text;

		if (mTextView != null)
			mTextView.setText(text);

		if (mListView != null) {
			// Set item checked
			mListView.requestFocusFromTouch();
			mListView.setSelection(index);
			mListView.setItemChecked(index, true);
		}
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// This listener is called only after the popup opens, and it receives the TextView rather
		// than this widget.
		mOnClickListener = l;
	}

	@Override
	public void onClick(View v) {
		// Clicks while the popup is already showing, or before a list exists, are ignored.
		if (mListView != null && !mDropDownList.isShowing()) {
			showDropDownList();
		}
	}

	/**
	 * A mode of 0 tells setWindowLayoutMode to use the explicit size from setWidth or setHeight.
	 * For WRAP_CONTENT width the popup matches this view's inner width, so a 300-pixel view with
	 * 10 pixels of padding on each side opens a 280-pixel popup.
	 */
	private void showDropDownList() {
		
		// Width
		int widthMode = 0;
		int heightMode = 0;
		if (mDropDownWidth == LayoutParams.FILL_PARENT) {
			widthMode = LayoutParams.FILL_PARENT;
		} else if (mDropDownWidth == LayoutParams.WRAP_CONTENT) {
			mDropDownList.setWidth(getWidth() - getPaddingLeft()
					- getPaddingRight());
		} else {
			mDropDownList.setWidth(mDropDownWidth);
		}

		// Height
		if (mDropDownHeight == LayoutParams.FILL_PARENT) {
			heightMode = LayoutParams.FILL_PARENT;
		} else if (mDropDownHeight == LayoutParams.WRAP_CONTENT) {
			heightMode = LayoutParams.WRAP_CONTENT;
		} else {
			mDropDownList.setHeight(mDropDownHeight);
		}

		mDropDownList.setWindowLayoutMode(widthMode, heightMode);
		mDropDownList.showAsDropDown(this);
		
		if (mOnClickListener != null) {
			mOnClickListener.onClick(mTextView);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The popup always closes, but picking the already selected position fires no update or
		// callback.
		mDropDownList.dismiss();		
		
		if (mSelectionIndex != position) {
			Object item = null;

			if (mListAdapter != null) {
				item = mListAdapter.getItem(position);
			}

			setSelectionData(position, item != null ? item.toString() : null);
			
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(parent, view, position, id);
			}
		}
	}
	
	/**
	 * Hosts the popup content at full size and closes the popup on a touch-down outside its bounds
	 * or on an outside event.
	 */
	private class PopupContainer extends FrameLayout {
		public PopupContainer(View view) {
			super(view.getContext());
			addContentView(view);
		}

		private void addContentView(View view) {
			// Should remove view from its parent
			ViewParent parent = view.getParent();
			// A view can have only one parent, so it is detached before it is added here.
			if (parent != null && parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(view);
			}

			this.addView(view, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			
			int x = (int) event.getX();
			int y = (int) event.getY();

			if ((event.getAction() == MotionEvent.ACTION_DOWN)
					&& ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight()))) {
				mDropDownList.dismiss();
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				mDropDownList.dismiss();
				return true;
			}
			
			return super.onTouchEvent(event);
		}
	}
}
