/*
 * Abstract base that connects a channel SDK to the host. init stores the activity and passes it to
 * MergeManager so the merge settings become readable. It then reads the channel params from the
 * manifest meta-data and calls initChannelSdk with them. Subclasses implement the entry points and
 * life-cycle hooks and report back through the protected callbacks, which look up the listener
 * each time and, after logging, drop the result when none is set.
 */
package com.zennerel.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.zennerel.sdk.interfaces.IMergeListener;
import com.zennerel.sdk.manager.MergeManager;
import com.zennerel.sdk.models.MergePayParams;
import com.zennerel.sdk.models.MergeUserExtraData;
import com.zennerel.sdk.utils.Logger;

import org.json.JSONObject;

/**
 * Base of a channel plugin. The host calls {@link #init(Activity)}; the plugin implements the
 * protected entry points and reports through the protected callbacks, which hand every result on
 * to the game's listener in {@link MergeManager}.
 */
public abstract class PluginSdk {

    /**
     * Keys of the channel params, read from the app's manifest meta-data.
     */
    private static final String[] CHANNEL_PARAM_KEYS = {"appid", "cpLoginKey"};

    /**
     * Set only by init, so it is null until init has run.
     */
    protected Activity mActivity;

    /**
     * Protected so that only subclasses are created.
     */
    protected PluginSdk() {
    }

    /**
     * Stores the activity, then hands the channel params to initChannelSdk. A meta-data key that
     * is absent is not put, so the plugin sees it as missing.
     */
    public void init(Activity activity) {
        Logger.log("Plugin init --> Activity : " + activity);
        mActivity = activity;
        // Comes before initChannelSdk, so a plugin that reads the pay settings during its own init
        // finds the context already stored.
        MergeManager.getInstance().init(activity);
        // initChannelSdk runs on the caller's thread and always gets a non-null JSON object, which
        // is empty when the meta-data is missing or could not be read.
        initChannelSdk(loadChannelParams(activity));
    }

    private JSONObject loadChannelParams(Activity activity) {
        JSONObject params = new JSONObject();
        try {
            // The activity's ApplicationInfo may carry no meta-data, so the package manager is
            // asked again with GET_META_DATA.
            Bundle metaData = activity.getApplicationInfo().metaData;
            if (metaData == null) {
                metaData = activity.getPackageManager()
                        .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            }
            if (metaData != null) {
                for (String key : CHANNEL_PARAM_KEYS) {
                    // aapt stores a numeric value as an int, so it is read as an object.
                    Object value = metaData.get(key);
                    if (value != null) {
                        // Every value is stored as a string, so an appid written as 123 in the
                        // manifest arrives as "123".
                        params.put(key, String.valueOf(value));
                    }
                }
            }
        } catch (Exception e) {
            // A failure such as an unknown package name keeps the params gathered so far and is
            // only logged.
            Logger.error(e);
        }
        return params;
    }

    /**
     * Receives appid and cpLoginKey only when the manifest has them.
     */
    protected abstract void initChannelSdk(JSONObject params);

    protected abstract void login();

    protected abstract void logout();

    protected abstract void pay(MergePayParams payParams);

    protected abstract void submitExtraData(MergeUserExtraData userExtraData);

    protected abstract void realName(String realNameExtra);

    protected abstract void exit(Activity activity);

    protected abstract void onCreate(Activity activity);

    protected abstract void onStop(Activity activity);

    protected abstract void onPause(Activity activity);

    protected abstract void onDestroy(Activity activity);

    protected abstract void onStart(Activity activity);

    protected abstract void onResume(Activity activity);

    protected abstract void onRestart(Activity activity);

    protected abstract void onConfigurationChanged(Activity activity, Configuration newConfig);

    protected abstract void onSaveInstanceState(Activity activity, Bundle outState);

    protected abstract void onRestoreInstanceState(Activity activity, Bundle savedInstanceState, PersistableBundle persistentState);

    protected abstract void onNewIntent(Activity activity, Intent intent);

    protected abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    protected abstract void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    protected abstract void onWindowFocusChanged(Activity activity, boolean hasFocus);

    /**
     * Nothing here changes threads, so the listener runs on whatever thread the subclass calls
     * this from.
     */
    protected void onInit() {
        Logger.log("Plugin --> onInit");
        IMergeListener listener = MergeManager.getInstance().getMergeListener();
        if (listener != null) {
            listener.onInit();
        }
    }

    protected void onLoginResult(String extension) {
        Logger.log("Plugin --> onLoginResult , extension : " + extension);
        IMergeListener listener = MergeManager.getInstance().getMergeListener();
        if (listener != null) {
            listener.onLoginResult(extension);
        }
    }

    /**
     * order is passed on unchanged; per IMergeListener it should be the merge order id from
     * MergePayParams.
     */
    protected void onPayResult(String order) {
        Logger.log("Plugin --> onPayResult , order : " + order);
        IMergeListener listener = MergeManager.getInstance().getMergeListener();
        if (listener != null) {
            listener.onPayResult(order);
        }
    }

    protected void onLogoutResult() {
        Logger.log("Plugin --> onLogoutResult");
        IMergeListener listener = MergeManager.getInstance().getMergeListener();
        if (listener != null) {
            listener.onLogoutResult();
        }
    }

    protected void onExitResult() {
        Logger.log("Plugin --> onExitResult");
        IMergeListener listener = MergeManager.getInstance().getMergeListener();
        if (listener != null) {
            listener.onExitResult();
        }
    }

    /**
     * Goes through MergeManager.onResult, which logs and forwards in the same way, so a missing
     * listener is handled just as in the other callbacks.
     */
    protected void onResult(int code, String msg) {
        MergeManager.getInstance().onResult(code, msg);
    }
}
