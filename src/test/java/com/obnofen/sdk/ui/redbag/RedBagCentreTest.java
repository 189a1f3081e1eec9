/*
 * Opens the red-bag centre after a real login and works through its pages and the dialogs they
 * open, checking labels, toasts, the clipboard and the server's recorded calls. open() is the
 * single entry point. It logs in by phone code or by account, optionally reports an EnterGame
 * role, shows RedBagDialog through UiManager and optionally switches to a page. The overridden
 * click() waits out the loading dialog after every click, including clicks made by base-class
 * helpers. shown() finds a dialog even when a later one covers it, so steps chain without explicit
 * waits.
 */
package com.obnofen.sdk.ui.redbag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnofen.sdk.manager.UiManager;
import com.obnofen.sdk.ui.accountlogin.AccountLoginDialog;
import com.obnofen.sdk.ui.customerservice.CustomerServiceWebDialog;
import com.obnofen.sdk.ui.phonebinding.PhoneBindingAlertDialog;
import com.obnofen.sdk.ui.phonebinding.PhoneBindingDialog;
import com.obnofen.sdk.ui.phonelogin.PhoneLoginDialog;
import com.obnofen.sdk.ui.realname.RealNameAuthenticationDialog;
import com.obnofen.sdk.ui.redbag.pagegift.RedBagExchangeGiftDialog;
import com.obnofen.sdk.ui.redbag.pageprofile.RedBagAccountCancellationAlertDialog;
import com.obnofen.sdk.ui.redbag.pageprofile.RedBagDetailDialog;
import com.obnofen.sdk.ui.redbag.pageprofile.RedBagExchangeDialog;
import com.obnofen.sdk.ui.redbag.pageprofile.RedBagRealNameAuthAlertDialog;
import com.obnofen.sdk.ui.redbag.pageprofile.RedBagResetAccountPasswordDialog;
import com.obnofen.sdk.ui.redbag.pageprofile.RedBagSwitchLoginAlertDialog;
import com.obnofen.sdk.ui.redbag.pageprofile.RedBagWechatBindingAlertDialog;
import com.obnofen.sdk.ui.redbag.pageredbag.RedBagGameSharingDialog;
import com.zennerel.channel.hg6kw.Hg6kwUser;
import com.zennerel.channel.hg6kw.SdkTestBase;
import com.zennerel.extension.common.ui.LoadingDialog;
import com.zennerel.sdk.models.MergeUserExtraData;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The red-bag centre, opened after a login the way the float icon opens it. */
public class RedBagCentreTest extends SdkTestBase {

    /**
     * Set by login() whenever open() is given an account, and kept for later opens in the same
     * test; the switch-login test reuses it to log in again.
     */
    private Hg6kwUser user;

    @Test
    public void redBagPageShowsNoRoleInactiveServerOrTheRoleWithItsLists() {
        // Without a reported role, the page shows the no-role message and the centre never asks
        // the server for its configuration.
        Dialog rb = open("test001", null, null);
        assertEquals(str("hg6kw_text_red_bag_activity_invalid_no_role_info"), text(rb, "emptyContentTextView"));
        assertFalse(server.calls().contains("sdk.redbag.config"));
        // There is no new login here: the second and third opens reuse the first login and only
        // report a role, first on server 300, which the page shows as inactive, then on server 3.
        rb = open(null, "300", null);
        assertEquals(str("hg6kw_text_red_bag_activity_invalid_server_inactive"), text(rb, "emptyContentTextView"));
        rb = open(null, "3", null);
        assertEquals("剑客", text(rb, "roleNameTextView"));
        // The role line shows the level 12 and the server name that open() builds from the id
        // followed by 服.
        assertTrue(text(rb, "roleInfoTextView").matches(".*12.*3服.*"));
        // The default list holds the level red bags; the pay tab swaps in the top-up list, whose
        // row 0 is read next.
        assertEquals("角色等级达到10级", text(row(list(rb), 1), "redBagDescTextView"));
        click(rb, "payRedBagTextView");
        assertEquals("累计充值6元", text(row(list(rb), 0), "redBagDescTextView"));
    }

    @Test
    public void receivingARedBagMarksItReceivedAndARefusalShowsTheMessage() {
        Dialog rb = open("test001", "3", null);
        View row = row(list(rb), 0);
        // Toasts are counted from here on, since the login may already have shown some.
        int toasts = ShadowToast.shownToastCount();
        row.findViewById(id("redBagStatusTextView")).performClick();
        row.findViewById(id("redBagStatusTextView")).performClick(); // again before the answer: refused
        // Each click gets its own answer as a toast, so two more toasts mean that both answers
        // came back.
        waitFor("both answers", () -> ShadowToast.shownToastCount() >= toasts + 2);
        assertTrue(ShadowToast.showedToast("该红包暂不可领取"));
        // Rows are rebuilt from the adapter on every check, so the label reflects the data once
        // the answer has been applied.
        waitFor("received", () -> str("hg6kw_red_bag_received").equals(text(row(list(rb), 0), "redBagStatusTextView")));
        // The list rebinds the row it recycles to the received red bag, whose label receives nothing.
        row = list(rb).getAdapter().getView(0, row, list(rb));
        assertEquals(str("hg6kw_red_bag_received"), text(row, "redBagStatusTextView"));
        // A received red bag's label has no click listener, so it can no longer be tapped to
        // receive.
        assertFalse(row.findViewById(id("redBagStatusTextView")).hasOnClickListeners());
    }

    @Test
    public void giftPageAppendsTheNextPageAndItsDialogCopiesTheCode() {
        Dialog rb = open("test001", null, "view_gift");
        ListView gifts = view(rb, "listview_gift");
        // The gift page starts with one page of 10 gifts.
        assertEquals(10, gifts.getAdapter().getCount());
        // Selecting the last row loads the next page, which is appended rather than replacing the
        // list: 10 plus 2 gives 12.
        gifts.setSelection(9);
        waitFor("page 2", () -> gifts.getAdapter().getCount() == 12);
        // The gift on row 11, the last one of page 2, opens the exchange dialog with its code.
        row(gifts, 11).findViewById(id("getGiftTextView")).performClick();
        Dialog gift = shown(RedBagExchangeGiftDialog.class);
        assertEquals("GIFT-100001-12", text(gift, "tv_gift_code"));
        click(gift, "tv_copy");
        assertEquals("GIFT-100001-12", clip());
    }

    @Test
    public void profileShowsAccountAndPhoneAndBindsAPhone() {
        Dialog rb = open("test002", null, "view_profile");
        // The account is shown as its first two and last two characters around six stars.
        assertEquals("te******02", text(rb, "tv_account"));
        click(rb, "tv_phone_binding");
        Dialog bind = shown(PhoneBindingDialog.class);
        type(bind, "et_phone_number", "13900000000");
        // Sends the code; the wait ends once the server has recorded a code for the number.
        click(bind, "view_open_phone_auth_page");
        waitFor("sms", () -> server.lastSmsCode("13900000000") != null);
        type(bind, "view_input_text_auth_code", server.lastSmsCode("13900000000"));
        // type() already moved the clock on; settle() waits until the binding request has been
        // answered.
        settle();
        waitFor("phone", () -> text(rb, "tv_phone_binding").equals("139****0000"));
        // Once a phone is bound, the masked number replaces the link text and the view is
        // disabled.
        assertFalse(view(rb, "tv_phone_binding").isEnabled());
    }

    @Test
    public void passwordIsSetThenChangedAndAWrongOldOneIsRefused() {
        // An account starting with 1 logs in by phone code in login(), so it has no password yet
        // and the old-password row is hidden.
        Dialog rb = open("13911112222", null, "view_profile");
        click(rb, "tv_modify_password");
        Dialog pw = shown(RedBagResetAccountPasswordDialog.class);
        assertEquals(View.GONE, view(pw, "container_old_password").getVisibility());
        // With no password set, the old password is left empty.
        password(pw, "", "pass11");
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        click(rb, "tv_modify_password");
        pw = shown(RedBagResetAccountPasswordDialog.class);
        // Now the old password is needed. A wrong one is refused with a toast, and the same dialog
        // is used for the retry.
        password(pw, "wrong1", "pass22");
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        password(pw, "pass11", "pass22");
        // The right old password changes the password and closes the dialog.
        assertFalse(pw.isShowing());
    }

    @Test
    public void switchLoginLogsOutAndTheLoginShowsAgain() {
        Dialog rb = open("test001", null, "view_profile");
        click(rb, "tv_switch_login");
        // Confirming the switch logs out: the game gets onLogoutResult and the centre closes.
        click(shown(RedBagSwitchLoginAlertDialog.class), "tv_confirm");
        waitForEvent("onLogoutResult");
        assertFalse(rb.isShowing());
        user.login();
        // After the logout, logging in again shows the account login screen.
        shown(AccountLoginDialog.class);
    }

    @Test
    public void exchangeConfirmsTheRealNameFirstThenKeepsToBalanceAndDailyLimit() {
        Dialog rb = open("test001", null, null);
        // The server records a WeChat binding for test001 before the profile is opened.
        server.bindWechat("test001", "小明");
        click(rb, "view_profile");
        click(rb, "tv_exchange");
        // The first exchange tap asks to confirm the real name, which is masked to its last
        // character.
        Dialog alert = shown(RedBagRealNameAuthAlertDialog.class);
        assertEquals("**三", text(alert, "tv_name"));
        click(alert, "tv_confirm");
        // After confirming, the same tap opens the exchange dialog with its single and daily
        // limits.
        click(rb, "tv_exchange");
        Dialog ex = shown(RedBagExchangeDialog.class);
        assertEquals("单次最高可兑换100元，每人每天可兑换1次", text(ex, "contentTextView"));
        // exchange() takes a grid position, not a sum; exchanging position 2 leaves a balance of
        // 2.50.
        exchange(ex, 2);
        waitFor("balance", () -> text(rb, "tv_red_bag_balance").equals("2.50元"));
        assertFalse(ex.isShowing());
        click(rb, "tv_exchange");
        ex = shown(RedBagExchangeDialog.class);
        // Position 1 is refused for the withdrawal requirement, and position 0 for the daily limit
        // of one exchange, which is already used.
        exchange(ex, 1);
        assertEquals("未达到提现要求", ShadowToast.getTextOfLatestToast());
        exchange(ex, 0);
        assertEquals("今日兑换次数已用完", ShadowToast.getTextOfLatestToast());
        click(rb, "tv_red_bag_detail");
        Dialog detail = shown(RedBagDetailDialog.class);
        // Waits for the detail list to load before its first row is read.
        settle();
        assertEquals("10", text(row(view(detail, "listview_red_bag_detail"), 0), "tv_amount"));
    }

    @Test
    public void wechatBindingAlertShowsItsCodeAndTheCustomerServiceAccount() {
        Dialog rb = open("test001", null, "view_profile");
        click(rb, "tv_wechat_binding");
        // WeChat binding also asks to confirm the real name first.
        click(shown(RedBagRealNameAuthAlertDialog.class), "tv_confirm");
        click(rb, "tv_wechat_binding");
        Dialog wx = shown(RedBagWechatBindingAlertDialog.class);
        // The code arrives from the server; the label ends with six upper-case hex digits.
        waitFor("binding code", () -> text(wx, "tv_binding_code").matches(".*[0-9A-F]{6}"));
        assertEquals("1.添加客服微信号 hg6kw_kf 为好友\n2.发送绑定码完成绑定", text(wx, "tv_content"));
        click(wx, "tv_copy_and_binding");
        // Only the code is copied, and the label is the prefix followed by that same code.
        assertTrue(clip().matches("[0-9A-F]{6}"));
        assertEquals("您的绑定码：" + clip(), text(wx, "tv_binding_code"));
    }

    @Test
    public void realNameInfoAsksForTheRealNameFirstWhenMissing() {
        Dialog rb = open("test003", null, "view_profile");
        // test003 has no verified real name yet, so the tap opens the real-name form. Once the
        // name is verified, the status view shows and the same tap opens the customer-service web
        // page instead.
        click(rb, "view_real_name_auth");
        verifyRealName(shown(RealNameAuthenticationDialog.class), "王五", ADULT_ID);
        waitFor("verified", () -> view(rb, "tv_real_name_auth_status").getVisibility() == View.VISIBLE);
        click(rb, "view_real_name_auth");
        shown(CustomerServiceWebDialog.class);
    }

    @Test
    public void customerServiceAndAccountCancellationShowTheServiceAccounts() {
        Dialog rb = open("test001", null, "view_profile");
        click(rb, "view_toggle_customer_service");
        // The toggle reveals the customer-service panel.
        assertEquals(View.VISIBLE, view(rb, "container_customer_service").getVisibility());
        assertTrue(text(rb, "tv_customer_service_info").contains("400-000-0000"));
        click(rb, "tv_contact_customer_service");
        // The contact link starts an activity whose data ends with the same number that the
        // cancellation alert's copy_qq button copies.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("uin=800000000"));
        click(rb, "view_account_cancellation");
        Dialog cancel = shown(RedBagAccountCancellationAlertDialog.class);
        assertTrue(text(cancel, "tv_custom_service_wechat").contains("hg6kw_kf"));
        click(cancel, "tv_copy_qq");
        assertEquals("800000000", clip());
    }

    @Test
    public void gameSharingDialogLoadsTheQrImageAndCopiesTheLink() {
        Dialog rb = open("test001", "3", null);
        click(rb, "shareGameTextView");
        Dialog share = shown(RedBagGameSharingDialog.class);
        ImageView qr = view(share, "qrCodeImageView");
        // The QR image loads asynchronously; it is done once the drawable is a bitmap, which is 64
        // px wide.
        waitFor("qr", () -> qr.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
        click(share, "copyUrlTextView");
        assertEquals("https://sdk.example/share", clip());
    }

    @Test
    public void activityRuleOpensTheMessageAlert() {
        Dialog rb = open("test001", "3", null);
        click(rb, "activityRuleTextView");
        // The rule text opens the message alert with the rules' title and text, and its close icon
        // dismisses it.
        Dialog rule = shown(RedBagMessageAlertDialog.class);
        assertEquals("活动规则", text(rule, "tv_title"));
        assertTrue(text(rule, "tv_message").startsWith("1.活动期间"));
        click(rule, "iv_close");
        assertFalse(rule.isShowing());
    }

    /** Logs in (account set), reports a role (serverId set), opens the centre (on page, when set). */
    private Dialog open(String account, String serverId, String page) {
        // With no account, the login and user from an earlier open() in the same test are reused.
        if (account != null) {
            login(account);
        }
        if (serverId != null) {
            MergeUserExtraData data = new MergeUserExtraData();
            // An EnterGame record with the given server id; the server name is the id followed by
            // 服, which the role line shows.
            data.setDataType(MergeUserExtraData.DataType.EnterGame);
            data.setServerId(serverId);
            data.setServerName(serverId + "服");
            data.setRoleId("role1");
            data.setRoleName("剑客");
            data.setRoleLevel("12");
            user.submitExtraData(data);
        }
        UiManager.getInstance().showRedBagDialog();
        Dialog rb = shown(RedBagDialog.class);
        // Waits for the centre's first requests before a page tab is clicked.
        settle();
        if (page != null) {
            click(rb, page);
        }
        return rb;
    }

    private void login(String account) {
        user = initGame();
        // Accounts starting with 1 are taken as phone numbers and log in by SMS code; all others
        // log in through the account screen with the shared password.
        if (account.startsWith("1")) {
            user.login();
            Dialog d = shown(PhoneLoginDialog.class);
            ((CheckBox) view(d, "checkbox_treaty")).setChecked(true);
            type(d, "et_phone_number", account);
            click(d, "view_open_phone_auth_page");
            waitFor("sms", () -> server.lastSmsCode(account) != null);
            type(d, "view_input_text_auth_code", server.lastSmsCode(account));
            settle();
        } else {
            logIn(openAccountLogin(user), account, "abc123");
        }
        // After a login, the SDK may first ask to bind a phone or to verify the real name. Up to
        // three rounds handle whichever prompt shows: the binding alert is cancelled and the
        // real-name form is filled with an adult's details. If the login has still not arrived,
        // the final wait times out.
        for (int i = 0; i < 3 && !loggedIn(); i++) {
            waitFor("login", () -> loggedIn() || showing(PhoneBindingAlertDialog.class) != null || showing(RealNameAuthenticationDialog.class) != null);
            if (showing(PhoneBindingAlertDialog.class) != null) {
                click(showing(PhoneBindingAlertDialog.class), "tv_binding_cancel");
            } else if (!loggedIn()) {
                verifyRealName(showing(RealNameAuthenticationDialog.class), "王五", ADULT_ID);
            }
        }
        waitForEvent("onLoginResult");
    }

    private boolean loggedIn() {
        // Matches any login callback, so after the first login of a test this stays true for the
        // rest of that test.
        return count("onLoginResult") > 0;
    }

    private void password(Dialog d, String old, String password) {
        type(d, "et_old_password_input", old);
        type(d, "et_new_password_input", password);
        type(d, "et_new_password_confirm_input", password);
        click(d, "tv_confirm");
    }

    /**
     * amount is a position in the grid of sums, not a sum; the cell built for it is clicked, then
     * the confirm button.
     */
    private void exchange(Dialog d, int amount) {
        row(view(d, "gridview_red_bag"), amount).performClick();
        click(d, "tv_confirm");
    }

    /** Waits until no loading dialog shows (the server answered), moving the clock on for delayed sends. */
    private void settle() {
        // Each check moves the looper clock on by 100 ms, so delayed sends fire while waiting.
        // waitFor's 10 s real-time limit ends the wait if the loading dialog never closes.
        waitFor("loading", () -> {
            idle(100);
            return showing(LoadingDialog.class) == null;
        });
    }

    private <T extends Dialog> T shown(Class<T> type) {
        // Unlike await, the dialog need not be the last one shown: a dialog under a later one
        // still counts.
        waitFor(type.getSimpleName(), () -> showing(type) != null);
        return showing(type);
    }

    /** Clicks, then waits for the server as the centre's screens do. */
    @Override
    protected void click(Dialog dialog, String name) {
        // The override also applies to clicks made on this test by base-class helpers such as
        // logIn and verifyRealName.
        super.click(dialog, name);
        settle();
    }

    private String text(View row, String name) {
        // For views in a list row rather than in a dialog.
        return ((TextView) row.findViewById(id(name))).getText().toString();
    }

    /** The list the red-bag page's pager shows. */
    private ListView list(Dialog rb) {
        // The first child of the pager is taken as the list being shown.
        return (ListView) ((ViewGroup) view(rb, "redBagViewPager")).getChildAt(0);
    }

    /** Row i as the list's adapter builds it for the list. */
    private static View row(AdapterView<?> list, int i) {
        // Passing no recycled view makes the adapter build a fresh row each time, so the row
        // reflects the adapter's current data rather than what is on screen.
        return list.getAdapter().getView(i, null, list);
    }

    private String str(String name) {
        // Looks up a string resource by name so that a test compares against the SDK's own text;
        // an unknown name gives id 0, and getString then throws.
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }

    private String clip() {
        // The text of the primary clip's first item, as a String.
        return String.valueOf(activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
    }
}
