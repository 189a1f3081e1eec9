// Stand-in for the obfuscated Glide entry b_2 (not in any published Glide jar), called only by ProfilePageLayout.setWechatInfo; hands on to com.bumptech.glide.Glide.
package com.bumptech.glide;

import android.content.Context;

/**
 * {@code b_2.t(context)} plays the part of {@code Glide.with(context)}.
 */
public class b_2 {

    private b_2() {
    }

    public static j t(Context context) {
        return new j(context, null);
    }
}
