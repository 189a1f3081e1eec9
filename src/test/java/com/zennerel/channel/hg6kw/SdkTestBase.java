/*
 * Gives every Robolectric test the same setting. createGame starts SdkServer on PORT, builds an
 * Activity, points the SDK's HG6KW_API_HOST meta-data at that server and installs the recording
 * listener. endGame logs out, clears the extra data, runs pending looper work and stops the
 * server. Server answers arrive on worker threads, so tests never block; waitFor and the helpers
 * built on it pump the main looper until a condition holds. The dialog helpers find views by
 * layout id names, and the login helpers chain init, the login screen and the callback waits in
 * order.
 */
package com.zennerel.channel.hg6kw;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obnofen.sdk.manager.HgAccountManager;
import com.obnofen.sdk.ui.accountlogin.AccountLoginDialog;
import com.obnofen.sdk.ui.autologin.AutoLoginDialog;
import com.obnofen.sdk.ui.phonelogin.PhoneLoginDialog;
import com.obnofen.stub.server.SdkServer;
import com.zennerel.sdk.interfaces.IMergeListener;
import com.zennerel.sdk.manager.MergeManager;

import org.junit.Before;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts a fresh server stand-in for each test, creates a game Activity and records every callback the game
 * receives through the merge listener, as "onInit", "onLoginResult:ext", "onResult:404104:msg".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Replaced by createGame before each test and stopped by endGame; tests read its recorded
     * calls and SMS codes.
     */
    protected static SdkServer server;
    protected Activity activity;
    /**
     * Callbacks in arrival order, a new list for each test instance; after initGame, index 0 is
     * onInit.
     */
    protected final List<String> events = new ArrayList<>();

    /** SDK_PORT lets several checkouts run their tests at once; the manifest names 18790. */
    protected static final int PORT = Integer.parseInt(System.getenv().getOrDefault("SDK_PORT", String.valueOf(SdkServer.DEFAULT_PORT)));
    /** An adult's id number that passes the real-name form's checks. */
    protected static final String ADULT_ID = "110101199001011237";

    @Before
    public void createGame() throws Exception {
        // A freshly seeded stand-in for every test.
        server = SdkServer.start(PORT);
        // setup() takes the Activity through create, start and resume.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before any test calls init, so that the SDK sends its requests to this server.
        metaData().putString("HG6KW_API_HOST", "http://127.0.0.1:" + PORT);
        // Replaces the previous test's listener, whose events list belongs to an old instance.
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
        // The cached ApplicationInfo may have no meta-data yet. In that case the meta-data is
        // loaded from the PackageManager and stored on it, so later calls and edits use that one
        // Bundle.
        if (info.metaData == null) {
            info.metaData = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
        }
        return info.metaData;
    }

    @After
    public void endGame() {
        // The account manager is a singleton that outlives the test, so the login and role data
        // are cleared before the next test.
        HgAccountManager.getInstance().logout();
        HgAccountManager.getInstance().setUserExtraData(null);
        // Runs the work that the logout posts before the server goes away.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** Runs the main looper until the condition holds (server answers arrive on worker threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The limit is 10 s of real time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Runs callbacks that worker threads posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Gives worker threads time to answer before the next check.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set; the loop goes on until the condition holds or the
                // limit passes.
                Thread.currentThread().interrupt();
            }
        }
        // Runs whatever the change that met the condition posted; when the condition holds at
        // once, this is the only idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void waitForEvent(String prefix) {
        waitFor(prefix, () -> count(prefix) > 0);
    }

    /** How many of the game's callbacks start with the prefix. */
    protected long count(String prefix) {
        // A prefix match, so onLoginResult also counts the onLoginResult: entries.
        return events.stream().filter(e -> e.startsWith(prefix)).count();
    }

    /** Moves the main looper's clock on, running what falls due. */
    protected static void idle(long millis) {
        // Advances looper time only; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void waitForToast(String text) {
        // Only the latest toast counts, so a matching toast that was followed by another does not.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The SDK dialog shown last, if it is still showing. */
    protected static Dialog showing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null if the latest dialog was dismissed, even when an older one is still showing.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The dialog of the type shown last that is still showing, also under a later one; null if none. */
    protected static <T extends Dialog> T showing(Class<T> type) {
        // Keeps the last match, so the most recently shown dialog of the type wins.
        return ShadowDialog.getShownDialogs().stream().filter(d -> type.isInstance(d) && d.isShowing())
                .map(type::cast).reduce((first, second) -> second).orElse(null);
    }

    /** Waits until the dialog shown last is of the type. */
    protected static <T extends Dialog> T await(Class<T> type) {
        // Unlike showing(type), the dialog must be the latest one shown and still showing.
        waitFor(type.getSimpleName(), () -> type.isInstance(showing()));
        return type.cast(showing());
    }

    protected int id(String name) {
        // Resolves a view id by its name in the app's package.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** The view of the dialog by its name in the SDK's layouts. */
    protected <T extends View> T view(Dialog dialog, String name) {
        return dialog.findViewById(id(name));
    }

    protected String text(Dialog dialog, String name) {
        return this.<TextView>view(dialog, name).getText().toString();
    }

    protected void click(Dialog dialog, String name) {
        view(dialog, name).performClick();
    }

    /** Types, then moves the clock on so that a code screen's request (posted 500 ms later) is sent. */
    protected void type(Dialog dialog, String name, String text) {
        this.<TextView>view(dialog, name).setText(text);
        // One second covers the 500 ms delay with a margin.
        idle(1000);
    }

    protected Hg6kwUser initGame() {
        Hg6kwUser user = new Hg6kwUser();
        user.init(activity);
        // Waits for init's callback before the user is handed out.
        waitForEvent("onInit");
        return user;
    }

    /** From the phone login screen that a device without accounts shows, over to the account login screen. */
    protected Dialog openAccountLogin(Hg6kwUser user) {
        user.login();
        // A device without saved accounts opens on the phone login screen, and its account-login
        // link switches screens.
        click(await(PhoneLoginDialog.class), "view_account_login");
        return await(AccountLoginDialog.class);
    }

    /** Fills in the account login screen, ticks the treaty and logs in. */
    protected void logIn(Dialog accountLogin, String account, String password) {
        this.<TextView>view(accountLogin, "et_account_input").setText(account);
        this.<TextView>view(accountLogin, "et_password_input").setText(password);
        // The treaty is ticked on every call, so only the unticked case needs a direct click on
        // tv_login.
        this.<CheckBox>view(accountLogin, "checkbox_treaty").setChecked(true);
        click(accountLogin, "tv_login");
    }

    /** Starts the game and logs the account (password abc123) in through the account login screen. */
    protected Hg6kwUser logIn(String account) {
        Hg6kwUser user = initGame();
        logIn(openAccountLogin(user), account, "abc123");
        waitForEvent("onLoginResult:");
        return user;
    }

    /** Fills in the real-name form and submits it. */
    protected void verifyRealName(Dialog form, String name, String idNumber) {
        type(form, "et_name", name);
        type(form, "et_id_number", idNumber);
        click(form, "tv_verify");
    }

    /** The game logs in again: the saved account, by itself after a second; waits for the login callback number logins. */
    protected void autoLogin(Hg6kwUser user, int logins) {
        user.login();
        // With a saved account, login() shows the auto-login dialog at once.
        assertTrue(showing() instanceof AutoLoginDialog);
        // One second of looper time lets the dialog's countdown run out and send the auto login.
        idle(1000);
        // Waits for an exact total, so logins counts every login callback of the test so far.
        waitFor("auto login", () -> count("onLoginResult:") == logins);
    }

    /** Clicks "switch account" at once, before the auto-login dialog's countdown can run out. */
    protected void switchAccount(Hg6kwUser user) {
        user.login();
        assertTrue(showing() instanceof AutoLoginDialog);
        // No idle comes before the click, so the countdown has not run.
        click(showing(), "tv_switch_login");
    }
}
