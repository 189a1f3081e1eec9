package com.obnofen.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obnofen.sdk.ui.accountlogin.AccountLoginDialog;
import com.obnofen.sdk.ui.autologin.AutoLoginDialog;
import com.obnofen.sdk.ui.phonebinding.PhoneBindingAlertDialog;
import com.obnofen.sdk.ui.phonebinding.PhoneBindingDialog;
import com.obnofen.sdk.ui.phonelogin.PhoneLoginDialog;
import com.obnofen.sdk.ui.realname.RealNameAuthAlertDialog;
import com.obnofen.sdk.ui.realname.RealNameAuthenticationDialog;
import com.obnofen.stub.server.SdkServer;
import com.zennerel.channel.hg6kw.Hg6kwPay;
import com.zennerel.channel.hg6kw.Hg6kwUser;
import com.zennerel.channel.hg6kw.SdkTestBase;
import com.zennerel.sdk.models.MergePayParams;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Phone binding after login, the real-name form and heartbeats, driven through the SDK's screens. */
public class BindingRealNameTest extends SdkTestBase {
    static final String ADULT_ID = "110101199001011237";
    private static final String PHONE = "13900000002";

    static <T extends View> T v(Dialog d, String name) {
        return d.findViewById(d.getContext().getResources().getIdentifier(name, "id", d.getContext().getPackageName()));
    }

    static void click(Dialog d, String name) {
        v(d, name).performClick();
    }

    /** Types, then moves the clock on so that a code screen's request (posted 500 ms later) is sent. */
    static void type(Dialog d, String name, String text) {
        ((EditText) v(d, name)).setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static <T extends Dialog> T await(Class<T> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(showing()));
        return type.cast(showing());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog accountLoginScreen(Hg6kwUser user) {
        user.login();
        click(await(PhoneLoginDialog.class), "view_account_login");
        return await(AccountLoginDialog.class);
    }

    static void login(Dialog screen, String name, String password) {
        type(screen, "et_account_input", name);
        type(screen, "et_password_input", password);
        ((CheckBox) v(screen, "checkbox_treaty")).setChecked(true);
        click(screen, "tv_login");
    }

    private static void verify(Dialog form, String name, String id) {
        type(form, "et_name", name);
        type(form, "et_id_number", id);
        click(form, "tv_verify");
    }

    /** test002 (no phone, type 4) logs in, declines binding and lands on the real-name form. */
    private Dialog realNameForm(Hg6kwUser user) {
        login(accountLoginScreen(user), "test002", "abc123");
        click(await(PhoneBindingAlertDialog.class), "tv_binding_cancel");
        return await(RealNameAuthenticationDialog.class);
    }

    @Test
    public void bindingAlertBindsThePhoneThenAsksForRealName() {
        login(accountLoginScreen(initGame()), "test002", "abc123");
        click(await(PhoneBindingAlertDialog.class), "tv_binding");
        Dialog binding = await(PhoneBindingDialog.class);
        type(binding, "et_phone_number", PHONE);
        click(binding, "view_open_phone_auth_page");
        waitFor("code page", () -> v(binding, "container_auth_code_input").getVisibility() == View.VISIBLE);
        String code = server.lastSmsCode(PHONE);
        type(binding, "view_input_text_auth_code", code.equals("000000") ? "111111" : "000000");
        waitFor("refusal", () -> "验证码错误".equals(toast()));
        assertTrue(binding.isShowing());
        type(binding, "view_input_text_auth_code", code);
        await(RealNameAuthenticationDialog.class);
        assertFalse(binding.isShowing());
    }

    @Test
    public void laterLeadsToRealNameWhereAnAdultCompletesTheLogin() {
        Dialog form = realNameForm(initGame());
        verify(form, "张三", ADULT_ID);
        waitForEvent("onLoginResult:");
        assertFalse(form.isShowing());
    }

    @Test
    public void secondLoginOnThisDeviceSkipsTheBindingAlert() {
        Hg6kwUser user = initGame();
        realNameForm(user);
        user.logout();
        user.login();
        assertTrue(showing() instanceof AutoLoginDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(RealNameAuthenticationDialog.class);
    }

    @Test
    public void realNameRefusesEmptyOrIllFormedInputAndMinors() {
        Dialog form = realNameForm(initGame());
        verify(form, " ", ADULT_ID);
        assertEquals("名字或者身份证不能为空！", toast());
        verify(form, "Zhang San", ADULT_ID);
        assertEquals("请输入真实姓名", toast());
        verify(form, "张三", "110101199001011238");
        assertEquals("请输入正确的身份证号码", toast());
        assertFalse(server.calls().contains("sdk.user.realName"));
        verify(form, "张三", "110101201505051232");
        waitForEvent("onResult:");
        assertEquals("onResult:404103:该账号未成年，处于不可登录时间段", events.get(events.size() - 1));
        assertFalse(events.stream().anyMatch(e -> e.startsWith("onLoginResult")));
    }

    @Test
    public void lostSessionClosesTheRealNameForm() {
        Dialog form = realNameForm(initGame());
        server.stop();
        server = SdkServer.start(PORT);
        verify(form, "张三", ADULT_ID);
        waitFor("form closed", () -> !form.isShowing());
        assertEquals("登录已失效，请重新登录", toast());
    }

    @Test
    public void realNameOpenedFromPayCannotBeLeftUnverified() {
        login(accountLoginScreen(initGame()), "test003", "abc123");
        waitForEvent("onLoginResult:");
        new Hg6kwPay().pay(new MergePayParams());
        Dialog alert = await(RealNameAuthAlertDialog.class);
        click(alert, "container_back");
        assertFalse(alert.isShowing());
        new Hg6kwPay().pay(new MergePayParams());
        click(await(RealNameAuthAlertDialog.class), "tv_real_name_auth");
        Dialog form = await(RealNameAuthenticationDialog.class);
        click(form, "container_back");
        assertTrue(form.isShowing());
        assertFalse(server.calls().contains("sdk.pay.getAppOrder"));
    }

    @Test
    public void heartbeatOfAMinorLogsTheAccountOut() {
        login(accountLoginScreen(initGame()), "test004", "abc123");
        waitForEvent("onLogoutResult");
        assertTrue(server.calls().contains("sdk.user.heartbeat"));
        assertTrue(events.stream().anyMatch(e -> e.startsWith("onLoginResult:")));
    }
}
