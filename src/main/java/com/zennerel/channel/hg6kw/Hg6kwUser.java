/*
 * Implements the framework's IUser plugin contract by delegating each call to the Hg6kwSdk
 * singleton, so all state lives there. It declares logout and exit as supported and real-name as
 * not. realName and onRestoreInstanceState have empty bodies, matching the empty overrides in
 * Hg6kwSdk.
 */
package com.zennerel.channel.hg6kw;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.zennerel.sdk.interfaces.plugin.IUser;
import com.zennerel.sdk.models.MergeUserExtraData;

public class Hg6kwUser implements IUser {
    /**
     * true tells the framework that logout may be called. It reaches the channel through
     * Hg6kwSdk.logout and showLogout.
     */
    @Override
    public boolean supportLogoutMethod() {
        return true;
    }

    @Override
    public boolean supportRealNameMethod() {
        // false matches realName below, whose body is empty.
        return false;
    }

    @Override
    public boolean supportExitMethod() {
        // true: exit leads to the channel's showExitGame with the given activity.
        return true;
    }

    @Override
    public void init(Activity activity) {
        // Passes the activity to the PluginSdk init inherited by the singleton. The
        // channel-specific setup, which reads the id and key, is in Hg6kwSdk.initChannelSdk.
        Hg6kwSdk.getInstance().init(activity);
    }

    @Override
    public void login() {
        Hg6kwSdk.getInstance().login();
    }

    @Override
    public void logout() {
        Hg6kwSdk.getInstance().logout();
    }

    @Override
    public void realName(String extra) {

    }

    @Override
    public void exit(Activity activity) {
        Hg6kwSdk.getInstance().exit(activity);
    }

    @Override
    public void onCreate(Activity activity) {
        Hg6kwSdk.getInstance().onCreate(activity);
    }

    @Override
    public void onStop(Activity activity) {
        Hg6kwSdk.getInstance().onStop(activity);
    }

    @Override
    public void onPause(Activity activity) {
        Hg6kwSdk.getInstance().onPause(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        Hg6kwSdk.getInstance().onDestroy(activity);
    }

    @Override
    public void onStart(Activity activity) {
        Hg6kwSdk.getInstance().onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        Hg6kwSdk.getInstance().onResume(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        Hg6kwSdk.getInstance().onRestart(activity);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        Hg6kwSdk.getInstance().onConfigurationChanged(activity, newConfig);
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        Hg6kwSdk.getInstance().onSaveInstanceState(activity, outState);
    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState, PersistableBundle persistentState) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        Hg6kwSdk.getInstance().onNewIntent(activity, intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Forwarded with the activity. Hg6kwSdk decides whether the pay SDK also receives the
        // result.
        Hg6kwSdk.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Hg6kwSdk.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        Hg6kwSdk.getInstance().onWindowFocusChanged(activity, hasFocus);
    }

    @Override
    public void submitExtraData(MergeUserExtraData extraData) {
        // Hg6kwSdk maps the data type and submits it. Exceptions raised there are caught and
        // printed instead of reaching this caller.
        Hg6kwSdk.getInstance().submitExtraData(extraData);
    }
}
