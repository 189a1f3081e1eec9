/*
 * Pays Alipay H5 orders by showing an AppPayLauncherWebDialog for the order and storing the
 * callback. The only report comes when the host forwards onActivityResult with request code 771.
 * That path calls onFailure with 769 or 771 and never calls onSuccess.
 */
package com.zennerel.extension.payment.strategy;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zennerel.extension.payment.callback.PayStrategyCallback;
import com.zennerel.extension.payment.models.OrderInfo;
import com.zennerel.extension.payment.models.PayChannel;
import com.zennerel.extension.payment.ui.AppPayLauncherWebDialog;
import com.zennerel.extension.payment.utils.Logger;

public class BrameLioAlipayH5Strategy implements PayStrategy {

    private PayStrategyCallback mPayStrategyCallback;

    @Override
    public void init(Activity activity) {

    }

    @Override
    public boolean selected(OrderInfo orderInfo) {
        if (orderInfo == null || orderInfo.getPayChannel() == null) {
            return false;
        }
        return TextUtils.equals(orderInfo.getPayChannel().getValue(), PayChannel.BrameLioAlipayH5.getValue());
    }

    @Override
    public void pay(Activity activity, OrderInfo orderInfo, PayStrategyCallback callback) {
        // Kept for onActivityResult; pay reports nothing itself and passes the activity and order
        // straight to the dialog.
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
        // Results for other request codes, such as 769 and 770 used by the WeChat strategies, are
        // left for those strategies.
        if (requestCode != 771) {
            return;
        }
        if (mPayStrategyCallback == null) {
            return;
        }
        // orderNo为空表示支付失败, 否则支付结果未知
        if (TextUtils.isEmpty(orderNo)) {
            Logger.log("BrameLioAlipayH5Strategy#onActivityResult ===> 支付失败");
            mPayStrategyCallback.onFailure(769, "支付失败");
        } else {
            Logger.log("BrameLioAlipayH5Strategy#onActivityResult ===> 支付结果未知");
            mPayStrategyCallback.onFailure(771, "支付结果未知");
        }
    }
}
