/*
 * Package-private helper that converts dp to pixels and cannot be instantiated.
 */
package com.bramelio.plugin.view.progress;

import android.content.Context;

final class DensityUtil {

    private DensityUtil() {
    }

    /**
     * dp to whole px with the context's display density, rounded.
     */
    static int dpToPx(float dp, Context context) {
        // Adding 0.5 before the int cast rounds positive values half up. For example, 10 dp at
        // density 2.75 is 27.5, plus 0.5 gives 28.0, which casts to 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

}
