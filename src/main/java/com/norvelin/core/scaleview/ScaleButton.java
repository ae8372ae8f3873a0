/*
 * A Button subclass that adds nothing to Button; its only constructor serves inflation from layout
 * XML.
 */
package com.norvelin.core.scaleview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ScaleButton extends Button {

	public ScaleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
