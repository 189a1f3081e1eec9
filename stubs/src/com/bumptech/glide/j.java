// Stand-in for the obfuscated Glide request type j (not in any published Glide jar), called only by ProfilePageLayout.setWechatInfo; hands on to com.bumptech.glide.Glide.
package com.bumptech.glide;

import android.content.Context;
import android.widget.ImageView;

/**
 * Request chain of the obfuscated calls: {@code p(url)} = load, {@code R(resId)} = placeholder,
 * {@code q0(view)} = into.
 */
public class j {

    private final Context context;
    private final String url;
    private int placeholderResId;

    j(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public j p(String url) {
        return new j(context, url);
    }

    public j R(int placeholderResId) {
        this.placeholderResId = placeholderResId;
        return this;
    }

    /**
     * Shows the placeholder at once; the loaded image replaces it, a failed load leaves it.
     */
    public void q0(ImageView view) {
        if (placeholderResId > 0) {
            view.setImageResource(placeholderResId);
        }
        Glide.with(context).load(url).into(view);
    }
}
