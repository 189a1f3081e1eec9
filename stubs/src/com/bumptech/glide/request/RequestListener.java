// Stand-in for Glide's RequestListener (see com.bumptech.glide.Glide): told about each load's result on the main thread.
package com.bumptech.glide.request;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

public interface RequestListener<R> {

    /**
     * @return true if the listener handled the failure
     */
    boolean onLoadFailed(GlideException e, Object model, Target<R> target, boolean isFirstResource);

    /**
     * @return true if the listener set the resource itself; false lets the view receive it
     */
    boolean onResourceReady(R resource, Object model, Target<R> target, DataSource dataSource, boolean isFirstResource);
}
