/*
 * Lets a view hand its normal drawing and corner radius to the rounding helper.
 */
package com.norvelin.core.roundangleview;

import android.graphics.Canvas;

public interface RoundAngelViewInterface {

    void superDraw(Canvas canvas);

    int getAngleSize();
}
