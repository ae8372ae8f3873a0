/*
 * A TextView subclass that adds nothing to TextView; its two constructors serve creation in code
 * and inflation from XML.
 */
package com.norvelin.core.scaleview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScaleTextView extends TextView {

	public ScaleTextView(Context context) {
		super(context);
	}

	public ScaleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
