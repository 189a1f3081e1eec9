/*
 * Pays an order through the Alipay SDK's PayTask. init builds the task from an activity, and
 * selected accepts only orders whose channel value equals PayChannel.Alipay's. pay checks the
 * callback, the task and the order, then hands the order's pay data to processPayResult on a new
 * thread. That thread blocks in payV2 and turns the returned status map into one onSuccess or
 * onFailure call. init must run before pay, or pay reports failure 769.
 */
package com.zennerel.extension.payment.strategy;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.zennerel.extension.payment.callback.PayStrategyCallback;
import com.zennerel.extension.payment.models.OrderInfo;
import com.zennerel.extension.payment.models.PayChannel;
import com.zennerel.extension.payment.utils.Logger;

import java.util.Map;

/**
 * 支付宝 直连
 */
public class AlipayStrategy implements PayStrategy {

    /**
     * Set only by init; pay treats null as not initialised and fails with 769.
     */
    private PayTask mAlipayTask;

    @Override
    public void init(Activity activity) {
        mAlipayTask = new PayTask(activity);
    }

    @Override
    public boolean selected(OrderInfo orderInfo) {
        if (orderInfo == null) {
            return false;
        }
        PayChannel payChannel = orderInfo.getPayChannel();
        if (payChannel == null) {
            return false;
        }
        return TextUtils.equals(payChannel.getValue(), PayChannel.Alipay.getValue());
    }

    @Override
    public void pay(Activity activity, OrderInfo orderInfo, PayStrategyCallback callback) {
        if (callback == null) {
            Logger.log("AlipayStrategy callback 为空!");
            return;
        }
        if (mAlipayTask == null) {
            callback.onFailure(769, "AlipayStrategy#未正确初始化");
            return;
        }
        if (orderInfo == null) {
            callback.onFailure(769, "AlipayStrategy#订单信息为空");
            return;
        }
        final String payData = orderInfo.getPayData();
        // payV2 blocks, so it runs on a fresh thread, and every callback from processPayResult is
        // invoked on that worker thread, not the caller's.
        new Thread(() -> processPayResult(payData, callback)).start();
    }

    @Override
    public void onDestroy() {
        // 不需要处理
    }

    @Override
    public void onActivityResult(String orderNo, int requestCode, int resultCode, Intent data) {
        // 不需要处理
    }

    /**
     * 处理支付结果
     */
    private void processPayResult(String payData, PayStrategyCallback callback) {
        Map<String, String> result = mAlipayTask.payV2(payData, true);
        // A null or empty map means the SDK returned nothing usable, so the attempt fails with 769
        // before any status is read.
        if (result == null || result.isEmpty()) {
            callback.onFailure(769, "调起支付失败");
            return;
        }
        String resultStatus = result.get("resultStatus");
        if (TextUtils.isEmpty(resultStatus)) {
            callback.onFailure(769, "支付结果状态为空");
            return;
        }
        int failCode = 769;
        int cancelCode = 770;
        String msg;
        // Only "9000" calls onSuccess and returns early. "6001" switches failCode to 770, while
        // "6002" and any other status, for example "4000", keep 769 and fall through to the shared
        // onFailure below.
        switch (resultStatus) {
            case "9000":
                callback.onSuccess();
                return;
            case "6001":
                msg = "用户取消";
                failCode = cancelCode;
                break;
            case "6002":
                msg = "网络连接出错";
                break;
            default:
                msg = "支付不成功";
                break;
        }
        callback.onFailure(failCode, msg);
    }
}
