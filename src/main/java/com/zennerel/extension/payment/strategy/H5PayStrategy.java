/*
 * Matches only orders whose channel value equals PayChannel.H5's. Every other method body is
 * empty, so a selected order triggers no payment and no callback.
 */
package com.zennerel.extension.payment.strategy;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zennerel.extension.payment.callback.PayStrategyCallback;
import com.zennerel.extension.payment.models.OrderInfo;
import com.zennerel.extension.payment.models.PayChannel;

@Deprecated
public class H5PayStrategy implements PayStrategy {

    @Override
    public void init(Activity activity) {

    }

    @Override
    public boolean selected(OrderInfo orderInfo) {
        // A null order or channel yields false instead of throwing.
        if (orderInfo == null || orderInfo.getPayChannel() == null) {
            return false;
        }
        return TextUtils.equals(orderInfo.getPayChannel().getValue(), PayChannel.H5.getValue());
    }

    @Override
    public void pay(Activity activity, OrderInfo orderInfo, PayStrategyCallback callback) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(String orderNo, int requestCode, int resultCode, Intent data) {

    }
}
