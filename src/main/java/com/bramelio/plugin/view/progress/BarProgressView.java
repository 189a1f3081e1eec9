package com.bramelio.plugin.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 长条状加载和自适应宽高
 *
 */
final class BarProgressView extends View implements ProgressIndicator {

    private float cornerRadius;
    private float padding;

    private RectF outerBounds;
    private RectF fillBounds;

    private Paint borderPaint;
    private Paint fillPaint;

    private int max = 100;
    private int mProgress = 0;

    public BarProgressView(Context context) {
        super(context);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DensityUtil.dpToPx(2, getContext()));
        borderPaint.setColor(Color.WHITE);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);

        padding = DensityUtil.dpToPx(5, getContext());
        // getWidth() is still 0 here; onSizeChanged sets the fill once the view has its size.
        fillBounds = new RectF(padding, padding, (getWidth() - padding) * mProgress / max, getHeight() - padding);
        cornerRadius = DensityUtil.dpToPx(10, getContext());
        outerBounds = new RectF();
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The 2dp inset matches the 2dp border stroke, so the stroke's outer half is not clipped.
        int offset = DensityUtil.dpToPx(2, getContext());
        outerBounds.set(offset, offset, w - offset, h - offset);
        setProgress(mProgress);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Fixed at 100×20dp, whatever the parent requests.
        setMeasuredDimension(DensityUtil.dpToPx(100, getContext()), DensityUtil.dpToPx(20, getContext()));
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(outerBounds, cornerRadius, cornerRadius, borderPaint);
        canvas.drawRoundRect(fillBounds, cornerRadius, cornerRadius, fillPaint);
    }

    @Override
    public final void setProgress(int progress) {
        this.mProgress = progress;
        // The fill runs from the left padding over the inner width (width − 2 × padding) scaled by the
        // ratio. Width 300px, padding 15px and progress 50 of 100 give 150. The math is in float, so a
        // max of zero gives infinity or NaN rather than an exception.
        fillBounds.set(padding, padding, padding + (getWidth() - 2 * padding) * mProgress / max, getHeight() - padding);
        invalidate();
    }

    @Override
    public final void setMax(int max) {
        // Only stored. The fill rectangle is not recomputed until the next setProgress.
        this.max = max;
    }
}
