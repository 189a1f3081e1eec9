/*
 * Handles WeChat-channel orders that carry a non-empty referrer. It shows an
 * AppPayLauncherWebDialog with the order and keeps the callback. The outcome arrives only through
 * onActivityResult with request code 770, which calls onFailure with 769 or 771 and never calls
 * onSuccess.
 */
package com.zennerel.extension.payment.strategy;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zennerel.extension.payment.callback.PayStrategyCallback;
import com.zennerel.extension.payment.models.OrderInfo;
import com.zennerel.extension.payment.ui.AppPayLauncherWebDialog;
import com.zennerel.extension.payment.utils.Logger;

public class WechatH5PayStrategy implements PayStrategy {

    private PayStrategyCallback mPayStrategyCallback;

    @Override
    public void init(Activity activity) {

    }

    @Override
    public boolean selected(OrderInfo orderInfo) {
        if (orderInfo == null || orderInfo.getPayChannel() == null) {
            return false;
        }
        String referrer = orderInfo.getReferrer();
        // A non-empty referrer routes the order here. An empty or null one routes it to
        // WechatAppPayStrategy instead.
        return orderInfo.getPayChannel().isWechatChannel() && !TextUtils.isEmpty(referrer);
    }

    @Override
    public void pay(Activity activity, OrderInfo orderInfo, PayStrategyCallback callback) {
        // Replaced on every pay call; only the latest callback receives the forwarded result.
        mPayStrategyCallback = callback;
        AppPayLauncherWebDialog dialog = new AppPayLauncherWebDialog(activity);
        dialog.setOrderInfo(orderInfo);
        dialog.show();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(String orderNo, int requestCode, int resultCode, Intent data) {
        // 770 keeps this strategy apart from WechatAppPayStrategy (769) and
        // BrameLioAlipayH5Strategy (771), which receive the same forwarded results.
        if (requestCode != 770) {
            return;
        }
        if (mPayStrategyCallback == null) {
            return;
        }
        // orderNo为空表示支付失败, 否则支付结果未知
        if (TextUtils.isEmpty(orderNo)) {
            Logger.log("WechatH5PayStrategy#onActivityResult ===> 支付失败");
            mPayStrategyCallback.onFailure(769, "支付失败");
        } else {
            Logger.log("WechatH5PayStrategy#onActivityResult ===> 支付结果未知");
            mPayStrategyCallback.onFailure(771, "支付结果未知");
        }
    }
}
