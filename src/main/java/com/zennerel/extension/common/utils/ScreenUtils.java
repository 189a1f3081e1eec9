/*
 * Reads the orientation from an activity's current configuration. The two checks are not
 * opposites: with an undefined orientation both return false.
 */
package com.zennerel.extension.common.utils;

import android.app.Activity;
import android.content.res.Configuration;

public class ScreenUtils {

    public static boolean isScreenPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isScreenLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

}
