/*
 * A RelativeLayout subclass that adds nothing; its only constructor serves inflation from layout
 * XML.
 */
package com.norvelin.core.scaleview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ScaleRelativeLayout extends RelativeLayout {

	public ScaleRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
