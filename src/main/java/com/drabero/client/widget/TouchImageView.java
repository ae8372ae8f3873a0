package com.drabero.client.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.drabero.client.view.photoview.PhotoViewAttacher;

/**
 * Big-image view that zooms by double tap or pinch and pans while zoomed.
 */
public class TouchImageView extends ImageView {

	private PhotoViewAttacher attacher;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		attacher = new PhotoViewAttacher(this);
	}

	/**
	 * istu true locks the image (touches do nothing); false lets the user zoom it.
	 */
	public void setIstu(boolean istu) {
		setOnTouchListener(istu ? null : attacher);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The ImageView constructor sets the layout's drawable before the attacher exists.
		if (attacher != null) {
			attacher.update();
		}
	}
}
