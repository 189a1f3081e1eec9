package com.zennerel.extension.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alipay.sdk.app.PayTask;
import com.bramelio.plugin.api.BramelioPlugin;
import com.obnofen.sdk.ui.iap.InAppPayDialog;
import com.obnofen.stub.media.MediaReportProxy;
import com.zennerel.channel.hg6kw.Hg6kwPay;
import com.zennerel.channel.hg6kw.Hg6kwUser;
import com.zennerel.channel.hg6kw.SdkTestBase;
import com.zennerel.extension.payment.callback.PayStrategyCallback;
import com.zennerel.extension.payment.models.OrderInfo;
import com.zennerel.extension.payment.models.PayChannel;
import com.zennerel.extension.payment.strategy.AlipayStrategy;
import com.zennerel.extension.payment.strategy.BrameLioAlipayH5Strategy;
import com.zennerel.extension.payment.strategy.PayStrategy;
import com.zennerel.extension.payment.strategy.WechatAppPayStrategy;
import com.zennerel.extension.payment.strategy.WechatH5PayStrategy;
import com.zennerel.extension.payment.ui.AppPayLauncherWebDialog;
import com.zennerel.sdk.models.MergePayParams;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PaymentTest extends SdkTestBase {

    private void pay() {
        MergePayParams params = new MergePayParams();
        params.setBuyNum(2);
        params.setPrice(3);
        params.setProductId("p1");
        params.setProductName("60元礼包");
        params.setMergeOrderId("M1");
        new Hg6kwPay().pay(params);
    }

    /** Pays through the in-app dialog with the channel. */
    private void payWith(PayChannel channel) {
        pay();
        Dialog dialog = await(InAppPayDialog.class);
        RadioGroup group = view(dialog, "radio_group_pay_channels");
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getTag() == channel) {
                ((RadioButton) group.getChildAt(i)).setChecked(true);
            }
        }
        click(dialog, "tv_pay_confirm");
    }

    @Test
    public void payDialogListsServerChannelsAndCloseCancels() {
        logIn("test001");
        pay();
        Dialog dialog = await(InAppPayDialog.class);
        RadioGroup group = view(dialog, "radio_group_pay_channels");
        assertEquals(6, group.getChildCount());
        for (int i = 0; i < 6; i++) {
            assertNotNull(((RadioButton) group.getChildAt(i)).getCompoundDrawables()[0]);
        }
        assertEquals("6元", text(dialog, "tv_price"));
        click(dialog, "iv_close");
        waitForEvent("onResult:");
        assertEquals("onResult:770:取消支付", events.get(events.size() - 1));
    }

    @Test
    public void alipayReportsUnpaidAsCancelAndPaidAsPayResult() {
        logIn("test001");
        payWith(PayChannel.Alipay);
        waitForEvent("onResult:");
        assertEquals("onResult:770:用户取消", events.get(events.size() - 1));
        MediaReportProxy.clearReports();
        PayTask.setNextResultStatus("9000");
        payWith(PayChannel.Alipay);
        waitForEvent("onPayResult:");
        assertEquals("onPayResult:M1", events.get(events.size() - 1));
        waitFor("pay report", () -> MediaReportProxy.REPORTS.contains("payReport:p1,60元礼包,6"));
        assertTrue(server.calls().contains("sdk.pay.channelReturn"));
    }

    /** The pay app started for result; returns the server order id of its pay URL. */
    private String startedPayApp(int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent.getData().getQueryParameter("order");
    }

    @Test
    public void wechatAppOpensPayUrlAndChecksUnknownResultWithServer() {
        Hg6kwUser user = logIn("test001");
        payWith(PayChannel.WeChat);
        waitFor("pay app", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        startedPayApp(769);
        user.onActivityResult(activity, 769, Activity.RESULT_OK, null);
        waitForEvent("onResult:");
        assertEquals("onResult:771:支付结果未知", events.get(events.size() - 1));

        payWith(PayChannel.WeChat);
        waitFor("pay app", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        server.markPaid(startedPayApp(769));
        user.onActivityResult(activity, 769, Activity.RESULT_OK, null);
        waitForEvent("onPayResult:");
        assertEquals("onPayResult:M1", events.get(events.size() - 1));
    }

    @Test
    public void wechatAppWithoutAnAppForThePayUrlFails() {
        logIn("test001");
        shadowOf(activity.getApplication()).checkActivities(true);
        payWith(PayChannel.WeChat);
        waitForEvent("onResult:");
        assertEquals("onResult:404104:WechatAppPayStrategy#支付应用启动失败", events.get(events.size() - 1));
    }

    /** The page of the web pay dialog goes to the pay app, which comes back with the result. */
    private WebView payInWebDialog(Hg6kwUser user, PayChannel channel, String appUrl, int requestCode) {
        payWith(channel);
        WebView webView = view(await(AppPayLauncherWebDialog.class), "web_view");
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, appUrl);
        startedPayApp(requestCode);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertNull("the pay app starts once", shadowOf(activity).getNextStartedActivity());
        user.onActivityResult(activity, requestCode, Activity.RESULT_OK, null);
        waitForEvent("onResult:771");
        events.clear();
        return webView;
    }

    @Test
    public void webPayDialogsLoadPayUrlAndReportThroughActivityResult() {
        Hg6kwUser user = logIn("test001");
        WebView webView = payInWebDialog(user, PayChannel.BrameLioWeChatH5, "weixin://wap/pay?x=1", 770);
        assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl()
                .startsWith("http://127.0.0.1:" + PORT + "/pay/page?order=SO"));
        assertEquals("https://pay-sdk.example", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));

        webView = payInWebDialog(user, PayChannel.BrameLioAlipayH5, "alipays://platformapi/startapp?x=1", 771);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("http://127.0.0.1:" + PORT + "/pay/page?order=SO"));
        assertNull(shadowOf(webView).getLastAdditionalHttpHeaders());
    }

    @Test
    public void bramelioAppRespCodeMapsToResults() {
        logIn("test001");
        String[][] cases = {{"00", "onPayResult:M1"}, {"01", "onResult:404104:"}, {"02", "onResult:770:"},
                {"03", "onResult:404104:"}, {"99", "onResult:771:"}};
        for (String[] c : cases) {
            events.clear();
            BramelioPlugin.setNextRespCode(c[0]);
            payWith(PayChannel.BrameLioAlipayApp);
            waitForEvent(c[1]);
        }
    }

    private void switchPay(int channelId) {
        activity.getSharedPreferences("MergeSdk", Context.MODE_PRIVATE).edit()
                .putBoolean("isSwitchPay", true).putInt("sdkPayChannelId", channelId).commit();
    }

    @Test
    public void switchPayRunsPaySdkAndReportsThroughItsCallback() {
        logIn("test001");
        switchPay(2);
        payWith(PayChannel.Alipay);
        waitForEvent("onResult:");
        assertEquals("onResult:404104:用户取消", events.get(events.size() - 1));
        PayTask.setNextResultStatus("9000");
        payWith(PayChannel.Alipay);
        waitForEvent("onPayResult:M1");

        switchPay(3);
        pay();
        waitForEvent("onResult:404000");
    }

    @Test
    public void strategiesMapResultsWithoutOrderOrPaymentToFailure() {
        initGame();
        List<String> results = new ArrayList<>();
        PayStrategyCallback callback = new PayStrategyCallback() {
            @Override public void onSuccess() { results.add("paid"); }
            @Override public void onFailure(int code, String msg) { results.add(code + ":" + msg); }
        };
        OrderInfo order = new OrderInfo.Builder().build();
        order.setPayChannel(PayChannel.WeChat);
        order.setPayUrl("http://127.0.0.1:" + PORT + "/pay/page?order=SO1");
        PayStrategy[] strategies = {new WechatAppPayStrategy(), new WechatH5PayStrategy(), new BrameLioAlipayH5Strategy()};
        int[] requestCodes = {769, 770, 771};
        for (int i = 0; i < 3; i++) {
            strategies[i].pay(activity, order, callback);
            strategies[i].onActivityResult("SO1", requestCodes[(i + 1) % 3], Activity.RESULT_OK, null);
            strategies[i].onActivityResult("", requestCodes[i], Activity.RESULT_OK, null);
        }
        AlipayStrategy alipay = new AlipayStrategy();
        alipay.init(activity);
        PayTask.setNextResultStatus("6002");
        alipay.pay(activity, order, callback);
        waitFor("alipay", () -> results.size() == 4);
        assertEquals(Arrays.asList("769:支付失败", "769:支付失败", "769:支付失败", "769:网络连接出错"), results);
    }
}
