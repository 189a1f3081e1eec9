/*
 * One way of paying a server order: set up once with init, tested per order with selected, run
 * with pay, and fed the activity's result and destroy events.
 */
package com.zennerel.extension.payment.strategy;

import android.app.Activity;
import android.content.Intent;

import com.zennerel.extension.payment.callback.PayStrategyCallback;
import com.zennerel.extension.payment.models.OrderInfo;

/**
 * One way of paying a server order. PaymentManager picks the first strategy whose selected is true.
 */
public interface PayStrategy {

    void init(Activity activity);

    boolean selected(OrderInfo orderInfo);

    void pay(Activity activity, OrderInfo orderInfo, PayStrategyCallback callback);

    void onDestroy();

    /**
     * @param orderNo the server order id of the current payment, "" when there is none
     */
    void onActivityResult(String orderNo, int requestCode, int resultCode, Intent data);
}
