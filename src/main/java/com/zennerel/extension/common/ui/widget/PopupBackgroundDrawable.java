/*
 * Draws a white rounded rectangle with a one-pixel grey outline over its bounds, and reports a
 * settable padding so the host view insets its content. The caller sets radius and padding in px.
 * Alpha and the colour filter apply to both paints alike, and every setter invalidates so the host
 * redraws.
 */
package com.zennerel.extension.common.ui.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * White rounded background of a popup list, with a light border. Its padding insets the content.
 */
public class PopupBackgroundDrawable extends Drawable {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect padding = new Rect();
    private final RectF rect = new RectF();
    /**
     * Corner radius in px; 0 by default, which gives square corners.
     */
    private int radius;

    public PopupBackgroundDrawable() {
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1);
        borderPaint.setColor(0xFFDDDDDD);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding.set(left, top, right, bottom);
        invalidateSelf();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        rect.set(getBounds());
        // The stroke is centred on the path, so moving the rectangle in by half the stroke width
        // keeps the whole border inside the bounds instead of clipping its outer half.
        rect.inset(0.5f, 0.5f);
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
        // The border is drawn after the fill, so the outline stays on top.
        canvas.drawRoundRect(rect, radius, radius, borderPaint);
    }

    @Override
    public boolean getPadding(Rect outPadding) {
        outPadding.set(padding);
        // Returning true tells the host that this drawable has padding, so the host applies it.
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        borderPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the rounded corners stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
