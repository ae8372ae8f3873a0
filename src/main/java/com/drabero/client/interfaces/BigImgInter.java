/*
 * A callback that is handed a View for handling a big image.
 */
package com.drabero.client.interfaces;

import android.view.View;

public interface BigImgInter {
	void handlerBigImg(View v);
}
