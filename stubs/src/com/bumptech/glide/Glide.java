// Stand-in for Glide (com.github.bumptech.glide): the real jar needs AAR-only androidx classes (androidx.core, androidx.collection) at run time.
package com.bumptech.glide;

import android.content.Context;

/**
 * Entry point of the Glide stand-in: {@code Glide.with(context).load(url).listener(l).into(view)}
 * loads the image off the main thread and sets it on the view. No caching, no transformations.
 */
public class Glide {

    private Glide() {
    }

    public static RequestManager with(Context context) {
        // Every call returns a new manager, whereas Glide binds one to the context's lifecycle.
        return new RequestManager();
    }
}
