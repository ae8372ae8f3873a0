/*
 * A ScaleLinearLayout whose whole drawing, including background and children, is clipped to
 * rounded corners. Its draw passes control to a RoundAngelViewManager, which calls superDraw to
 * run the parent class's normal draw inside the masking layer.
 */
package com.norvelin.core.roundangleview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.norvelin.core.scaleview.ScaleLinearLayout;

public class RoundAngleLinearLayout extends ScaleLinearLayout implements RoundAngelViewInterface {

    private RoundAngelViewManager manager;

    public RoundAngleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundAngleLinearLayout(Context context) {
        super(context);
        init(context, null);
    }

    public RoundAngleLinearLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Called from every constructor after super, so manager exists before the first draw.
     */
    private void init(Context context, AttributeSet attrs) {
        manager = new RoundAngelViewManager(context, this, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        manager.draw(canvas);
    }

    /**
     * Must call super.draw and not draw; calling draw would go back into manager.draw and recurse
     * without end.
     */
    @Override
    public void superDraw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public int getAngleSize() {
        return manager.getAngleSize();
    }
}
