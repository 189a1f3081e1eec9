package com.obnofen.sdk.ui;

import static com.obnofen.sdk.ui.BindingRealNameTest.accountLoginScreen;
import static com.obnofen.sdk.ui.BindingRealNameTest.await;
import static com.obnofen.sdk.ui.BindingRealNameTest.click;
import static com.obnofen.sdk.ui.BindingRealNameTest.login;
import static com.obnofen.sdk.ui.BindingRealNameTest.toast;
import static com.obnofen.sdk.ui.BindingRealNameTest.type;
import static com.obnofen.sdk.ui.BindingRealNameTest.v;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obnofen.sdk.ui.accountfaq.AccountFAQDialog;
import com.obnofen.sdk.ui.accountlogin.AccountLoginDialog;
import com.obnofen.sdk.ui.autologin.AutoLoginDialog;
import com.obnofen.sdk.ui.retrieveservice.RetrieveServiceDialog;
import com.zennerel.channel.hg6kw.Hg6kwUser;
import com.zennerel.channel.hg6kw.SdkTestBase;

import org.junit.Test;

/** The account FAQ (history, customer service) and account/password retrieval, from the login screen's FAQ link. */
public class AccountServiceTest extends SdkTestBase {
    private static final String PHONE = "13800000001";

    private static String text(Dialog d, String name) {
        return ((TextView) v(d, name)).getText().toString();
    }

    private static boolean visible(Dialog d, String name) {
        return v(d, name).getVisibility() == View.VISIBLE;
    }

    /** test001 (phone bound) logs in once, logs out, switches to the login screen and opens its FAQ. */
    private Dialog faq() {
        Hg6kwUser user = initGame();
        login(accountLoginScreen(user), "test001", "abc123");
        waitForEvent("onLoginResult:");
        user.logout();
        user.login();
        // Switch before the looper runs: the dialog's spinning animation moves the clock on to the auto-login.
        Dialog autoLogin = showing();
        assertTrue(autoLogin instanceof AutoLoginDialog);
        click(autoLogin, "tv_switch_login");
        click(await(AccountLoginDialog.class), "view_faq");
        return await(AccountFAQDialog.class);
    }

    private void sendCode(Dialog retrieve) {
        type(retrieve, "et_phone_number", PHONE);
        click(retrieve, "view_open_phone_auth_page");
        waitFor("code page", () -> visible(retrieve, "container_auth_code_input"));
    }

    @Test
    public void faqListsHistoryAccountsAndCustomerService() {
        Dialog faq = faq();
        click(faq, "tv_find_account");
        ListView list = v(faq, "listview_local_account");
        waitFor("history", () -> visible(faq, "container_account_history") && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        int accountId = row.getResources().getIdentifier("tv_account", "id", row.getContext().getPackageName());
        assertEquals("test001", ((TextView) row.findViewById(accountId)).getText().toString());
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
        type(retrieve, "view_input_text_auth_code", code.equals("000000") ? "111111" : "000000");
        waitFor("refusal", () -> "验证码错误".equals(toast()));
        type(retrieve, "view_input_text_auth_code", code);
        waitFor("account page", () -> visible(retrieve, "container_account_history"));
        assertTrue(text(retrieve, "tv_account").contains("test001"));
        assertTrue(text(retrieve, "tv_last_login_time").matches(".*\\d.*"));
        click(retrieve, "tv_login");
        Dialog login = await(AccountLoginDialog.class);
        assertEquals("test001", text(login, "et_account_input"));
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
        assertEquals("新密码不能与账号相同", toast());
        type(retrieve, "et_password_input", "newpass1");
        type(retrieve, "et_password_input_confirm", "newpass1");
        click(retrieve, "tv_password_confirm_modify");
        login(await(AccountLoginDialog.class), "test001", "newpass1");
        waitFor("second login", () -> events.stream().filter(e -> e.startsWith("onLoginResult:")).count() == 2);
    }
}
