/*
 * A ProgressBar with the two-argument constructor that layout inflation calls; it changes none of
 * the parent's behaviour.
 */
package com.drabero.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Spinning progress view for layouts.
 */
public class MProgress extends ProgressBar {

	public MProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
