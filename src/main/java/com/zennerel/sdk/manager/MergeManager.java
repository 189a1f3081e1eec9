/*
 * Lazily creates one shared instance by double-checked locking. Until PluginSdk.init calls init,
 * the settings return their defaults. The listener is a plain field that PluginSdk's callbacks
 * read at the time of each result.
 */
package com.zennerel.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennerel.sdk.interfaces.IMergeListener;
import com.zennerel.sdk.models.Constants;
import com.zennerel.sdk.utils.Logger;

/**
 * Holds the game's listener and the merge settings. The settings are kept in the SharedPreferences
 * named {@link Constants#ShareFileName}, which the host fills: {@link #KEY_SWITCH_PAY} (boolean)
 * and {@link #KEY_SDK_PAY_CHANNEL_ID} (int). They are read on every call, so a change takes effect
 * at the next pay.
 */
public class MergeManager {

    public static final String KEY_SWITCH_PAY = "isSwitchPay";

    public static final String KEY_SDK_PAY_CHANNEL_ID = "sdkPayChannelId";

    /**
     * volatile makes the double-checked creation publish a fully built instance to other threads.
     */
    private static volatile MergeManager instance;

    /**
     * The application context is kept when there is one, so no reference to the activity passed to
     * init is held.
     */
    private Context mContext;

    /**
     * Null until setMergeListener is called; not synchronized.
     */
    private IMergeListener mMergeListener;

    private MergeManager() {
    }

    public static MergeManager getInstance() {
        if (instance == null) {
            synchronized (MergeManager.class) {
                if (instance == null) {
                    instance = new MergeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context for reading the merge settings. Called by PluginSdk.init.
     */
    public void init(Context context) {
        // A null context is ignored and keeps any earlier one.
        if (context != null) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public IMergeListener getMergeListener() {
        return mMergeListener;
    }

    public void setMergeListener(IMergeListener listener) {
        this.mMergeListener = listener;
    }

    /**
     * False until init has run or when the host has not set the flag.
     */
    public boolean isSwitchPay() {
        SharedPreferences preferences = getPreferences();
        return preferences != null && preferences.getBoolean(KEY_SWITCH_PAY, false);
    }

    /**
     * 0 until init has run or when the host has not set the id.
     */
    public int getSdkPayChannelId() {
        SharedPreferences preferences = getPreferences();
        return preferences == null ? 0 : preferences.getInt(KEY_SDK_PAY_CHANNEL_ID, 0);
    }

    public void onResult(int code, String msg) {
        Logger.log("Merge --> onResult , code : " + code + " , msg : " + msg);
        // With no listener the result is only logged.
        if (mMergeListener != null) {
            mMergeListener.onResult(code, msg);
        }
    }

    private SharedPreferences getPreferences() {
        if (mContext == null) {
            return null;
        }
        // A private preference file in the app's own data; getSharedPreferences returns the same
        // cached object for a name, so reading it on every call is cheap.
        return mContext.getSharedPreferences(Constants.ShareFileName, Context.MODE_PRIVATE);
    }
}
