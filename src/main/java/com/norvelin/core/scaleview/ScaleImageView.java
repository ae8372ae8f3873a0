/*
 * An ImageView subclass that adds nothing to ImageView; its only constructor serves inflation from
 * layout XML.
 */
package com.norvelin.core.scaleview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScaleImageView extends ImageView {

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
