/*
 * Drives the SDK's login screens the way a player would and checks each outcome in three places:
 * the game callbacks recorded in events, the request names the server saw through server.calls(),
 * and the entries in MediaReportProxy.REPORTS. Each test starts the game with initGame from
 * SdkTestBase, calls Hg6kwUser.login() and then finds views by their layout id names.
 * PhoneAuthManager.setPhoneNumber decides whether a carrier number is available. With null, a
 * login falls back to the phone login screen; with a number, it logs in by one tap.
 */
package com.obnofen.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.obnofen.sdk.manager.HgAccountManager;
import com.obnofen.sdk.manager.SqlManager;
import com.obnofen.sdk.manager.UiManager;
import com.obnofen.sdk.ui.accountlogin.AccountLoginDialog;
import com.obnofen.sdk.ui.phonelogin.PhoneLoginDialog;
import com.obnofen.sdk.ui.treaty.TreatyDialog;
import com.obnofen.stub.media.MediaReportProxy;
import com.zennerel.channel.hg6kw.Hg6kwUser;
import com.zennerel.channel.hg6kw.SdkTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import quick.login.core.auth.manager.PhoneAuthManager;

/** The login jobs, each started with Hg6kwUser.login() and driven through the SDK's screens. */
public class LoginTest extends SdkTestBase {

    @After
    public void noCarrier() {
        // JUnit 4 runs this before the base class's endGame. The carrier number is set through a
        // static call, so without this reset it would carry into the next test and turn that
        // test's first login into a one-tap login.
        PhoneAuthManager.setPhoneNumber(null);
    }

    @Test
    public void oneTapFallsBackToPhoneLoginOrLogsInWithTheCarrierNumber() {
        Hg6kwUser user = initGame();
        user.login();
        // No carrier number is set yet, so the first login lands on the phone login screen.
        await(PhoneLoginDialog.class);

        PhoneAuthManager.setPhoneNumber("13800000001");
        // With a number set, the same user's second login goes out as a one-tap request instead.
        user.login();
        waitForEvent("onLoginResult:");
        assertTrue(server.calls().contains("sdk.user.oneTapLogin"));
        // Index 1 is used because index 0 is the onInit that initGame waited for; the message
        // argument prints the event if the check fails.
        assertTrue(events.get(1), events.get(1).contains("\"username\":\"test001\""));
    }

    /** The phone login screen of a device without accounts, after a code was sent to 13900000002. */
    private Dialog codePage() {
        initGame().login();
        Dialog dialog = await(PhoneLoginDialog.class);
        ((CheckBox) view(dialog, "checkbox_treaty")).setChecked(true);
        ((TextView) view(dialog, "et_phone_number")).setText("13900000002");
        // Sends the code request; the countdown label showing a number of seconds is what the
        // helper waits on before it returns.
        click(dialog, "view_open_phone_auth_page");
        waitFor("countdown", () -> text(dialog, "tv_countdown").matches("\\d+秒后重新获取"));
        return dialog;
    }

    @Test
    public void phoneCodeLoginRegistersANewNumber() {
        MediaReportProxy.clearReports();
        Dialog dialog = codePage();

        String code = server.lastSmsCode("13900000002");
        TextView codeInput = view(dialog, "view_input_text_auth_code");
        // Picks a code that is surely wrong: 000000, unless the real code is 000000, in which case
        // 111111.
        codeInput.setText(code.equals("000000") ? "111111" : "000000");
        // The screen posts its check 500 ms after the text changes, so the looper clock has to
        // move on for the request to go out.
        idle(500);
        waitForToast("验证码错误");
        // A wrong code must not log the game in.
        assertEquals(0, count("onLoginResult"));

        codeInput.setText(code);
        idle(500);
        waitForEvent("onLoginResult:");
        // A number with no account yet gets a new account named m followed by the number.
        assertTrue(events.get(1).contains("\"username\":\"m13900000002\""));
        // The registration is also reported to the media proxy, with a numeric id.
        assertTrue(MediaReportProxy.REPORTS.stream().anyMatch(r -> r.matches("registerReport:\\d+")));
    }

    /** The countdown runs out after 121 s (real time, so this test is slow). */
    @Test
    public void theSameNumberAfterTheCountdownKeepsResendAndALateLoginStillLogsIn() throws Exception {
        Dialog dialog = codePage();
        // Sleeps past the 121 s countdown with a 2 s margin; the countdown follows real time,
        // which idle() cannot advance.
        Thread.sleep(123000);
        waitFor("resend", () -> text(dialog, "tv_countdown").equals("重新获取验证码"));
        // Going back and reopening the code page with the same number must not start a new
        // countdown, so the label stays the clickable resend text.
        click(dialog, "container_back");
        click(dialog, "view_open_phone_auth_page");
        assertTrue(view(dialog, "tv_countdown").isClickable());

        ((TextView) view(dialog, "view_input_text_auth_code")).setText(server.lastSmsCode("13900000002"));
        idle(500);
        // Closing the screen while the check is under way does not stop the login callback.
        dialog.dismiss();
        waitForEvent("onLoginResult:");
    }

    @Test
    public void accountLoginChecksItsInputsThenWelcomesAndSavesTheAccount() {
        MediaReportProxy.clearReports();
        Dialog dialog = openAccountLogin(initGame());
        // The click with the treaty unticked comes first. logIn ticks the treaty from here on, so
        // the next steps test the empty account, the empty password and a wrong password in turn.
        click(dialog, "tv_login");
        waitForToast("请同意服务条款");
        logIn(dialog, "", "abc123");
        waitForToast("请输入账号");
        logIn(dialog, "test001", "");
        waitForToast("请输入密码");
        logIn(dialog, "test001", "wrong1");
        waitForToast("账号或密码错误");
        // None of the refused attempts reached the game.
        assertEquals(0, count("onLoginResult"));

        logIn(dialog, "test001", "abc123");
        waitForEvent("onLoginResult:");
        String extension = HgAccountManager.getInstance().getUserAccount().getExtension();
        // The callback carries exactly the extension the account manager stores for the logged-in
        // user.
        assertEquals("onLoginResult:" + extension, events.get(1));
        assertTrue(extension.contains("\"username\":\"test001\""));
        // The login report carries the uid of the account that is now logged in.
        assertTrue(MediaReportProxy.REPORTS.contains("loginReport:" + HgAccountManager.getInstance().getUserAccount().getUid()));
        // The welcome toast uses a custom view, so its text is read from the tv_welcome_content
        // view rather than from the toast's own text.
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("欢迎回来，test001", ((TextView) toast.findViewById(id("tv_welcome_content"))).getText().toString());
        // A successful account login saves the account in SqlManager.
        assertTrue(SqlManager.getInstance().isAccountExist("test001"));
    }

    @Test
    public void autoLoginLogsInTheSavedAccountWithPasswordOrToken() {
        Hg6kwUser user = logIn("test001");
        user.logout();
        autoLogin(user, 2);
        // There are two sdk.user.login requests: the manual login in logIn and the auto login that
        // followed the logout.
        assertEquals(2, server.calls().stream().filter("sdk.user.login"::equals).count());

        // A phone account has no password: its saved token logs it in.
        user.logout();
        PhoneAuthManager.setPhoneNumber("13800000003");
        // Switching account from the auto-login screen opens account login. Going back from it
        // while a carrier number is set logs in by one tap, which gives the third login callback.
        switchAccount(user);
        await(AccountLoginDialog.class);
        click(showing(), "container_back");
        waitFor("one-tap login", () -> count("onLoginResult:") == 3);
        user.logout();
        // The fourth login is the auto login of that phone account, and it must go out as a token
        // login.
        autoLogin(user, 4);
        assertTrue(server.calls().contains("sdk.user.tokenLogin"));
        assertTrue(events.get(events.size() - 1).contains("\"username\":\"test003\""));
    }

    @Test
    public void loginsAnsweredAfterTheirScreenClosedStillLogIn() {
        Hg6kwUser user = initGame();
        PhoneAuthManager.setPhoneNumber("13800000001");
        user.login();
        // Runs the posted work so that the one-tap request is sent before the screen is closed.
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the one-tap screen before the answer arrives must not drop the login.
        UiManager.getInstance().dismissPhoneAuthLoginDialog();
        waitForEvent("onLoginResult:");
        user.logout();
        user.login();
        // The auto login goes out after a second; the screen closes right after it.
        new Handler(Looper.getMainLooper()).postDelayed(UiManager.getInstance()::dismissAutoLoginDialog, 1000);
        // Advances the clock so that both the delayed auto-login request and the posted dismiss
        // fall due.
        idle(1000);
        waitFor("auto login", () -> count("onLoginResult:") == 2);
    }

    @Test
    public void switchAccountOffersTheHistoryWhereAnEntryCanBeDeleted() {
        Hg6kwUser user = logIn("test001");
        user.logout();
        switchAccount(user);
        Dialog dialog = await(AccountLoginDialog.class);
        // Two seconds pass without a second login callback, so switching account stopped the
        // auto-login countdown.
        idle(2000);
        assertEquals(1, count("onLoginResult:"));

        click(dialog, "iv_account_history");
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getListView();
        // Exactly one saved account, test001, is in the history.
        assertEquals(1, list.getAdapter().getCount());
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("test001", ((TextView) item.findViewById(id("tv_account"))).getText().toString());
        // Deleting an entry first asks for confirmation in an AlertDialog.
        item.findViewById(id("iv_delete")).performClick();
        click(await(AlertDialog.class), "tv_confirm");
        shadowOf(Looper.getMainLooper()).idle();
        // After confirming, the entry leaves the list and the popup closes. The account field is
        // also emptied, and the account is gone from both SqlManager and the local account list.
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(popup.isShowing());
        assertEquals("", text(dialog, "et_account_input"));
        assertFalse(SqlManager.getInstance().isAccountExist("test001"));
        assertTrue(HgAccountManager.getInstance().isLocalAccountListEmpty());
    }

    @Test
    public void treatyLinksOpenTheirPages() {
        initGame().login();
        Dialog phone = await(PhoneLoginDialog.class);
        // The phone screen has its own view for the user treaty, and its second span opens the
        // privacy page; the account screen's first span opens the user treaty again.
        click(phone, "view_user_treaty");
        assertTreatyPage("/treaty/user?");
        clickSpan(phone, 1);
        assertTreatyPage("/treaty/privacy?");
        click(phone, "view_account_login");
        Dialog account = await(AccountLoginDialog.class);
        clickSpan(account, 0);
        assertTreatyPage("/treaty/user?");
    }

    private void clickSpan(Dialog dialog, int index) {
        // A click on the TextView does not reach a span under Robolectric, so the chosen
        // ClickableSpan is invoked directly. An index past the last span throws
        // ArrayIndexOutOfBoundsException.
        TextView treaty = view(dialog, "tv_treaty");
        ((Spanned) treaty.getText()).getSpans(0, treaty.length(), ClickableSpan.class)[index].onClick(treaty);
    }

    private void assertTreatyPage(String page) {
        Dialog treaty = await(TreatyDialog.class);
        String url = shadowOf((WebView) view(treaty, "web_view")).getLastLoadedUrl();
        // Only the start of the URL is checked: the page must come from the server on PORT with
        // the given path, and the trailing ? requires a query after it.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + PORT + page));
        // Closes the treaty page before the next step.
        treaty.dismiss();
    }
}
