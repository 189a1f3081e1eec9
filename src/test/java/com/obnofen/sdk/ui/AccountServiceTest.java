/*
 * Walks the account FAQ, opened from the login screen, through history lookup, customer-service
 * contacts and phone-code retrieval of an account or a password, using codes the stub server
 * issues. faq() starts every test: it logs test001 in and out, so there is one history row and the
 * login screen is up. sendCode fills in PHONE and waits for the code page. Tests then read the
 * issued code back from the server, and some type a wrong code first. The last two tests close
 * screens while server answers are still pending and wait past them.
 */
package com.obnofen.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obnofen.sdk.ui.accountfaq.AccountFAQDialog;
import com.obnofen.sdk.ui.accountlogin.AccountLoginDialog;
import com.obnofen.sdk.ui.retrieveservice.RetrieveServiceDialog;
import com.zennerel.channel.hg6kw.Hg6kwUser;
import com.zennerel.channel.hg6kw.SdkTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The account FAQ (history, customer service) and account/password retrieval, from the login screen's FAQ link. */
public class AccountServiceTest extends SdkTestBase {
    /**
     * The number bound to test001; the codes sent to it are read back with lastSmsCode.
     */
    private static final String PHONE = "13800000001";

    private boolean visible(Dialog d, String name) {
        return view(d, name).getVisibility() == View.VISIBLE;
    }

    /** test001 (phone bound) logs in once, logs out, switches to the login screen and opens its FAQ. */
    private Dialog faq() {
        Hg6kwUser user = logIn("test001");
        user.logout();
        switchAccount(user);
        click(await(AccountLoginDialog.class), "view_faq");
        return await(AccountFAQDialog.class);
    }

    private void sendCode(Dialog retrieve) {
        type(retrieve, "et_phone_number", PHONE);
        click(retrieve, "view_open_phone_auth_page");
        // The code page shows only once the send request has been answered.
        waitFor("code page", () -> visible(retrieve, "container_auth_code_input"));
    }

    @Test
    public void faqListsHistoryAccountsAndCustomerService() {
        Dialog faq = faq();
        click(faq, "tv_find_account");
        ListView list = view(faq, "listview_local_account");
        // Exactly one history row, test001 from the login in faq().
        waitFor("history", () -> visible(faq, "container_account_history") && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("test001", ((TextView) row.findViewById(id("tv_account"))).getText().toString());
        // The test goes back from the history to the FAQ menu before opening customer service.
        click(faq, "container_back");
        click(faq, "tv_contact_custom_service");
        assertTrue(visible(faq, "container_customer_service_phone") && text(faq, "tv_custom_service_phone").contains("400-000-0000"));
        assertTrue(visible(faq, "container_customer_service_qq") && text(faq, "tv_custom_service_qq").contains("800000000"));
        assertTrue(visible(faq, "container_customer_service_wechat") && text(faq, "tv_custom_service_wechat").contains("hg6kw_kf"));
    }

    @Test
    public void findAccountShowsTheAccountAndItsLastLoginThenPrefillsLogin() {
        Dialog faq = faq();
        click(faq, "tv_find_account");
        waitFor("history", () -> visible(faq, "container_account_history"));
        click(faq, "tv_account_not_found");
        click(faq, "tv_phone_bound");
        Dialog retrieve = await(RetrieveServiceDialog.class);
        sendCode(retrieve);
        String code = server.lastSmsCode(PHONE);
        // This types whichever of 000000 and 111111 differs from the real code, so the first
        // attempt is always wrong.
        type(retrieve, "view_input_text_auth_code", code.equals("000000") ? "111111" : "000000");
        waitForToast("验证码错误");
        type(retrieve, "view_input_text_auth_code", code);
        waitFor("account page", () -> visible(retrieve, "container_account_history"));
        assertTrue(text(retrieve, "tv_account").contains("test001"));
        // Only checks that the last-login time contains some digit.
        assertTrue(text(retrieve, "tv_last_login_time").matches(".*\\d.*"));
        click(retrieve, "tv_login");
        Dialog login = await(AccountLoginDialog.class);
        assertEquals("test001", text(login, "et_account_input"));
        // The account is prefilled and the password left empty.
        assertEquals("", text(login, "et_password_input"));
    }

    @Test
    public void findPasswordSetsANewPasswordThatLogsIn() {
        Dialog faq = faq();
        click(faq, "tv_find_password");
        click(faq, "tv_phone_bound");
        Dialog retrieve = await(RetrieveServiceDialog.class);
        sendCode(retrieve);
        type(retrieve, "view_input_text_auth_code", server.lastSmsCode(PHONE));
        waitFor("password page", () -> visible(retrieve, "container_modify_password"));
        type(retrieve, "et_password_input", "test001");
        type(retrieve, "et_password_input_confirm", "test001");
        click(retrieve, "tv_password_confirm_modify");
        // A new password equal to the account name is refused with a toast, and the password page
        // stays open.
        assertEquals("新密码不能与账号相同", ShadowToast.getTextOfLatestToast());
        type(retrieve, "et_password_input", "newpass1");
        type(retrieve, "et_password_input_confirm", "newpass1");
        click(retrieve, "tv_password_confirm_modify");
        logIn(await(AccountLoginDialog.class), "test001", "newpass1");
        // Two login results: one from faq() and one with the new password.
        waitFor("second login", () -> count("onLoginResult:") == 2);
    }

    /** A history fetch that fails still leads to finding the account; one that ends after the FAQ closed is dropped. */
    @Test
    public void failedHistoryFetchLeadsToAccountRetrievalAndALateOneIsDropped() {
        Dialog faq = faq();
        // With the server stopped the history fetch fails, and the FAQ falls back to asking
        // whether a phone is bound.
        server.stop();
        click(faq, "tv_find_account");
        waitFor("bound choice", () -> visible(faq, "container_phone_bound_status"));
        click(faq, "tv_phone_bound");
        await(RetrieveServiceDialog.class);
        // A second fetch starts, the FAQ is dismissed, and the test waits 500 ms so the failed
        // answer arrives after the close; it passes if nothing throws.
        click(faq, "tv_find_account");
        faq.dismiss();
        long until = System.currentTimeMillis() + 500;
        waitFor("the late answer", () -> System.currentTimeMillis() > until);
    }

    /** The countdown runs out after 121 s (real time, so this test is slow). */
    @Test
    public void theSameNumberAfterTheCountdownKeepsResendAndALateAnswerIsDropped() throws Exception {
        Dialog faq = faq();
        click(faq, "tv_find_password");
        click(faq, "tv_phone_bound");
        Dialog retrieve = await(RetrieveServiceDialog.class);
        sendCode(retrieve);
        // Sleeps past the 121 s countdown with 2 s to spare.
        Thread.sleep(123000);
        waitFor("resend", () -> text(retrieve, "tv_countdown").equals("重新获取验证码"));
        click(retrieve, "container_back");
        // Reopening the code page with the same number keeps the resend link clickable instead of
        // starting a new countdown.
        click(retrieve, "view_open_phone_auth_page");
        assertTrue(view(retrieve, "tv_countdown").isClickable());

        click(retrieve, "tv_countdown");
        retrieve.dismiss();
        // The resend is confirmed as a second sdk.sms.send call on the server; the extra 500 ms
        // and idle let its answer reach the dismissed dialog.
        waitFor("second code", () -> server.calls().stream().filter("sdk.sms.send"::equals).count() == 2);
        Thread.sleep(500);
        idle(0);
    }
}
