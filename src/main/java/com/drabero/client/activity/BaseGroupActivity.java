/*
 * Abstract ActivityGroup base whose static fields, menu ids and titles, screen width and height, a
 * Menu and a weak Bitmap reference, are shared by every subclass instance; onDestroy requests
 * garbage collection before the framework teardown.
 */
package com.drabero.client.activity;

import android.app.ActivityGroup;
import android.graphics.Bitmap;
import android.view.Menu;

import com.drabero.client.widget.MProgress;

import java.lang.ref.WeakReference;

/**
 * 较顶层的封装
 * 
 */
public abstract class BaseGroupActivity extends ActivityGroup {

	protected MProgress loadingView;

	/**
	 * The ids run from Menu.FIRST to Menu.FIRST + 5, while EXT is a plain 7 not offset from
	 * Menu.FIRST.
	 */
	public static final int SETTINGS_ID = Menu.FIRST,
			UPDATE_MARKET_ID = Menu.FIRST + 1, USER_ID = Menu.FIRST + 2,
			HELP_DOC_ID = Menu.FIRST + 3, FEEDBACK_ID = Menu.FIRST + 4,
			EXIT_ID = Menu.FIRST + 5, EXT = 7;

	public static final String SETTINGS_T = "设置", EXIT = "退出", HELP_DOC = "帮助",
			FEEDBACK_T = "反馈";

	protected static int width = 0, height = 0;

	public static Menu menu;
	
	public static WeakReference<Bitmap> weakRerference; 
	

	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}

}
