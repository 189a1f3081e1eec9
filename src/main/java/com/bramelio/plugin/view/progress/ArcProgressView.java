/*
 * Draws a circular progress ring on a fixed 40dp square: a white arc sweeps clockwise from the top
 * in proportion to progress over max, and a translucent track arc covers the rest. setProgress
 * stores the value and requests a redraw. onSizeChanged sets the rectangle that onDraw reads.
 */
package com.bramelio.plugin.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 圆弧状加载和自适应宽高
 *
 */
final class ArcProgressView extends View implements ProgressIndicator {

    private RectF arcBounds;

    private Paint progressPaint;
    private Paint trackPaint;

    private int max = 100;
    private int mProgress = 0;

    public ArcProgressView(Context context) {
        super(context);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(DensityUtil.dpToPx(3, getContext()));
        progressPaint.setColor(Color.WHITE);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(DensityUtil.dpToPx(3, getContext()));
        trackPaint.setColor(Color.parseColor("#449E9E9E"));

        arcBounds = new RectF();
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int offset = DensityUtil.dpToPx(4, getContext());
        // Insets the oval 4dp on every side so the 3dp stroke, which is centred on the oval's
        // edge, is not clipped by the view bounds.
        arcBounds.set(offset, offset, w - offset, h - offset);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = DensityUtil.dpToPx(40, getContext());
        setMeasuredDimension(size, size);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sweep in degrees: 25 of 100 gives 90. The float division means a max of 0 yields
        // infinity or NaN rather than an exception.
        float progress = mProgress * 360.0F / max;
        canvas.drawArc(arcBounds, 270, progress, false, progressPaint);
        // Angle 270 is the top. The track starts where the progress arc ends, so for progress
        // within 0..max the two arcs together close the circle.
        canvas.drawArc(arcBounds, 270 + progress, 360 - progress, false, trackPaint);
    }

    @Override
    public final void setProgress(int progress) {
        this.mProgress = progress;
        invalidate();
    }

    @Override
    public final void setMax(int max) {
        // Does not redraw, so the new max shows on the next invalidate, such as the next
        // setProgress.
        this.max = max;
    }
}
