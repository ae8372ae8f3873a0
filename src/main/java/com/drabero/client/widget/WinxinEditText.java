/*
 * Extends EditText with an emoticon icon drawn as its right compound drawable. On ACTION_UP, a
 * touch within 60 pixels of the right edge of the view's visible screen rectangle asks
 * BiaoqingListener.biaoqingClick, and its result picks the selected or normal icon; a touch
 * elsewhere calls canleBiaoqing and restores the normal icon. A listener must be set before any
 * touch, because it is called without a null check.
 */
package com.drabero.client.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import cc.solbevio.client.R;

public class WinxinEditText extends EditText {
	private static final String TAG = "EditTextWithDel";
	private Drawable imgAble;
	private Drawable imgSelectAble;
	private Context mContext;
	private boolean hasFoucs;
	public Activity mActivity;
	
	//表情被选中
	private BiaoqingListener biaoqingListener;
	public void setBiaoqingListener(
			BiaoqingListener biaoqingListener) {
		this.biaoqingListener = biaoqingListener;
	}

	public interface BiaoqingListener{
		public boolean biaoqingClick();
		public void canleBiaoqing();
	}

	public WinxinEditText(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public WinxinEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public WinxinEditText(Context context, AttributeSet attrs) {

		super(context, attrs);
		mContext = context;
		init();
	}

	public void setActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}
	
	/**
	 * Both icons are loaded once from resources, and the normal one is shown at the start.
	 */
	private void init() {
	
			imgAble = mContext.getResources()
					.getDrawable(R.drawable.chatting_biaoqin);
			imgSelectAble = mContext.getResources()
			.getDrawable(R.drawable.chatting_biaoqin_select);
		setCompoundDrawablesWithIntrinsicBounds(null, null,
				imgAble, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if (imgAble != null && event.getAction() == MotionEvent.ACTION_UP) {
				// Raw screen coordinates are used so they can be matched against the global
				// visible rectangle.
				int eventX = (int) event.getRawX();
				int eventY = (int) event.getRawY();
				Rect rect = new Rect();
				getGlobalVisibleRect(rect);
				// 右侧60像素为表情图标的点击区域
				rect.left = rect.right - 60;
				// Only the x coordinate is tested; for example, a right edge of 700 accepts 641 to
				// 699.
				if (eventX > rect.left && eventX < rect.right) {
					// The up event is turned into a cancel before super handles it, so the icon
					// tap does not count as a normal press on the text field.
					event.setAction(MotionEvent.ACTION_CANCEL);
					if(biaoqingListener.biaoqingClick()){
						setCompoundDrawablesWithIntrinsicBounds(null, null, imgSelectAble, null);
					}else{
						setCompoundDrawablesWithIntrinsicBounds(null, null, imgAble, null);		
					}
					return super.onTouchEvent(event);
				}
				else{
					biaoqingListener.canleBiaoqing();
					setCompoundDrawablesWithIntrinsicBounds(null, null, imgAble, null);
				}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Resets the icon to normal without calling the listener.
	 */
	public void canleFaceFocus() {
		setCompoundDrawablesWithIntrinsicBounds(null, null, imgAble, null);
		
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
}
