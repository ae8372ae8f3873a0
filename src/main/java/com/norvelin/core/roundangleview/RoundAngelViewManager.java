/*
 * Clips a host view's drawing to a rounded rectangle by drawing into an offscreen layer and
 * masking it. The host view must implement RoundAngelViewInterface. The constructor casts the host
 * and reads the corner radius and the padding option from XML attributes. The host's draw calls
 * draw here, which calls superDraw back so the normal content fills the layer before the rounded
 * mask is applied and the layer is restored.
 */
package com.norvelin.core.roundangleview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.telbenix.core.R;

public class RoundAngelViewManager {

    private final View contentView;

    private final RoundAngelViewInterface viewInterface;

    private final Paint paint;

    /**
     * Layer flags passed to saveLayerAlpha so the content and the mask are drawn into a separate
     * alpha layer rather than straight onto the view's canvas.
     */
    private static final int LAYER_FLAGS = Canvas.MATRIX_SAVE_FLAG |
            Canvas.CLIP_SAVE_FLAG |
            Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
            Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
            Canvas.CLIP_TO_LAYER_SAVE_FLAG;

    private int left;

    private int right;

    private int top;

    private int bottom;

    private int angleSize;

    /**
     * When true, the mask rectangle is inset by the view's padding, so content inside the padding
     * area is cut away as well.
     */
    private boolean onlyClipContentInPadding = true;

    public RoundAngelViewManager(final Context context, final View contentView, final AttributeSet attrs) {
        this.contentView = contentView;
        // The cast throws ClassCastException if contentView does not implement
        // RoundAngelViewInterface.
        this.viewInterface = ((RoundAngelViewInterface) contentView);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        // DST_IN keeps existing layer pixels only where the drawn shape is opaque, so the white
        // fill colour never shows; it serves only as a mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // Default radius; an XML round_angle_corners attribute, if present, overrides it.
        angleSize = context.getResources().getDimensionPixelSize(R.dimen.dimen_3dp);
        if (attrs != null) {
            TypedArray a = context
                    .obtainStyledAttributes(attrs, R.styleable.round_angle);
            angleSize = a.getDimensionPixelSize(R.styleable.round_angle_round_angle_corners, angleSize);
            onlyClipContentInPadding = a.getBoolean(R.styleable.round_angle_round_angle_onlyClipContentInPadding, onlyClipContentInPadding);
            a.recycle();
        }
    }

    public void draw(final Canvas canvas) {
        // clip contents within its padding if specified.
        if (onlyClipContentInPadding) {
            // Example: on a 100x50 canvas with 10px padding on each side, the mask becomes
            // RectF(10, 10, 90, 40).
            left = contentView.getPaddingLeft();
            right = contentView.getPaddingRight();
            top = contentView.getPaddingTop();
            bottom = contentView.getPaddingBottom();
        } else {
            left = 0;
            right = 0;
            top = 0;
            bottom = 0;
        }
        final int width = canvas.getWidth();
        final int height = canvas.getHeight();
        // The layer must be saved before superDraw so the content and the mask end up in the same
        // layer; the restore below pops it.
        canvas.saveLayerAlpha(0, 0, width, height, 0xFF, LAYER_FLAGS);

        // draw actual child views to canvas
        viewInterface.superDraw(canvas);

        // keep only the layer content inside the rounded rect (DST_IN),
        // masking out the rounded corners and, if set, the padding.
        canvas.drawRoundRect(new RectF(left, top, width - right, height - bottom),
                angleSize, angleSize, paint);

        // Restoring merges the masked layer onto the canvas below it; without this call the save
        // stack would stay unbalanced.
        canvas.restore();
    }

    public int getAngleSize() {
        return angleSize;
    }

    public void setAngleSize(int angleSize) {
        this.angleSize = angleSize;
        // Forces a redraw so the new radius takes effect.
        contentView.invalidate();
    }
}
