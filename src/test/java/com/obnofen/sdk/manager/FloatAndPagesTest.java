/*
 * Exercises the SDK's floating icon and the web pages it opens, through SdkTestBase's activity, a
 * stub server on PORT and Robolectric shadows. drag moves the icon by touch events placed from its
 * window layout params. js calls page bridge methods off the main thread. The PostingWebView
 * shadow captures each POST, so portal URLs and signed form bodies can be asserted. The tests
 * cover snapping, the auto-hide slide, hiding and bringing the icon back by shake, the user
 * centre's bridge (links, apk downloads, toasts, the auto-login flag, account switching), the
 * treaty and service pages, and the FAQ's contact actions.
 */
package com.obnofen.sdk.manager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.content.Context;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.CheckBox;
import android.content.ClipboardManager;

import com.obnofen.sdk.ui.accountfaq.AccountFAQDialog;
import com.obnofen.sdk.ui.accountlogin.AccountLoginDialog;
import com.obnofen.sdk.ui.customerservice.CustomerServiceWebDialog;
import com.obnofen.sdk.ui.floatwebview.FloatWindowWebViewDialog;
import com.obnofen.sdk.ui.redbag.RedBagDialog;
import com.obnofen.sdk.ui.treaty.TreatyDialog;
import com.obnofen.sdk.ui.widget.FloatHideAreaAlertDialog;
import com.obnofen.sdk.ui.widget.FloatView;
import com.zennerel.channel.hg6kw.Hg6kwUser;
import com.zennerel.channel.hg6kw.SdkTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

/**
 * Registering the shadow class-wide makes every WebView here a PostingWebView, which the
 * Shadow.extract casts below rely on.
 */
@Config(shadows = FloatAndPagesTest.PostingWebView.class)
public class FloatAndPagesTest extends SdkTestBase {
    /**
     * Base URL on the stub server's PORT; every posted or loaded page URL is asserted to start
     * with it.
     */
    private static final String STAND_IN = "http://127.0.0.1:" + PORT;

    /** Records what a page posts (Robolectric's WebView drops postUrl). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Both fields stay null until the page posts, and each later post overwrites them.
         */
        String postedUrl;
        String postedData;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            postedUrl = url;
            // The body is decoded as UTF-8 so regexes can match it as text.
            postedData = new String(data, StandardCharsets.UTF_8);
        }
    }

    /** Calls the page's JavaScript bridge as the page script would, on a thread of the WebView's own. */
    private static void js(Object bridge, String method, String... arg) throws Exception {
        // With no argument the no-arg overload is looked up, otherwise the one taking a single
        // String; a bridge method of any other shape throws NoSuchMethodException.
        Method m = arg.length == 0 ? bridge.getClass().getMethod(method) : bridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        // The varargs array is the whole argument list: empty for no-arg methods, one String
        // otherwise.
        FutureTask<Object> call = new FutureTask<>(() -> m.invoke(bridge, (Object[]) arg));
        // A thread of its own, not the test thread, so anything the bridge hands to the main
        // thread is queued there rather than run inline.
        new Thread(call, "JavaBridge").start();
        // get blocks until the call ends and rethrows its failure wrapped in ExecutionException,
        // which fails the test.
        call.get();
        idle(0);
    }

    private FloatView floatIcon() {
        // The icon is added to the window manager, not to the activity's layout, so it is found
        // among the views that the shadow window manager holds.
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        // The result is null when no FloatView is attached; the tests use that to check the icon
        // is gone.
        return (FloatView) wm.getViews().stream().filter(v -> v instanceof FloatView).findFirst().orElse(null);
    }

    /** Drags the icon from where it is to (x, y) and lets go; without (x, y) it is a tap. */
    private void drag(FloatView icon, float... to) {
        // lp.x and lp.y give the icon's window position, and touches land 25 px in from it, the
        // middle of the 50 px icon.
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) icon.getLayoutParams();
        // Without a target, the move and up events land where the down event was, so the gesture
        // is a tap.
        float x = to.length > 0 ? to[0] : lp.x + 25, y = to.length > 0 ? to[1] : lp.y + 25;
        for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, lp.x + 25, lp.y + 25},
                {MotionEvent.ACTION_MOVE, x, y}, {MotionEvent.ACTION_UP, x, y}}) {
            // Each row supplies action, x and y; the down time, event time and meta state are all
            // 0.
            icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, (int) e[0], e[1], e[2], 0));
        }
        idle(0);
    }

    @Test
    public void floatIconSnapsSlidesHidesAndComesBackByShake() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is registered before logIn, so one exists when the SDK sets the icon
        // up.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Hg6kwUser user = logIn("test001");
        FloatView icon = floatIcon();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Dropped 40 px from the right edge, the icon snaps right to x = width - 25, leaving half
        // of the 50 px icon on screen.
        drag(icon, width - 40, 300);
        assertEquals(width - 25, ((WindowManager.LayoutParams) icon.getLayoutParams()).x);
        View image = icon.getChildAt(0);
        // No animation 3 s after the drop, but one has started by 4 s.
        idle(3000);
        assertNull(image.getAnimation());
        idle(1000);
        Animation slide = image.getAnimation();
        Transformation end = new Transformation();
        // The animation is set up for a 50×50 view in a width×400 parent and read at 2000 ms from
        // start, so the matrix shows its end offset.
        slide.initialize(50, 50, width, 400);
        slide.setStartTime(0);
        slide.getTransformation(2000, end);
        float[] m = new float[9];
        end.getMatrix().getValues(m);
        assertEquals(25f, m[Matrix.MTRANS_X], 0.5f); // half the 50 px icon out to the right
        user.logout();
        // Logging out removes the icon.
        assertNull(floatIcon());

        autoLogin(user, 2);
        // A drop near the top centre, at y = 5, is the hide gesture and brings up the alert.
        drag(floatIcon(), width / 2f, 5);
        waitFor("hide alert", () -> showing() instanceof FloatHideAreaAlertDialog);
        ((CheckBox) view(showing(), "notAlertAnymoreCheckbox")).setChecked(true);
        // Hiding with the box ticked removes the icon and closes the alert.
        click(showing(), "hideTextView");
        assertNull(floatIcon());
        assertNull(showing());
        // Hidden through the alert, the icon comes back by a shake.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {0, 0, 40}).build());
        // One accelerometer reading of (0, 0, 40) is enough to bring the icon back.
        assertNotNull(floatIcon());

        // "Don't show again" was kept: the next drop hides the icon at once, without the alert.
        drag(floatIcon(), width / 2f, 5);
        assertNull(floatIcon());
        assertFalse(showing() instanceof FloatHideAreaAlertDialog);
        user.logout();
        autoLogin(user, 3);
        user.onDestroy(activity);
        // After another auto-login, onDestroy also takes the icon down.
        assertNull(floatIcon());
    }

    @Test
    public void noFloatIconWhenConfigTurnsItOff() {
        // floatState 0 in the server config means no icon after login.
        server.setConfig("floatState", 0);
        logIn("test001");
        assertNull(floatIcon());
    }

    @Test
    public void tapOpensUserCentreWhosePageBridgeWorks() throws Exception {
        Hg6kwUser user = logIn("test001");
        drag(floatIcon());
        // A tap opens the user centre as a FloatWindowWebViewDialog.
        Dialog window = showing(FloatWindowWebViewDialog.class);
        PostingWebView page = Shadow.extract(view(window, "web_view"));
        // The centre is reached by POST to the portal redirect with type=new_user.
        assertEquals(STAND_IN + "/sdk_turn_url.php?type=new_user", page.postedUrl);
        // matches needs the whole body: username, the current session's sid, appid, a device id, a
        // 32 hex digit sign and uBtn=1, in that order and with nothing else.
        assertTrue(page.postedData, page.postedData.matches("&username=test001&sid="
                + HgAccountManager.getInstance().getUserAccount().getSid() + "&appid=10001&deviceId=[^&]+&sign=[0-9a-f]{32}&uBtn=1"));
        click(window, "iv_close");
        idle(1000);
        assertFalse(window.isShowing());

        drag(floatIcon());
        page = Shadow.extract(view(showing(FloatWindowWebViewDialog.class), "web_view"));
        // This is the object the page's script reaches under the name qiqu_float.
        Object bridge = page.getJavascriptInterface("qiqu_float");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // A non-apk link starts a plain activity whose data is that URL.
        js(bridge, "downLoadApk", "https://cdn.example/game/page.html");
        assertEquals("https://cdn.example/game/page.html", app.getNextStartedActivity().getDataString());
        String apkUrl = "https://cdn.example/game/xy.apk";
        // A download link on a device without the stock browser goes to the app that views it.
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "viewer";
        viewer.activityInfo.name = "viewer.Main";
        // Only the app registered here resolves a VIEW of the apk URL.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)), viewer);
        // checkActivities(true) makes starting an intent that nothing resolves throw, so the next
        // call must pick a resolvable target.
        app.checkActivities(true);
        page.getDownloadListener().onDownloadStart(apkUrl, "", "", "application/vnd.android.package-archive", 1);
        // The started intent names no component, so the system picks the app that views it.
        assertNull(app.getNextStartedActivity().getComponent());
        app.checkActivities(false);
        js(bridge, "downLoadApk", apkUrl);
        // Through the bridge the apk link asks first, and the positive button starts the download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // Asking again while the download runs only toasts, and the request count stays at 1.
        js(bridge, "downLoadApk", apkUrl);
        assertEquals("apk已在下载中", ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(apkUrl, shadowOf(request).getUri().toString());
        // ShadowDownloadManager only records requests, so the test writes a one-byte file at the
        // requested destination before it broadcasts completion.
        File apk = new File(shadowOf(request).getDestination().getPath());
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[] {1});
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        idle(0);
        // On completion an install intent is started with the apk MIME type, pointing at that
        // file.
        Intent install = app.getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getDataString(), install.getDataString().endsWith(apk.getName()));
        js(bridge, "downLoadApk", apkUrl); // already there: installed at once
        assertEquals(Uri.fromFile(apk), app.getNextStartedActivity().getData());
        // Still one request, because the file already on disk was used.
        assertEquals(1, downloads.getRequestCount());

        js(bridge, "toast", "来自页面");
        assertEquals("来自页面", ShadowToast.getTextOfLatestToast());
        js(bridge, "automaticLogin", "{\"userAccount\":\"test001\",\"isAutoLogin\":false}");
        // isAutoLogin false from the page is stored on the saved account.
        assertFalse(SqlManager.getInstance().loadAccountData().get(0).isAutoLogin());
        js(bridge, "switchAccount");
        // switchAccount logs out and removes the icon; a later login shows the account login
        // dialog again.
        assertTrue(events.contains("onLogoutResult"));
        assertNull(floatIcon());
        user.login();
        waitFor("login again", () -> showing() instanceof AccountLoginDialog);
    }

    /** Logs in with the red-bag icon, taps it and opens the centre's profile page. */
    private Dialog openRedBagProfile() {
        // floatType 1 picks the red-bag picture, which is checked through the resource the icon's
        // background was created from.
        server.setConfig("floatType", 1);
        logIn("test001");
        View image = floatIcon().getChildAt(0);
        assertEquals(activity.getResources().getIdentifier("hg6kw_pic_red_bag_float_icon", "drawable",
                activity.getPackageName()), shadowOf(image.getBackground()).getCreatedFromResId());
        drag(floatIcon());
        // With this icon a tap opens RedBagDialog instead of the web centre.
        Dialog redBag = showing(RedBagDialog.class);
        click(redBag, "view_profile");
        idle(0);
        return redBag;
    }

    @Test
    public void redBagIconOpensCentreWhoseTreatyAndServiceLinksLoadTheirPages() {
        server.setConfig("customerServiceQQAccount", "");
        Dialog redBag = openRedBagProfile();
        // Each row pairs a link view with the treaty path segment it must load.
        String[][] links = {{"view_user_treaty", "user"}, {"view_user_privacy", "privacy"},
                {"view_user_info_manifest", "info"}, {"view_data_sharing", "sharing"}};
        for (String[] link : links) {
            click(redBag, link[0]);
            idle(0);
            Dialog treaty = showing(TreatyDialog.class);
            // Treaties are loaded by GET, not posted, with agree=0 and the SDK and package names
            // in the query as plain text.
            assertEquals(STAND_IN + "/treaty/" + link[1] + "?agree=0&sdkName=6kw游戏&packageCode=示例网络科技有限公司",
                    shadowOf((WebView) view(treaty, "web_view")).getLastLoadedUrl());
            // Each treaty is closed before the next link is clicked, so showing() cannot find a
            // stale one.
            click(treaty, "iv_close");
            assertNull(showing(TreatyDialog.class));
        }
        // Without a QQ account the centre's customer service is the web page.
        click(redBag, "tv_contact_customer_service");
        servicePage("services", "联系客服", "test001");
        click(redBag, "view_real_name_auth");
        servicePage("showTrueName", "实名认证", "test001");
    }

    /** The customer-service page showing: posted to the portal page of the type, under the title. */
    private PostingWebView servicePage(String type, String title, String username) {
        // Both the centre's links and the FAQ open this dialog, told apart only by title and type.
        Dialog dialog = showing(CustomerServiceWebDialog.class);
        assertEquals(title, text(dialog, "tv_title"));
        PostingWebView page = Shadow.extract(view(dialog, "web_view"));
        assertEquals(STAND_IN + "/sdk_turn_url.php?type=" + type, page.postedUrl);
        // Unlike the user centre's body, this one has no uBtn after sign, and sid may be empty, as
        // it is before login.
        assertTrue(page.postedData, page.postedData.matches("&username=" + username + "&sid=[^&]*&appid=10001&deviceId=[^&]+&sign=[0-9a-f]{32}"));
        return page;
    }

    @Test
    public void accountHelpOpensFindPagesAndCustomerServiceContacts() {
        // The FAQ is reached from the login screen of a freshly initialised game, so nobody is
        // logged in and the username is posted empty.
        click(openAccountLogin(initGame()), "view_faq");
        Dialog faq = showing(AccountFAQDialog.class);
        click(faq, "tv_find_password");
        // The FAQ then asks whether a phone is bound, and "unbound" leads to the find-password
        // page.
        click(faq, "tv_phone_unbound");
        PostingWebView page = servicePage("findPwd", "找回密码", "");
        click(showing(CustomerServiceWebDialog.class), "iv_close");
        // Closing asks the page through JavaScript; an answer of "0" closes only the page.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("0");
        assertNull(showing(CustomerServiceWebDialog.class));

        click(faq, "tv_find_account");
        // The account history loads asynchronously, so the test waits until its container is
        // visible.
        waitFor("account history", () -> view(faq, "container_account_history").getVisibility() == View.VISIBLE);
        click(faq, "tv_account_not_found");
        click(faq, "tv_phone_unbound");
        page = servicePage("findAccount", "找回账号", "");
        // Closed after the page submitted a work order: back to the login.
        click(showing(CustomerServiceWebDialog.class), "iv_close");
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("1");
        assertNull(showing(CustomerServiceWebDialog.class));
        assertFalse(faq.isShowing());
        assertNotNull(showing(AccountLoginDialog.class));

        click(showing(AccountLoginDialog.class), "view_faq");
        Dialog help = showing(AccountFAQDialog.class);
        click(help, "tv_contact_custom_service");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        click(help, "container_customer_service_phone");
        // The phone row starts a dial intent for the configured number.
        assertEquals("tel:400-000-0000", app.getNextStartedActivity().getDataString());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String[][] contacts = {{"container_customer_service_qq", "800000000"}, {"container_customer_service_wechat", "hg6kw_kf"}};
        for (String[] contact : contacts) {
            // Reset so the toast read below comes from this click.
            ShadowToast.reset();
            click(help, contact[0]);
            idle(0);
            // QQ and WeChat values are copied to the clipboard, and each copy is confirmed by a
            // toast with the same prefix.
            assertEquals(contact[1], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("客服"));
        }
    }
}
