/*
 * Reads channel settings from the application's manifest meta-data on every call, with no caching.
 * Each public getter maps to one key and goes through getMetaData, which turns a null context, a
 * missing bundle, a missing key or any lookup error into an empty string.
 */
package com.obnofen.sdk.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.obnofen.sdk.utils.Logger;

/**
 * Channel packaging settings, read from the app's manifest meta-data. Every getter returns "" for
 * a key that is absent, never null.
 */
public class ChannelConfigs {

    /**
     * The manifest meta-data names behind the four public getters.
     */
    private static final String KEY_API_HOST = "HG6KW_API_HOST";
    private static final String KEY_IMPL_PROXY = "HG6KW_IMPL_PROXY";
    private static final String KEY_IMPL_SDK = "HG6KW_IMPL_SDK";
    private static final String KEY_CHANNEL_ID = "HG6KW_CHANNEL_ID";

    /**
     * Scheme, host and port every request goes to instead of its own, e.g. "http://127.0.0.1:18790".
     */
    public static String getApiHost(Context context) {
        return getMetaData(context, KEY_API_HOST);
    }

    public static String getChannelId(Context context) {
        return getMetaData(context, KEY_CHANNEL_ID);
    }

    /**
     * Class name of the media report proxy that ImplManager loads.
     */
    public static String getImplSdkProxyName(Context context) {
        return getMetaData(context, KEY_IMPL_PROXY);
    }

    /**
     * Name of the media SDK, e.g. "KuaiShou" or "Tt".
     */
    public static String getImplSdkName(Context context) {
        return getMetaData(context, KEY_IMPL_SDK);
    }

    private static String getMetaData(Context context, String key) {
        // A null context gives "" without any lookup being attempted.
        if (context == null) {
            return "";
        }
        try {
            Bundle metaData = context.getApplicationInfo().metaData;
            // The bundle on the ApplicationInfo can be null, so the PackageManager is asked with
            // GET_META_DATA as a second source.
            if (metaData == null) {
                metaData = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            }
            // aapt stores numeric values as ints, so the value is read as an object.
            Object value = metaData == null ? null : metaData.get(key);
            // For example, a key stored as the int 1001 comes back as the string "1001".
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            Logger.error(e);
            return "";
        }
    }
}
