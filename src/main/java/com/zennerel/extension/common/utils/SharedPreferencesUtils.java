/*
 * Stores and reads boolean flags in a named private SharedPreferences file. Saving uses apply, so
 * the disk write happens later, but a load that follows in the same process already sees the
 * value.
 */
package com.zennerel.extension.common.utils;

import android.content.Context;

public class SharedPreferencesUtils {

    public static void saveCacheData(Context context, String spName, String key, boolean value) {
        context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static boolean loadCacheData(Context context, String spName, String key, boolean defValue) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

}
