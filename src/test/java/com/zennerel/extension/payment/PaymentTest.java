package com.zennerel.extension.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obnofen.sdk.manager.UiManager;
import com.obnofen.sdk.ui.iap.InAppPayDialog;
import com.obnofen.sdk.ui.realname.RealNameAuthAlertDialog;
import com.obnofen.sdk.ui.realname.RealNameAuthenticationDialog;
import com.zennerel.channel.hg6kw.Hg6kwPay;
import com.zennerel.channel.hg6kw.SdkTestBase;
import com.zennerel.extension.payment.models.PayChannel;
import com.zennerel.sdk.models.MergePayParams;

import org.junit.Test;

public class PaymentTest extends SdkTestBase {

    private <T extends View> T view(Dialog dialog, String name) {
        return dialog.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    /** Logs in through the account login screen. */
    private void login(String user) {
        initGame();
        UiManager.getInstance().showAccountLoginDialog();
        Dialog dialog = showing();
        ((EditText) view(dialog, "et_account_input")).setText(user);
        ((EditText) view(dialog, "et_password_input")).setText("abc123");
        ((CheckBox) view(dialog, "checkbox_treaty")).setChecked(true);
        view(dialog, "tv_login").performClick();
        waitForEvent("onLoginResult");
    }

    private void pay() {
        MergePayParams params = new MergePayParams();
        params.setBuyNum(2);
        params.setPrice(3);
        params.setProductId("p1");
        params.setProductName("60元礼包");
        params.setMergeOrderId("M1");
        new Hg6kwPay().pay(params);
    }

    /** Pays through the in-app dialog with the channel, returns the dialog. */
    private InAppPayDialog payWith(PayChannel channel) {
        pay();
        waitFor("pay dialog", () -> showing() instanceof InAppPayDialog);
        InAppPayDialog dialog = (InAppPayDialog) showing();
        RadioGroup group = view(dialog, "radio_group_pay_channels");
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getTag() == channel) {
                ((RadioButton) group.getChildAt(i)).setChecked(true);
            }
        }
        view(dialog, "tv_pay_confirm").performClick();
        return dialog;
    }

    @Test
    public void payWithoutLoginIsRefused() {
        initGame();
        pay();
        waitForEvent("onResult:");
        assertEquals("onResult:404104:请先登录", events.get(1));
    }

    @Test
    public void payWithoutRequiredRealNameShowsAlertThenForm() {
        login("test003");
        pay();
        waitFor("real-name alert", () -> showing() instanceof RealNameAuthAlertDialog);
        view(showing(), "tv_real_name_auth").performClick();
        assertTrue(showing() instanceof RealNameAuthenticationDialog);
    }

    @Test
    public void payDialogListsServerChannelsAndCloseCancels() {
        login("test001");
        pay();
        waitFor("pay dialog", () -> showing() instanceof InAppPayDialog);
        Dialog dialog = showing();
        RadioGroup group = view(dialog, "radio_group_pay_channels");
        assertEquals(6, group.getChildCount());
        for (int i = 0; i < 6; i++) {
            assertNotNull(((RadioButton) group.getChildAt(i)).getCompoundDrawables()[0]);
        }
        assertEquals("6元", ((TextView) view(dialog, "tv_price")).getText().toString());
        view(dialog, "iv_close").performClick();
        waitForEvent("onResult:");
        assertTrue(events.get(events.size() - 1), events.contains("onResult:770:取消支付"));
    }
}
