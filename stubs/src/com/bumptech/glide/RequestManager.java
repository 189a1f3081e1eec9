// Stand-in for Glide's RequestManager (see Glide.java): starts a request for one model.
package com.bumptech.glide;

import android.graphics.drawable.Drawable;

/**
 * Glide stand-in request manager; only loads URL strings into drawables.
 */
public class RequestManager {

    public RequestBuilder<Drawable> load(String url) {
        // Glide also accepts file paths and content URIs, but here the string must parse as a URL.
        return new RequestBuilder<>(url);
    }
}
