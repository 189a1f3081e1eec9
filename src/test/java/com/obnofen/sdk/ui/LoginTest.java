package com.obnofen.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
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
import com.obnofen.sdk.ui.accountlogin.AccountLoginDialog;
import com.obnofen.sdk.ui.autologin.AutoLoginDialog;
import com.obnofen.sdk.ui.phonelogin.PhoneLoginDialog;
import com.obnofen.sdk.ui.treaty.TreatyDialog;
import com.obnofen.stub.media.MediaReportProxy;
import com.zennerel.channel.hg6kw.Hg6kwUser;
import com.zennerel.channel.hg6kw.SdkTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import quick.login.core.auth.manager.PhoneAuthManager;

/** The login jobs, each started with Hg6kwUser.login() and driven through the SDK's screens. */
public class LoginTest extends SdkTestBase {

    @After
    public void noCarrier() {
        PhoneAuthManager.setPhoneNumber(null);
    }

    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private View view(Dialog dialog, String name) {
        return dialog.findViewById(id(name));
    }

    private String text(Dialog dialog, String name) {
        return ((TextView) view(dialog, name)).getText().toString();
    }

    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private Dialog waitForDialog(Class<?> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(showing()));
        return showing();
    }

    private long count(String prefix) {
        return events.stream().filter(e -> e.startsWith(prefix)).count();
    }

    /** From the phone login screen that a device without accounts shows, over to the account screen. */
    private Dialog openAccountLogin(Hg6kwUser user) {
        user.login();
        view(waitForDialog(PhoneLoginDialog.class), "view_account_login").performClick();
        return waitForDialog(AccountLoginDialog.class);
    }

    private void submit(Dialog dialog, String account, String password) {
        ((TextView) view(dialog, "et_account_input")).setText(account);
        ((TextView) view(dialog, "et_password_input")).setText(password);
        view(dialog, "tv_login").performClick();
    }

    private void accountLogin(Hg6kwUser user, String account) {
        Dialog dialog = openAccountLogin(user);
        ((CheckBox) view(dialog, "checkbox_treaty")).setChecked(true);
        submit(dialog, account, "abc123");
    }

    /** Clicks "switch account" at once, before the auto-login dialog's countdown can run out. */
    private void switchAccount(Hg6kwUser user) {
        user.login();
        assertTrue(showing() instanceof AutoLoginDialog);
        view(showing(), "tv_switch_login").performClick();
    }

    @Test
    public void oneTapFallsBackToPhoneLoginOrLogsInWithTheCarrierNumber() {
        Hg6kwUser user = initGame();
        user.login();
        waitForDialog(PhoneLoginDialog.class);

        PhoneAuthManager.setPhoneNumber("13800000001");
        user.login();
        waitForEvent("onLoginResult:");
        assertTrue(server.calls().contains("sdk.user.oneTapLogin"));
        assertTrue(events.get(1), events.get(1).contains("\"username\":\"test001\""));
    }

    @Test
    public void phoneCodeLoginRegistersANewNumber() {
        MediaReportProxy.clearReports();
        initGame().login();
        Dialog dialog = waitForDialog(PhoneLoginDialog.class);
        ((CheckBox) view(dialog, "checkbox_treaty")).setChecked(true);
        ((TextView) view(dialog, "et_phone_number")).setText("13900000002");
        view(dialog, "view_open_phone_auth_page").performClick();
        waitFor("countdown", () -> text(dialog, "tv_countdown").matches("\\d+秒后重新获取"));

        String code = server.lastSmsCode("13900000002");
        TextView codeInput = (TextView) view(dialog, "view_input_text_auth_code");
        codeInput.setText(code.equals("000000") ? "111111" : "000000");
        later(500);
        waitForToast("验证码错误");
        assertEquals(0, count("onLoginResult"));

        codeInput.setText(code);
        later(500);
        waitForEvent("onLoginResult:");
        assertTrue(events.get(1).contains("\"username\":\"m13900000002\""));
        assertTrue(MediaReportProxy.REPORTS.stream().anyMatch(r -> r.matches("registerReport:\\d+")));
    }

    @Test
    public void accountLoginChecksItsInputsThenWelcomesAndSavesTheAccount() {
        MediaReportProxy.clearReports();
        Dialog dialog = openAccountLogin(initGame());
        submit(dialog, "test001", "abc123");
        waitForToast("请同意服务条款");
        ((CheckBox) view(dialog, "checkbox_treaty")).setChecked(true);
        submit(dialog, "", "abc123");
        waitForToast("请输入账号");
        submit(dialog, "test001", "");
        waitForToast("请输入密码");
        submit(dialog, "test001", "wrong1");
        waitForToast("账号或密码错误");
        assertEquals(0, count("onLoginResult"));

        submit(dialog, "test001", "abc123");
        waitForEvent("onLoginResult:");
        String extension = HgAccountManager.getInstance().getUserAccount().getExtension();
        assertEquals("onLoginResult:" + extension, events.get(1));
        assertTrue(extension.contains("\"username\":\"test001\""));
        assertTrue(MediaReportProxy.REPORTS.contains("loginReport:" + HgAccountManager.getInstance().getUserAccount().getUid()));
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("欢迎回来，test001", ((TextView) toast.findViewById(id("tv_welcome_content"))).getText().toString());
        assertTrue(SqlManager.getInstance().isAccountExist("test001"));
    }

    private void autoLogin(Hg6kwUser user, int logins) {
        user.login();
        assertTrue(showing() instanceof AutoLoginDialog);
        later(1000);
        waitFor("auto login", () -> count("onLoginResult:") == logins);
    }

    @Test
    public void autoLoginLogsInTheSavedAccountWithPasswordOrToken() {
        Hg6kwUser user = initGame();
        accountLogin(user, "test001");
        waitForEvent("onLoginResult:");
        user.logout();
        autoLogin(user, 2);
        assertEquals(2, server.calls().stream().filter("sdk.user.login"::equals).count());

        // A phone account has no password: its saved token logs it in.
        user.logout();
        PhoneAuthManager.setPhoneNumber("13800000003");
        switchAccount(user);
        waitForDialog(AccountLoginDialog.class);
        view(showing(), "container_back").performClick();
        waitFor("one-tap login", () -> count("onLoginResult:") == 3);
        user.logout();
        autoLogin(user, 4);
        assertTrue(server.calls().contains("sdk.user.tokenLogin"));
        assertTrue(events.get(events.size() - 1).contains("\"username\":\"test003\""));
    }

    @Test
    public void switchAccountOffersTheHistoryWhereAnEntryCanBeDeleted() {
        Hg6kwUser user = initGame();
        accountLogin(user, "test001");
        waitForEvent("onLoginResult:");
        user.logout();
        switchAccount(user);
        Dialog dialog = waitForDialog(AccountLoginDialog.class);
        later(2000);
        assertEquals(1, count("onLoginResult:"));

        view(dialog, "iv_account_history").performClick();
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getListView();
        assertEquals(1, list.getAdapter().getCount());
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("test001", ((TextView) item.findViewById(id("tv_account"))).getText().toString());
        item.findViewById(id("iv_delete")).performClick();
        view(waitForDialog(AlertDialog.class), "tv_confirm").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(popup.isShowing());
        assertEquals("", text(dialog, "et_account_input"));
        assertFalse(SqlManager.getInstance().isAccountExist("test001"));
        assertTrue(HgAccountManager.getInstance().isLocalAccountListEmpty());
    }

    @Test
    public void treatyLinksOpenTheirPages() {
        initGame().login();
        Dialog phone = waitForDialog(PhoneLoginDialog.class);
        view(phone, "view_user_treaty").performClick();
        assertTreatyPage("/treaty/user?");
        clickSpan(phone, 1);
        assertTreatyPage("/treaty/privacy?");
        view(phone, "view_account_login").performClick();
        Dialog account = waitForDialog(AccountLoginDialog.class);
        clickSpan(account, 0);
        assertTreatyPage("/treaty/user?");
    }

    private void clickSpan(Dialog dialog, int index) {
        TextView treaty = (TextView) view(dialog, "tv_treaty");
        ((Spanned) treaty.getText()).getSpans(0, treaty.length(), ClickableSpan.class)[index].onClick(treaty);
    }

    private void assertTreatyPage(String page) {
        Dialog treaty = waitForDialog(TreatyDialog.class);
        String url = shadowOf((WebView) view(treaty, "web_view")).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:" + PORT + page));
        treaty.dismiss();
    }
}
