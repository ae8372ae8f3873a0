/*
 * Shows, hides and toggles the soft keyboard through one InputMethodManager. It is fetched lazily
 * from the AQUtility context and kept in a static field for all later calls.
 */
package com.drabero.framework.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.androidquery.util.AQUtility;

public class InputMethodUtil {
	private static InputMethodManager inputMethodManager = null;
	
	public static InputMethodManager getInputMethodManager() {
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) AQUtility.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		return inputMethodManager;
	}
	
	public static boolean showSoftInput(View view) {
		if (view == null) return false;
		// Focus is requested first so that the view can be the target the keyboard is shown for.
		view.requestFocus();
		return getInputMethodManager().showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
	
	public static boolean hideSoftInput(View view) {
		if (view == null) {
			return false;
		} else {
			// Hiding goes by the view's window token; a null view returns false without touching
			// the manager.
			return getInputMethodManager().hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	public static void toggleSoftInput() {
		getInputMethodManager().toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
