package com.norvelin.core.scaleview;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvelin.utils.ContextProvider;

/**
 * Fits a view made for a screen DESIGN_WIDTH_DP wide to the width of this screen: its padding,
 * text size, fixed width and height and margins are multiplied by the ratio of the two widths.
 */
public class ScaleCalculator {
	private static final float DESIGN_WIDTH_DP = 360f;
	private static ScaleCalculator instance;

	private float scale;

	private ScaleCalculator() {
		DisplayMetrics dm = ContextProvider.getApplicationContext().getResources().getDisplayMetrics();
		scale = dm.widthPixels / (DESIGN_WIDTH_DP * dm.density);
	}

	public static synchronized ScaleCalculator getInstance() {
		if (instance == null) {
			instance = new ScaleCalculator();
		}
		return instance;
	}

	public void scaleView(View view) {
		view.setPadding(scale(view.getPaddingLeft()), scale(view.getPaddingTop()),
				scale(view.getPaddingRight()), scale(view.getPaddingBottom()));
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * scale);
		}
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp != null) {
			if (lp.width > 0) lp.width = scale(lp.width);
			if (lp.height > 0) lp.height = scale(lp.height);
			if (lp instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
				mlp.setMargins(scale(mlp.leftMargin), scale(mlp.topMargin), scale(mlp.rightMargin), scale(mlp.bottomMargin));
			}
			view.setLayoutParams(lp);
		}
	}

	private int scale(int size) {
		return Math.round(size * scale);
	}
}
