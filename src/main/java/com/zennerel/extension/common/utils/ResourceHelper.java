/*
 * Resolves resources by name and type in the context's package through Resources.getIdentifier.
 * The id getters return 0 for an unknown name, and the value getters pass that 0 on to Resources,
 * which then throws. BaseDialog's loaders are built on getIdentifier.
 */
package com.zennerel.extension.common.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's package. An unknown name gives id 0; the methods that
 * resolve a value then throw Resources.NotFoundException.
 */
public class ResourceHelper {

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static String getString(Context context, String name) {
        return context.getString(getIdentifier(context, name, "string"));
    }

    /**
     * The resolved ARGB colour, not the resource id.
     */
    public static int getColor(Context context, String name) {
        return context.getResources().getColor(getIdentifier(context, name, "color"), context.getTheme());
    }

    /**
     * The dimension in whole px.
     */
    public static int getDimen(Context context, String name) {
        // getDimensionPixelSize rounds to whole px, and a nonzero size that would round to 0
        // becomes 1 px.
        return context.getResources().getDimensionPixelSize(getIdentifier(context, name, "dimen"));
    }

    public static int getIdentifier(Context context, String name, String type) {
        // The context's package name decides where the name is looked up.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

}
