/*
 * A popup menu half the screen wide, inflated from a layout, that closes when a finger lifts above
 * the top of pop_layout2. The delete and report rows pass clicks to the caller's listener. The
 * delete row shows only when showDelete is true. Rows l1 to l5 are routed to the internal click
 * listener. weixinDialogInit opens a loading dialog with a message.
 */
package com.drabero.client.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.widget.WeiXinLoadingDialog;
import com.drabero.framework.protocol.BaseProtocol;

//自定义SelectAddPopupWindow
public class SelectAddPopupWindow extends PopupWindow {

	AQuery aq;
	Context context;
	private LinearLayout l1,l2,l3,l4,l5;
	private View mMenuView;

	WeiXinLoadingDialog weixinDialog;
	BaseProtocol<BaseResult> checkimauth;
	private BaseProtocol<BaseResult> ignore;

	public SelectAddPopupWindow(Activity context, View.OnClickListener itemsOnClick, boolean showDelete){
		super(context);
		aq = new AQuery(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.addxml1, null);
		//取得窗口属性
		context.getWindowManager().getDefaultDisplay().getHeight();
		// For example, a 1080-pixel-wide display gives a 540-pixel popup.
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		//设置SelectAddPopupWindow的View
		this.setContentView(mMenuView);
		//设置SelectAddPopupWindow弹出窗体的宽
		this.setWidth(w/2);
		//设置SelectAddPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		//设置SelectAddPopupWindow弹出窗体可点击
		this.setFocusable(true);
		//设置SelectAddPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.mystyle);
		//实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		//设置SelectAddPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		l1 = (LinearLayout) mMenuView.findViewById(R.id.l1);
		l2 = (LinearLayout) mMenuView.findViewById(R.id.l2);
		l3 = (LinearLayout) mMenuView.findViewById(R.id.l3);
		l4 = (LinearLayout) mMenuView.findViewById(R.id.l4);
		l5 = (LinearLayout) mMenuView.findViewById(R.id.l5);
		l1.setClickable(true);
		l2.setClickable(true);
		l3.setClickable(true);
		l4.setClickable(true);
		l5.setClickable(true);
		l1.setOnClickListener(click);
		l2.setOnClickListener(click);
		l3.setOnClickListener(click);
		l4.setOnClickListener(click);
		l5.setOnClickListener(click);
		// GONE also drops the delete row's space from the wrap-content height.
		mMenuView.findViewById(R.id.pop_del_layout).setVisibility(showDelete ? View.VISIBLE : View.GONE);
		mMenuView.findViewById(R.id.pop_del_layout).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.pop_report_layout).setOnClickListener(itemsOnClick);

		//mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			


			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Compares the release y in mMenuView with the top of pop_layout2 in its parent.
				// With that top at 40, a release at y 25 dismisses and one at y 60 does not.
				int height = mMenuView.findViewById(R.id.pop_layout2).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}				
				// Consumes every touch on mMenuView, so only a release above the boundary has an
				// effect.
				return true;
			}
		});

	}

	View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			switch(arg0.getId()){
			default:
				break;
				
			}
			
			
		}
	};
	/**
	 * Each call makes and shows a new dialog and replaces the weixinDialog reference. Outside
	 * touches do not cancel it.
	 */
	public void weixinDialogInit(String string){
		weixinDialog=new WeiXinLoadingDialog(context);
		weixinDialog.setShowMsg(string);
		weixinDialog.setCanceledOnTouchOutside(false);
		weixinDialog.show();
	}
	
	

}
