/*
 * Handles WeChat-channel orders without a referrer by opening the order's payUrl in another app
 * for a result, using request code 769. pay checks the callback, activity, order and payUrl in
 * that order. A missing callback is only logged; each other missing input reports 769. The outcome
 * returns through onActivityResult, which the host must forward with the order number. That path
 * calls onFailure with 769 or 771 and never calls onSuccess.
 */
package com.zennerel.extension.payment.strategy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zennerel.extension.payment.callback.PayStrategyCallback;
import com.zennerel.extension.payment.models.OrderInfo;
import com.zennerel.extension.payment.models.PayChannel;
import com.zennerel.extension.payment.utils.Logger;

public class WechatAppPayStrategy implements PayStrategy {

    /**
     * Set by each pay call, including to null, and read by onActivityResult.
     */
    private PayStrategyCallback mPayStrategyCallback;

    @Override
    public void init(Activity activity) {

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
        String referrer = orderInfo.getReferrer();
        // Complements WechatH5PayStrategy: the same isWechatChannel test, but this one needs a
        // null or empty referrer, so a WeChat order matches exactly one of the two.
        return payChannel.isWechatChannel() && TextUtils.isEmpty(referrer);
    }

    @Override
    public void pay(Activity activity, OrderInfo orderInfo, PayStrategyCallback callback) {
        // Assigned before the null check, so a null callback also discards a callback stored by an
        // earlier pay.
        mPayStrategyCallback = callback;
        if (mPayStrategyCallback == null) {
            Logger.log("WechatAppPayStrategy callback is null!");
            return;
        }
        if (activity == null) {
            mPayStrategyCallback.onFailure(769, "WechatAppPayStrategy#Activity为空");
            return;
        }
        if (orderInfo == null) {
            mPayStrategyCallback.onFailure(769, "WechatAppPayStrategy#订单信息为空");
            return;
        }
        if (TextUtils.isEmpty(orderInfo.getPayUrl())) {
            mPayStrategyCallback.onFailure(769, "WechatAppPayStrategy#payUrl为空");
            return;
        }
        // Opens payUrl in an external handler with request code 769, which onActivityResult
        // matches. If launching throws, the callback gets failure 769.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(orderInfo.getPayUrl()));
            activity.startActivityForResult(intent, 769);
        }catch (Exception e){
            Logger.error(e);
            mPayStrategyCallback.onFailure(769, "WechatAppPayStrategy#支付应用启动失败");
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(String orderNo, int requestCode, int resultCode, Intent data) {
        // Only the code pay launched with is handled here; 770 and 771 belong to the H5
        // strategies.
        if (requestCode != 769) {
            return;
        }
        if (mPayStrategyCallback == null) {
            return;
        }
        // orderNo为空表示支付失败, 否则支付结果未知
        if (TextUtils.isEmpty(orderNo)) {
            Logger.log("WechatAppPayStrategy#onActivityResult ===> 支付失败");
            mPayStrategyCallback.onFailure(769, "支付失败");
        } else {
            Logger.log("WechatAppPayStrategy#onActivityResult ===> 支付结果未知");
            mPayStrategyCallback.onFailure(771, "支付结果未知");
        }
    }
}
