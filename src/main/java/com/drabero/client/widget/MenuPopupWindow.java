package com.drabero.client.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.solbevio.client.R;

import com.drabero.client.utils.Commons;

/**
 * Drop-down menu of the class screens. Each entry gets the view id its label stands for
 * (发布动态 is R.id.tv_publish, and so on), so the listener tells the entries apart by id.
 */
public class MenuPopupWindow extends PopupWindow {

	public MenuPopupWindow(Activity context, String[] names, View.OnClickListener listener) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.parseColor("#333333"));
		int padding = Commons.dip2px(context, 12);
		for (String name : names) {
			TextView item = new TextView(context);
			item.setId(idOf(name));
			item.setText(name);
			item.setTextColor(Color.WHITE);
			item.setTextSize(16);
			item.setPadding(padding * 2, padding, padding * 2, padding);
			item.setOnClickListener(listener);
			layout.addView(item);
		}
		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	private static int idOf(String name) {
		if (name.equals("发布动态")) {
			return R.id.tv_publish;
		} else if (name.equals("邀请家长")) {
			return R.id.tv_parent;
		} else if (name.equals("邀请老师")) {
			return R.id.tv_teacher;
		} else if (name.equals("修改名称")) {
			return R.id.tv_edit;
		} else if (name.equals("创建班级")) {
			return R.id.tv_create;
		} else if (name.equals("移除成员")) {
			return R.id.tv_delete;
		} else if (name.equals("退出班级")) {
			return R.id.tv_exit;
		}
		return View.NO_ID;
	}
}
