/*
 * Draws each progress view once onto a bitmap-backed canvas and checks the shapes that
 * Robolectric's legacy canvas shadow recorded. The draw helper first measures with unspecified
 * specs and lays the view out at its own measured size. It then sets max to 200 before the
 * progress, so each assertion reads the view's default geometry at a known fraction. dp goes
 * through DensityUtil, so the expected pixel values follow the test's screen density.
 */
package com.bramelio.plugin.view.progress;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** Robolectric's default (legacy) graphics records what each view draws, on every platform. */
@RunWith(RobolectricTestRunner.class)
public class ProgressViewsTest {

    /**
     * The application context serves both to build the views and for dp conversion, so sizes and
     * expectations use the same density.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Lays the view out at the size it measures and draws it at the given progress of 200. */
    private ShadowLegacyCanvas draw(View view, int progress) {
        // UNSPECIFIED specs let each view report its natural size, which the dp-based edge
        // assertions below depend on.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        ((ProgressIndicator) view).setMax(200);
        ((ProgressIndicator) view).setProgress(progress);
        // The bitmap takes the laid-out size, and createBitmap rejects a width or height of 0, so
        // a view measuring to nothing fails here.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // The recorded arcs, circles and round rects come back in draw order, indexed from 0.
        return (ShadowLegacyCanvas) shadowOf(canvas);
    }

    private int dp(int dp) {
        return DensityUtil.dpToPx(dp, context);
    }

    @Test
    public void arcAndPieSweepTheirProgress() {
        ShadowLegacyCanvas arc = draw(new ArcProgressView(context), 50);
        // The first arc's oval ends 4 dp short of 40 dp.
        assertEquals(dp(40), arc.getDrawnArc(0).oval.right + dp(4), 0.5f);
        // 50 of 200 is a quarter: 360 × 50 / 200 = 90 degrees for the first arc, and the second
        // arc takes the remaining 270.
        assertEquals(90f, arc.getDrawnArc(0).sweepAngle, 0.01f);
        assertEquals(270f, arc.getDrawnArc(1).sweepAngle, 0.01f);

        ShadowLegacyCanvas pie = draw(new PieProgressView(context), 100);
        // 100 of 200 is half a turn, 180 degrees.
        assertEquals(180f, pie.getDrawnArc(0).sweepAngle, 0.01f);
        // The pie draws exactly one circle besides its arc.
        assertEquals(1, pie.getCirclePaintHistoryCount());
    }

    @Test
    public void barFillsItsProgress() {
        ShadowLegacyCanvas empty = draw(new BarProgressView(context), 0);
        ShadowLegacyCanvas half = draw(new BarProgressView(context), 100);
        // Round rect 0 is the track, whose right edge sits 2 dp inside 100 dp.
        assertEquals(dp(100), half.getDrawnRoundRect(0).right + dp(2), 0.5f);
        // At progress 0 the last round rect, the fill, still reaches dp(5).
        assertEquals(dp(5), empty.getLastDrawnRoundRect().right, 0.5f);
        // At 100 of 200 the fill is 5 dp plus half of the 90 dp between the two 5 dp ends: 5 + 45
        // = 50 dp.
        assertEquals(dp(5) + (dp(100) - 2 * dp(5)) / 2f, half.getLastDrawnRoundRect().right, 0.5f);
    }
}
