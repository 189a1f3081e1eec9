// Stand-in for Glide's DataSource (see com.bumptech.glide.Glide): where a loaded resource came from.
package com.bumptech.glide.load;

public enum DataSource {
    /**
     * Glide also has local and cache sources.
     */
    REMOTE
}
