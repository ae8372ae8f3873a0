package com.drabero.client.widget;

import android.app.Activity;
import android.view.View;

import cc.solbevio.client.R;

/**
 * Drop-down menu of the class screens. Each entry gets the view id its label stands for
 * (发布动态 is R.id.tv_publish, and so on), so the listener tells the entries apart by id.
 */
public class MenuPopupWindow extends ItemsPopupWindow {

	public MenuPopupWindow(Activity context, String[] names, View.OnClickListener listener) {
		super(context);
		for (String name : names) {
			addItem(name, listener).setId(idOf(name));
		}
		setContentView(items);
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
