/*
 * Starts other apps from an activity: a QQ chat through its URI scheme, WeChat through its
 * launcher activity, or the phone dialer. The chat jumps let ActivityNotFoundException reach the
 * caller, while the dialer jump catches and logs it.
 */
package com.zennerel.extension.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Jumps to other apps. The QQ and WeChat jumps throw ActivityNotFoundException when the app is
 * missing; callers catch it and show their fallback toast.
 */
public class AppUtils {

    private static final String WECHAT_PACKAGE_NAME = "com.tencent.mm";

    /**
     * Opens a QQ chat with the given account through QQ's "mqqwpa" scheme.
     */
    public static void jumpToQQ(Activity activity, String qq) {
        // The account is appended without encoding, so any URL-special characters in it change the
        // URI.
        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }

    public static void jumpToWeChat(Activity activity) {
        activity.startActivity(getWeChatLaunchIntent(activity));
    }

    public static void jumpToWeChatForResult(Activity activity, int requestCode) {
        // The result comes back to the activity's onActivityResult with this requestCode.
        activity.startActivityForResult(getWeChatLaunchIntent(activity), requestCode);
    }

    /**
     * Opens the dialer with the number filled in. The caller does not catch, so a device without
     * a dialer is only logged.
     */
    public static void jumpToTelephonePage(Activity activity, String phone) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            // ACTION_DIAL only fills in the number, so no call permission is needed; NEW_TASK
            // starts the dialer in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.log("jumpToTelephonePage --> no dialer : " + e);
        }
    }

    private static Intent getWeChatLaunchIntent(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE_NAME);
        // The intent is null when the package is absent or has no launcher activity. That case
        // becomes the same exception as a missing chat app, so callers handle both alike.
        if (intent == null) {
            throw new ActivityNotFoundException("WeChat is not installed");
        }
        return intent;
    }

}
