// Stand-in for the media/ad report SDK that ImplManager loads by class name (named by the manifest meta-data HG6KW_IMPL_PROXY): it sends nothing, it only logs and records each report.
package com.obnofen.stub.media;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ImplManager creates it with the public no-argument constructor and calls these methods by
 * reflection. Each report is logged and appended to {@link #REPORTS} as "name" or "name:args",
 * e.g. "loginReport:100001", "payReport:p1,60元礼包,6", so tests and the example can see them.
 */
public class MediaReportProxy {

    private static final String TAG = "MediaReportProxy";

    /**
     * Every report since the start (or the last {@link #clearReports()}), oldest first.
     */
    public static final List<String> REPORTS = new CopyOnWriteArrayList<>();

    public MediaReportProxy() {
    }

    public static void clearReports() {
        REPORTS.clear();
    }

    private static void record(String report) {
        Log.i(TAG, "report --> " + report);
        REPORTS.add(report);
    }

    public void applicationOnCreate(Application application, Context context, String channelId) {
        record("applicationOnCreate:" + channelId);
    }

    public void channelSdkOnInit(Context context, String channelId) {
        record("channelSdkOnInit:" + channelId);
    }

    public void createRoleReport(Context context, String roleId) {
        record("createRoleReport:" + roleId);
    }

    public void exitGameReport(Context context) {
        record("exitGameReport");
    }

    public void loginReport(Context context, String uid) {
        record("loginReport:" + uid);
    }

    public void logoutReport(Context context) {
        record("logoutReport");
    }

    public void onActivityDestroy(Activity activity) {
        record("onActivityDestroy");
    }

    public void onActivityPause(Activity activity) {
        record("onActivityPause");
    }

    public void onActivityResume(Activity activity) {
        record("onActivityResume");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        record("onRequestPermissionsResult:" + requestCode + "," + Arrays.toString(permissions));
    }

    public void payReport(Context context, String productId, String productName, int price) {
        record("payReport:" + productId + "," + productName + "," + price);
    }

    public void registerReport(Context context, String uid) {
        record("registerReport:" + uid);
    }

    public void roleLevelReport(Context context, int roleLevel) {
        record("roleLevelReport:" + roleLevel);
    }
}
