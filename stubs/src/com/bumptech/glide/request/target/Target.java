// Stand-in for Glide's Target (see com.bumptech.glide.Glide): the view a load goes into; no members are used.
package com.bumptech.glide.request.target;

/**
 * Has no members here, unlike Glide's Target, which declares load callbacks such as onLoadStarted,
 * onResourceReady and getSize.
 */
public interface Target<R> {
}
