/*
 * Covers what happens after login for accounts without a bound phone or a real name, using the
 * stub server's fixed accounts. test002 meets the binding alert and then the real-name form,
 * test003 meets the real-name alert on pay, and test004 is logged out by heartbeat. realNameForm
 * and sendBindingCode carry a test up to the form or up to the code request, and verifyRealName
 * submits a name and an ID. Late server answers to closed dialogs are tested by waiting past them.
 */
package com.obnofen.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.obnofen.sdk.ui.autologin.AutoLoginDialog;
import com.obnofen.sdk.ui.phonebinding.PhoneBindingAlertDialog;
import com.obnofen.sdk.ui.phonebinding.PhoneBindingDialog;
import com.obnofen.sdk.ui.realname.RealNameAuthAlertDialog;
import com.obnofen.sdk.ui.realname.RealNameAuthenticationDialog;
import com.obnofen.stub.server.SdkServer;
import com.zennerel.channel.hg6kw.Hg6kwPay;
import com.zennerel.channel.hg6kw.Hg6kwUser;
import com.zennerel.channel.hg6kw.SdkTestBase;
import com.zennerel.extension.common.ui.LoadingDialog;
import com.zennerel.sdk.models.MergePayParams;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Phone binding after login, the real-name form and heartbeats, driven through the SDK's screens. */
public class BindingRealNameTest extends SdkTestBase {
    /**
     * The number the binding code is sent to and read back for.
     */
    private static final String PHONE = "13900000002";

    /** test002 (no phone, type 4) logs in, declines binding and lands on the real-name form. */
    private Dialog realNameForm(Hg6kwUser user) {
        logIn(openAccountLogin(user), "test002", "abc123");
        // Declining the binding alert leads straight to the real-name form.
        click(await(PhoneBindingAlertDialog.class), "tv_binding_cancel");
        return await(RealNameAuthenticationDialog.class);
    }

    /** test002 logs in, takes up the binding alert and asks for a code to PHONE. */
    private Dialog sendBindingCode() {
        logIn(openAccountLogin(initGame()), "test002", "abc123");
        click(await(PhoneBindingAlertDialog.class), "tv_binding");
        Dialog binding = await(PhoneBindingDialog.class);
        type(binding, "et_phone_number", PHONE);
        click(binding, "view_open_phone_auth_page");
        return binding;
    }

    @Test
    public void bindingAlertBindsThePhoneThenAsksForRealName() {
        Dialog binding = sendBindingCode();
        waitFor("code page", () -> view(binding, "container_auth_code_input").getVisibility() == View.VISIBLE);
        String code = server.lastSmsCode(PHONE);
        // A wrong code, chosen to differ from the real one, only toasts, and the binding screen
        // stays open.
        type(binding, "view_input_text_auth_code", code.equals("000000") ? "111111" : "000000");
        waitForToast("验证码错误");
        assertTrue(binding.isShowing());
        type(binding, "view_input_text_auth_code", code);
        await(RealNameAuthenticationDialog.class);
        // The right code closes the binding screen and its loading dialog and opens the real-name
        // form.
        assertFalse(binding.isShowing());
        assertNull(showing(LoadingDialog.class));
    }

    @Test
    public void codeSentAfterTheBindingScreenClosedIsDropped() {
        // The screen is closed right after the request; the test waits for the call and then 500
        // ms more, so the answer arrives with nothing left to update.
        sendBindingCode().dismiss();
        waitFor("the code request", () -> server.calls().contains("sdk.sms.send"));
        long until = System.currentTimeMillis() + 500;
        waitFor("the late answer", () -> System.currentTimeMillis() > until);
    }

    @Test
    public void laterLeadsToRealNameWhereAnAdultCompletesTheLogin() {
        Dialog form = realNameForm(initGame());
        verifyRealName(form, "张三", ADULT_ID);
        waitForEvent("onLoginResult:");
        // An adult ID completes the login that the form held back, and closes the form.
        assertFalse(form.isShowing());
    }

    @Test
    public void secondLoginOnThisDeviceSkipsTheBindingAlert() {
        Hg6kwUser user = initGame();
        realNameForm(user);
        user.logout();
        user.login();
        // On this device's second login the auto-login dialog shows, and after 2 s the real-name
        // form appears without the binding alert.
        assertTrue(showing() instanceof AutoLoginDialog);
        idle(2000);
        await(RealNameAuthenticationDialog.class);
    }

    @Test
    public void realNameRefusesEmptyOrIllFormedInputAndMinors() {
        Dialog form = realNameForm(initGame());
        // A blank name counts as empty.
        verifyRealName(form, " ", ADULT_ID);
        assertEquals("名字或者身份证不能为空！", ShadowToast.getTextOfLatestToast());
        // A Latin name is refused as not a real name.
        verifyRealName(form, "Zhang San", ADULT_ID);
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        verifyRealName(form, "张三", "110101199001011238");
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        // None of the three refused inputs reached the server.
        assertFalse(server.calls().contains("sdk.user.realName"));
        verifyRealName(form, "张三", "110101201505051232");
        // A well-formed minor's ID passes the local checks, the server answers with 404103 through
        // onResult, and no login result is sent.
        waitForEvent("onResult:");
        assertEquals("onResult:404103:该账号未成年，处于不可登录时间段", events.get(events.size() - 1));
        assertEquals(0, count("onLoginResult"));
    }

    @Test
    public void lostSessionClosesTheRealNameForm() {
        Dialog form = realNameForm(initGame());
        server.stop();
        // A fresh server on the same PORT no longer knows the session, so the submit gets an
        // expired-login answer and the form closes.
        server = SdkServer.start(PORT);
        verifyRealName(form, "张三", ADULT_ID);
        waitFor("form closed", () -> !form.isShowing());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void realNameOpenedFromPayCannotBeLeftUnverified() {
        logIn("test003");
        new Hg6kwPay().pay(new MergePayParams());
        Dialog alert = await(RealNameAuthAlertDialog.class);
        click(alert, "container_back");
        // Back on the pay alert simply closes it.
        assertFalse(alert.isShowing());
        new Hg6kwPay().pay(new MergePayParams());
        click(await(RealNameAuthAlertDialog.class), "tv_real_name_auth");
        Dialog form = await(RealNameAuthenticationDialog.class);
        click(form, "container_back");
        // On the form opened from pay, back is ignored and no order is requested while the account
        // is unverified.
        assertTrue(form.isShowing());
        assertFalse(server.calls().contains("sdk.pay.getAppOrder"));
    }

    @Test
    public void heartbeatOfAMinorLogsTheAccountOut() {
        logIn(openAccountLogin(initGame()), "test004", "abc123");
        waitForEvent("onLogoutResult");
        assertTrue(server.calls().contains("sdk.user.heartbeat"));
        // The minor's login succeeds first, and the heartbeat then leads to the logout.
        assertTrue(events.stream().anyMatch(e -> e.startsWith("onLoginResult:")));
    }
}
