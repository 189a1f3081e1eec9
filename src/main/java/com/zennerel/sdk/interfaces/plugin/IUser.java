/*
 * Channel user functions plus the host activity's life-cycle hooks, each taking the activity it
 * concerns. The support flags tell which optional features the plugin handles.
 */
package com.zennerel.sdk.interfaces.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.zennerel.sdk.models.MergeUserExtraData;

/**
 * User plugin: init, login, logout, exit, extra data and the host activity's life cycle.
 */
public interface IUser {

    /**
     * Each flag says whether the matching method, logout, realName or exit, is handled by the
     * plugin.
     */
    boolean supportLogoutMethod();

    boolean supportRealNameMethod();

    boolean supportExitMethod();

    void init(Activity activity);

    void login();

    void logout();

    void realName(String extra);

    void exit(Activity activity);

    void onCreate(Activity activity);

    void onStop(Activity activity);

    void onPause(Activity activity);

    void onDestroy(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onRestart(Activity activity);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onSaveInstanceState(Activity activity, Bundle outState);

    /**
     * Takes both bundles, matching the activity callback that also receives a PersistableBundle.
     */
    void onRestoreInstanceState(Activity activity, Bundle savedInstanceState, PersistableBundle persistentState);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onWindowFocusChanged(Activity activity, boolean hasFocus);

    /**
     * Takes the role data for one DataType moment.
     */
    void submitExtraData(MergeUserExtraData extraData);
}
