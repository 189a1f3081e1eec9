package com.zennerel.channel.hg6kw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.obnofen.sdk.manager.HgAccountManager;
import com.obnofen.stub.server.SdkServer;
import com.zennerel.sdk.interfaces.IMergeListener;
import com.zennerel.sdk.manager.MergeManager;

import org.junit.Before;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts a fresh server stand-in for each test, creates a game Activity and records every callback the game
 * receives through the merge listener, as "onInit", "onLoginResult:ext", "onResult:404104:msg".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static SdkServer server;
    protected Activity activity;
    protected final List<String> events = new ArrayList<>();

    /** SDK_PORT lets several checkouts run their tests at once; the manifest names 18790. */
    protected static final int PORT = Integer.parseInt(System.getenv().getOrDefault("SDK_PORT", "18790"));

    @Before
    public void createGame() throws Exception {
        // A freshly seeded stand-in for every test.
        server = SdkServer.start(PORT);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        metaData().putString("HG6KW_API_HOST", "http://127.0.0.1:" + PORT);
        MergeManager.getInstance().setMergeListener(new IMergeListener() {
            @Override public void onInit() { events.add("onInit"); }
            @Override public void onLoginResult(String extension) { events.add("onLoginResult:" + extension); }
            @Override public void onPayResult(String order) { events.add("onPayResult:" + order); }
            @Override public void onLogoutResult() { events.add("onLogoutResult"); }
            @Override public void onExitResult() { events.add("onExitResult"); }
            @Override public void onResult(int code, String msg) { events.add("onResult:" + code + ":" + msg); }
        });
    }

    /** The manifest meta-data as the SDK reads it, for a test to change. */
    protected Bundle metaData() throws Exception {
        ApplicationInfo info = activity.getApplicationInfo();
        if (info.metaData == null) {
            info.metaData = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
        }
        return info.metaData;
    }

    @After
    public void endGame() {
        HgAccountManager.getInstance().logout();
        HgAccountManager.getInstance().setUserExtraData(null);
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** Runs the main looper until the condition holds (server answers arrive on worker threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void waitForEvent(String prefix) {
        waitFor(prefix, () -> events.stream().anyMatch(e -> e.startsWith(prefix)));
    }

    /** The SDK dialog shown last, if it is still showing. */
    protected static Dialog showing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    protected Hg6kwUser initGame() {
        Hg6kwUser user = new Hg6kwUser();
        user.init(activity);
        waitForEvent("onInit");
        return user;
    }
}
