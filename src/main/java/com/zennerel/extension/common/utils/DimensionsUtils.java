/*
 * Converts between dp and px using the system-wide density, and reads the real screen size from an
 * activity's default display.
 */
package com.zennerel.extension.common.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * dp/px conversion with the system display density (no Context needed) and the screen size.
 */
public class DimensionsUtils {

    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds to the nearest px: 10 dp at density 2.75 is 27.5,
        // which gives 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(float px) {
        // For example, 100 px at density 3 is 33.3, which gives 33.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Full screen width in px (including system bars), the range of raw touch coordinates.
     */
    public static int getPhoneWidthPixels(Activity activity) {
        return getRealMetrics(activity).widthPixels;
    }

    /**
     * Full screen height in px (including system bars).
     */
    public static int getPhoneHeightPixels(Activity activity) {
        return getRealMetrics(activity).heightPixels;
    }

    @SuppressWarnings("deprecation")
    private static DisplayMetrics getRealMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics counts the system bars, unlike getMetrics.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

}
