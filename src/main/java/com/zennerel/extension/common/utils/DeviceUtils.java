/*
 * Gives a stable device id: the system ANDROID_ID when it is readable and non-empty, otherwise a
 * random UUID made on first use and kept in a private SharedPreferences file.
 */
package com.zennerel.extension.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtils {

    private static final String SP_NAME = "Base6kwDevice";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * The ANDROID_ID. When the system has none, a random UUID is made once and kept in
     * SharedPreferences, so the id stays the same for this app on this device.
     */
    public static String getDeviceId(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // A failure is only logged; the code then falls through to the stored id.
            Logger.log("getDeviceId --> ANDROID_ID not readable : " + e);
        }
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }

        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String deviceId = sp.getString(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            // apply writes to disk later but updates the in-memory values at once, so the next
            // call in this process reads the same UUID. Clearing the app's data creates a new one.
            sp.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

}
