/*
 * Static shortcuts that build an ActionSheetDialog from item labels and show it at once, with or
 * without a title.
 */
package com.drabero.client.widget;

import android.content.Context;

/**
 * Opens an ActionSheetDialog with the given items.
 */
public class SheetDialogUtil {

	public static void showActionSheetDialog(Context context, String[] items,
			ActionSheetDialog.OnSheetItemClickListener listener) {
		// The untitled form is the titled one with a null title.
		showActionSheetDialog(context, null, items, listener);
	}

	public static void showActionSheetDialog(Context context, String title, String[] items,
			ActionSheetDialog.OnSheetItemClickListener listener) {
		new ActionSheetDialog(context, title, items, listener).show();
	}
}
