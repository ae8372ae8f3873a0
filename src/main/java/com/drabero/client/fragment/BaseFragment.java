/*
 * Abstract base for support-library fragments: it keeps the inflated root view in mView, which
 * subclasses must assign, and the host activity in mContext. Every view lookup here goes through
 * mView, so findViewById, getViewById, setCenterTitle and both initHander overloads work only
 * after a subclass has inflated its layout into mView. The initHander overloads fill a shared
 * title bar (back image, left, center and right texts, menu icon) from one parameter list. The
 * class also offers activity-launch helpers, two loading dialogs and routing of a user id to
 * TeacherActivity or StudentActivity.
 */
package com.drabero.client.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.solbevio.client.R;

import com.drabero.client.activity.main.StudentActivity;
import com.drabero.client.activity.main.TeacherActivity;
import com.drabero.client.utils.Commons;
import com.drabero.client.widget.WeiXinLoadingDialog;

public abstract class BaseFragment extends Fragment {
	/**
	 * Root view that subclasses assign in onCreateView; until then it is null, and any
	 * findViewById call throws NullPointerException.
	 */
	protected View mView;
	protected Context mContext;
	// 初始化界面
	protected abstract void initDisplay();
	/**
	 * Static, so every BaseFragment instance shares it, and the most recent call to setCenterTitle
	 * or initHander decides which TextView it holds.
	 */
	public static  TextView centerTitleView;
	public  TextView leftTitleView;
	public  TextView rightTitleView;
	public ImageView backView,iv_menu;
	public RelativeLayout l1_;
	private ProgressDialog pDialog;
	public WeiXinLoadingDialog weixinDialog;
	/**
	 * Read only when weixinDialogInit builds a dialog; the default false means the back key cannot
	 * dismiss it.
	 */
	boolean isCancelable = false;

	public void setWeixinCancelable(boolean isCancelable) {
		this.isCancelable = isCancelable;
	}

	/**
	 * Each call builds and shows a new dialog and stores it in weixinDialog, taking the current
	 * isCancelable value at that moment.
	 */
	public void weixinDialogInit(String msg) {
		weixinDialog = new WeiXinLoadingDialog(getActivity());
		weixinDialog.setShowMsg(msg);
		weixinDialog.setCanceledOnTouchOutside(false);
		weixinDialog.setCancelable(isCancelable);
		weixinDialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		// The base Fragment implementation creates no view, so subclasses override this and return
		// their own inflated layout.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// The identity check clears the static title only when it still points into this
		// fragment's view, so a title set later by another fragment survives this one's teardown.
		if (centerTitleView != null && mView != null
				&& centerTitleView == mView.findViewById(R.id.center_title_txt)) {
			centerTitleView = null;
		}
		super.onDestroyView();
	}

	protected View findViewById(int id) {
		return mView.findViewById(id);
	}

	protected void startActivity(Class<?> cls) {
		startActivity(cls, null);
	}

	/**
	 * Builds an explicit intent and launches it through the host activity, adding the bundle's
	 * extras only when a bundle is given.
	 */
	protected void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(mContext, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		mContext.startActivity(intent);
	}

	protected void startActivity(String action) {
		startActivity(action, null);
	}

	/**
	 * Builds an implicit intent from an action string, so the system resolves which activity
	 * handles it.
	 */
	protected void startActivity(String action, Bundle bundle) {
		Intent intent = new Intent();
		intent.setAction(action);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		mContext.startActivity(intent);
	}

	/**
	 * The cast is unchecked; if the view has a different type, the ClassCastException appears
	 * where the caller assigns the result.
	 */
	protected <T extends View> T getViewById(int id) {
		return (T) findViewById(id);
	}

	protected <T extends View> T getViewById(View v, int id) {
		return (T) v.findViewById(id);
	}
	 protected static final int PAGE_SIZE = 10;
	 /**
	  * Looks the view up on every call and forces it visible, even if initHander hid it because
	  * the center text was empty.
	  */
	 public void setCenterTitle(String text){
		 centerTitleView = (TextView) findViewById(R.id.center_title_txt);
		 centerTitleView.setVisibility(View.VISIBLE);
		 centerTitleView.setText(text);
	 }
	/**
	 * A null or empty text hides its view, and a color of 0 keeps the layout's own color. The back
	 * image and the l1_ container get leftListener only when the back image is shown, and no
	 * listener is attached when leftListener is null.
	 */
	public void initHander(boolean isbackShow,String leftText, int leftColor,
			View.OnClickListener leftListener, String centerText,
			int centerColor, View.OnClickListener centerListener, String rightText,
			int rightColor, View.OnClickListener rightListener) {
		// this overload does not apply rightColor to the right title
		int rightTextColor = 0;
		 centerTitleView = (TextView) findViewById(R.id.center_title_txt);
		 leftTitleView = (TextView) findViewById(R.id.left_title_txt);
		 rightTitleView = (TextView) findViewById(R.id.right_title_txt);
		 backView = (ImageView) findViewById(R.id.back_image);
		 iv_menu = (ImageView) findViewById(R.id.iv_menu);
		 l1_=(RelativeLayout) findViewById(R.id.l1_);
		 if (isbackShow){
			 backView.setVisibility(View.VISIBLE);
			 if(leftListener!=null){
			 backView.setOnClickListener(leftListener);
			 l1_.setOnClickListener(leftListener);}
		 }else{
			 backView.setVisibility(View.GONE);
		 }
		if (leftText == null || "".equals(leftText)) {
			leftTitleView.setVisibility(View.GONE);
		} else {
		    leftTitleView.setVisibility(View.VISIBLE);
			leftTitleView.setText(leftText);
			if (leftColor != 0) {
				leftTitleView.setTextColor(leftColor);
			}
			if(leftListener!=null){
			leftTitleView.setOnClickListener(leftListener);
			}
		}
		if (rightText == null || "".equals(rightText)) {
			rightTitleView.setVisibility(View.GONE);
		} else {
			rightTitleView.setVisibility(View.VISIBLE);
			// A right text of exactly "+" gets extra padding: 10 horizontally and 5 vertically,
			// both passed through Commons.dip2px.
			if (rightText.equals("+")) {
				rightTitleView.setPadding(Commons.dip2px(getActivity(), 10),
						Commons.dip2px(getActivity(), 5), Commons.dip2px(getActivity(), 10),
						Commons.dip2px(getActivity(), 5));
			}
			if (rightTextColor != 0) {
				rightTitleView.setTextColor(rightTextColor);
			}
			rightTitleView.setText(rightText);
			if(rightListener!=null){
			rightTitleView.setOnClickListener(rightListener);
			}
		}
		if (centerText == null || "".equals(centerText)) {
			centerTitleView.setVisibility(View.GONE);
		} else {
			centerTitleView.setVisibility(View.VISIBLE);
			centerTitleView.setText(centerText);
			if (centerColor != 0) {
				centerTitleView.setTextColor(centerColor);
			}
			if(centerListener!=null){
			centerTitleView.setOnClickListener(centerListener);
			}
		}
	}
	/**
	 * When isShowMenu is true, the menu icon replaces the right text entirely. Unlike the other
	 * overload, this one neither looks up nor wires the l1_ container.
	 */
	public void initHander(boolean isShowMenu,boolean isbackShow,String leftText, int leftColor,
			View.OnClickListener leftListener, String centerText,
			int centerColor, View.OnClickListener centerListener, String rightText,
			int rightColor, View.OnClickListener rightListener) {
		 centerTitleView = (TextView) findViewById(R.id.center_title_txt);
		 leftTitleView = (TextView) findViewById(R.id.left_title_txt);
		 rightTitleView = (TextView) findViewById(R.id.right_title_txt);
		 backView = (ImageView) findViewById(R.id.back_image);
		 iv_menu = (ImageView) findViewById(R.id.iv_menu);
		 
		 if (isbackShow){
			 backView.setVisibility(View.VISIBLE);
			 if(leftListener!=null){
			 backView.setOnClickListener(leftListener);
			 }
		 }else{
			 backView.setVisibility(View.GONE);
		 }
		 
		 if (leftText == null || "".equals(leftText)) {
				leftTitleView.setVisibility(View.GONE);
			} else {
			    leftTitleView.setVisibility(View.VISIBLE);
				leftTitleView.setText(leftText);
				if (leftColor != 0) {
					leftTitleView.setTextColor(leftColor);
				}
				if(leftListener!=null){
					leftTitleView.setOnClickListener(leftListener);
				}
			}
		 
		 if(isShowMenu){
			 // in menu mode rightColor is the menu icon's drawable resource
			 iv_menu.setBackgroundResource(rightColor);
			 iv_menu.setVisibility(View.VISIBLE);
			 // rightListener is attached even when it is null, which leaves the icon without a
			 // click handler.
			 iv_menu.setOnClickListener(rightListener);
			 rightTitleView.setVisibility(View.GONE);
		 }else{
			 iv_menu.setVisibility(View.GONE);
			  if (rightText == null || "".equals(rightText)) {
				  rightTitleView.setVisibility(View.GONE);
				} else {
					rightTitleView.setVisibility(View.VISIBLE);
					if (rightColor != 0) {
						rightTitleView.setTextColor(rightColor);
					}
					rightTitleView.setText(rightText);
					if(rightListener!=null){
					rightTitleView.setOnClickListener(rightListener);
					}
				}
		 }
	
		if (centerText == null || "".equals(centerText)) {
			centerTitleView.setVisibility(View.GONE);
		} else {
			centerTitleView.setVisibility(View.VISIBLE);
			centerTitleView.setText(centerText);
			if (centerColor != 0) {
				centerTitleView.setTextColor(centerColor);
			}
			if(centerListener!=null){
			centerTitleView.setOnClickListener(centerListener);
			}
		}
		
	}
	/**
	 * Reuses one ProgressDialog across calls and reapplies the drawable, message and flags each
	 * time; it is not cancelable, so the back key cannot close it.
	 */
	public void dialog_init(){
		if(pDialog==null){
			pDialog = new ProgressDialog(mContext);
		}
		pDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar2));
		pDialog.setMessage("正在提交中请稍侯");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);
		pDialog.show();
	}
	/**
	 * The target depends on otherUserType: 2 sends the cateid extra and opens TeacherActivity, 1
	 * opens StudentActivity, and any other value returns without launching anything.
	 */
	public void startUserBrowserActivity(String otherUserId, int otherUserType,int cateid)
	{
		Intent intent = new Intent();
		intent.putExtra("other_user_id", otherUserId);
		intent.putExtra("other_user_type", otherUserType);
		if (otherUserType == 2) {
			intent.putExtra("cateid",cateid);

			// Every cateid, whether 11, 12 or another value, resolves to TeacherActivity.
			switch(cateid)
			{
			case 11:
			case 12:
				intent.setClass(mContext, TeacherActivity.class);
				break;
			default:
				intent.setClass(mContext, TeacherActivity.class);
				break;
			}
		} else if (otherUserType == 1) {
			intent.setClass(mContext,StudentActivity.class);
		} else {
			return;
		}
		startActivity(intent);
	}
	
	/**
	 * Applies the same routing as startUserBrowserActivity to the caller's intent and returns it.
	 * For a type other than 1 or 2, the intent carries the extras but no target class.
	 */
	public Intent setIntent4UserBrowser(Intent intent, String otherUserId, int otherUserType,int cateid)
	{
		intent.putExtra("other_user_id", otherUserId);
		intent.putExtra("other_user_type", otherUserType);
		if (otherUserType == 2) {
			intent.putExtra("cateid",cateid);
			switch(cateid)
			{
			case 11:
			case 12:
				intent.setClass(mContext, TeacherActivity.class);
				break;
			default:
				intent.setClass(mContext, TeacherActivity.class);
				break;
			}
		} else if (otherUserType == 1) {
			intent.setClass(mContext, StudentActivity.class);
		} 
		return intent;
	}
}
