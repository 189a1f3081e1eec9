/*
 * Draws a pie-style progress indicator on a fixed 40dp square: a filled white wedge grows
 * clockwise from the top in proportion to progress over max, inside a thin white outline circle.
 * setProgress stores the value and requests a redraw. onSizeChanged sets the wedge's oval, which
 * onDraw reads.
 */
package com.bramelio.plugin.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 圆饼状加载和自适应宽高
 *
 */
final class PieProgressView extends View implements ProgressIndicator {

    private RectF bounds;

    private Paint fillPaint;
    private Paint ringPaint;

    private int max = 100;
    private int mProgress = 0;

    public PieProgressView(Context context) {
        super(context);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setStrokeWidth(DensityUtil.dpToPx(0.1f, getContext()));
        fillPaint.setColor(Color.WHITE);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(DensityUtil.dpToPx(2, getContext()));
        ringPaint.setColor(Color.WHITE);

        bounds = new RectF();
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int offset = DensityUtil.dpToPx(4, getContext());
        // Insets the oval 4dp per side. onDraw subtracts the same 4dp from the ring radius so the
        // outline and the wedge edge coincide.
        bounds.set(offset, offset, w - offset, h - offset);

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
        // 50 of 100 gives a 180° sweep. Because the division is in float, a max of 0 yields
        // infinity or NaN instead of throwing.
        float progress = mProgress * 360.0F / max;
        // useCenter true closes the arc through the centre, so it draws a wedge rather than a
        // curved stroke.
        canvas.drawArc(bounds, 270, progress, true, fillPaint);
        int offset = DensityUtil.dpToPx(4, getContext());
        // Radius is half the width minus the inset, which matches the oval only while the view is
        // square, as onMeasure makes it.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - offset, ringPaint);
    }

    @Override
    public final void setProgress(int progress) {
        this.mProgress = progress;
        invalidate();
    }

    @Override
    public final void setMax(int max) {
        // No redraw here, so the new max shows on the next setProgress.
        this.max = max;
    }
}
