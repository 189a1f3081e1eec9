/*
 * Runs a whole game session against the channel plugin under Robolectric and fails at the first
 * step that does not reach its expected state in time. Each step calls the plugin the way a game
 * would, then passes step() a condition on either the last listener callback or the class of the
 * SDK dialog now showing, and step() pumps the main looper until that condition holds. The steps
 * must run in the written order, because each one depends on the state the step before it left
 * behind: initialised, logged in, a given dialog open.
 */
package com.zennerel.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obnofen.stub.media.MediaReportProxy;
import com.obnofen.stub.server.SdkServer;
import com.zennerel.channel.hg6kw.Hg6kwPay;
import com.zennerel.channel.hg6kw.Hg6kwUser;
import com.zennerel.extension.payment.models.PayChannel;
import com.zennerel.sdk.interfaces.IMergeListener;
import com.zennerel.sdk.manager.MergeManager;
import com.zennerel.sdk.models.MergePayParams;
import com.zennerel.sdk.models.MergeUserExtraData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * The host example: the game's part only. It starts the server stand-in, creates a game Activity under
 * Robolectric, drives the plugin through Hg6kwUser and Hg6kwPay as a game does, and prints every callback
 * the game receives, the SDK screen showing after each step and the media proxy's reports.
 * Run it with {@code mvn -B -Pexample test} (SDK_PORT picks another port than 18790).
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * The game Activity built in run(); find() resolves view id names against its resources and
     * package.
     */
    private Activity game;
    /**
     * Starts as "" rather than null so the equals and startsWith conditions in step() can be
     * tested before any callback has arrived.
     */
    private String lastCallback = "";

    @Test
    public void run() throws Exception {
        // SDK_PORT must be a decimal integer, because parseInt throws on any other text. When
        // SDK_PORT is unset, SdkServer.DEFAULT_PORT is used.
        int port = Integer.parseInt(System.getenv().getOrDefault("SDK_PORT", String.valueOf(SdkServer.DEFAULT_PORT)));
        SdkServer server = SdkServer.start(port);
        // setup() takes the Activity through create, start and resume, so it is resumed before the
        // plugin sees it.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        ApplicationInfo app = game.getApplicationInfo();
        // The ApplicationInfo may carry no meta-data bundle, so one is fetched from the
        // PackageManager before a key can be added to it.
        if (app.metaData == null) {
            app.metaData = game.getPackageManager()
                    .getApplicationInfo(game.getPackageName(), PackageManager.GET_META_DATA).metaData;
        }
        // HG6KW_API_HOST is the key that ChannelConfigs.getApiHost reads. It is set before
        // user.init so it is already in place when initialisation reads the manifest meta-data.
        app.metaData.putString("HG6KW_API_HOST", "http://127.0.0.1:" + port);
        // Every callback funnels through callback(), which records its text in lastCallback. That
        // field is what the step conditions poll.
        MergeManager.getInstance().setMergeListener(new IMergeListener() {
            @Override public void onInit() { callback("onInit"); }
            @Override public void onLoginResult(String extension) { callback("onLoginResult " + extension); }
            @Override public void onPayResult(String order) { callback("onPayResult " + order); }
            @Override public void onLogoutResult() { callback("onLogoutResult"); }
            @Override public void onExitResult() { callback("onExitResult"); }
            @Override public void onResult(int code, String msg) { callback("onResult " + code + " " + msg); }
        });
        Hg6kwUser user = new Hg6kwUser();

        user.init(game);
        // Initialisation is asynchronous and ends with onInit, so the step waits for that exact
        // text.
        step("init", () -> lastCallback.equals("onInit"));

        user.login();
        // Login opens PhoneLoginDialog first; the account form is reached through the link clicked
        // next.
        step("login", () -> screen().equals("PhoneLoginDialog"));
        click("view_account_login");
        step("account login chosen", () -> screen().equals("AccountLoginDialog"));
        // These views are looked up in the latest dialog, so they must be filled while
        // AccountLoginDialog is still the one on top.
        this.<EditText>find("et_account_input").setText("test001");
        this.<EditText>find("et_password_input").setText("abc123");
        this.<CheckBox>find("checkbox_treaty").setChecked(true);
        click("tv_login");
        // Only the prefix is checked, because the callback text carries the login extension after
        // it.
        step("test001 logged in", () -> lastCallback.startsWith("onLoginResult"));

        user.submitExtraData(extraData(MergeUserExtraData.DataType.CreateRole, "1"));
        // A condition that is always true means step() waits for nothing. It pumps the main looper
        // once and prints the screen.
        step("extra data: create role", () -> true);
        user.submitExtraData(extraData(MergeUserExtraData.DataType.LevelUp, "2"));
        step("extra data: level up", () -> true);

        // The price is given as 6 with a buy count of 1. The merge order id set below is the
        // game's own order reference.
        MergePayParams pay = new MergePayParams();
        pay.setBuyNum(1);
        pay.setPrice(6);
        pay.setServerId("1");
        pay.setRoleId("role-1");
        pay.setProductId("gem60");
        pay.setProductName("60元宝");
        pay.setMergeOrderId("game-order-1");
        new Hg6kwPay().pay(pay);
        step("pay", () -> screen().equals("InAppPayDialog"));
        RadioGroup channels = find("radio_group_pay_channels");
        // Lists every offered channel and leaves checked only the one whose tag is, by reference,
        // the PayChannel.Alipay constant. Calling setChecked(false) on the other buttons keeps
        // that one as the only checked button in the group.
        for (int i = 0; i < channels.getChildCount(); i++) {
            RadioButton channel = (RadioButton) channels.getChildAt(i);
            System.out.println("[game]   pay channel offered: " + channel.getText() + " (" + channel.getTag() + ")");
            channel.setChecked(channel.getTag() == PayChannel.Alipay);
        }
        // tv_pay_confirm is clicked while InAppPayDialog is the latest dialog.
        click("tv_pay_confirm");
        // Waits for onResult rather than onPayResult, because this step expects the payment not to
        // be reported as paid.
        step("Alipay confirmed (the stand-in answers unpaid)", () -> lastCallback.startsWith("onResult"));

        user.exit(game);
        step("exit", () -> screen().equals("ExitDialog"));
        // hg6kw_submit_btn is the confirm button of ExitDialog; cancelling would report nothing,
        // and this step would then time out.
        click("hg6kw_submit_btn");
        step("exit confirmed", () -> lastCallback.equals("onExitResult"));

        user.onPause(game);
        user.onResume(game);
        user.onDestroy(game);
        // The life-cycle calls report no callback, so this step only flushes main-thread work.
        step("life cycle: onPause, onResume, onDestroy", () -> true);

        // REPORTS is read only after every step has run, so it holds everything the media proxy
        // recorded during the whole session.
        System.out.println("[game] media proxy reports: " + MediaReportProxy.REPORTS);
        server.stop();
    }

    /**
     * Called on whatever thread the SDK reports from. step() reads the field while it polls.
     */
    private void callback(String text) {
        lastCallback = text;
        System.out.println("[game] callback: " + text);
    }

    /**
     * Only the type and the role level differ between the two submissions; the server and role
     * values stay fixed.
     */
    private static MergeUserExtraData extraData(MergeUserExtraData.DataType type, String level) {
        MergeUserExtraData data = new MergeUserExtraData();
        data.setDataType(type);
        data.setServerId("1");
        data.setServerName("一区");
        data.setRoleId("role-1");
        data.setRoleName("勇者");
        data.setRoleLevel(level);
        return data;
    }

    /** Waits (up to 10 s) for what the step should lead to, then prints the SDK screen showing. */
    private static void step(String name, BooleanSupplier done) throws InterruptedException {
        // The deadline is 10000 ms from now. The loop idles the main looper so that work posted to
        // the main thread runs, and sleeps 10 ms so that background work such as the HTTP answer
        // can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final idle and recheck lets a result that arrived at the deadline still count. It is
        // also the only idle a condition that is already true gets.
        shadowOf(Looper.getMainLooper()).idle();
        if (!done.getAsBoolean()) {
            throw new AssertionError("step did not finish: " + name);
        }
        System.out.println("[game] after " + name + ", SDK screen: " + screen());
    }

    private static String screen() {
        // Returns the simple class name of the latest dialog only while it is showing. A dismissed
        // dialog, or no dialog at all, reads as "none".
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getClass().getSimpleName() : "none";
    }

    private <T extends View> T find(String name) {
        // Searches only the latest dialog, and resolves the id name in the game's package. The
        // caller's target type decides the unchecked cast to T.
        return ShadowDialog.getLatestDialog().findViewById(game.getResources().getIdentifier(name, "id", game.getPackageName()));
    }

    private void click(String name) {
        find(name).performClick();
    }
}
