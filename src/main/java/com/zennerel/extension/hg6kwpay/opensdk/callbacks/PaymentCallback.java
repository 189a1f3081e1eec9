package com.zennerel.extension.hg6kwpay.opensdk.callbacks;

/**
 * Result of one {@code Hg6kwPaySDK.pay}. Called once, on the main thread.
 */
public interface PaymentCallback {

    /**
     * @param msg why the order was not paid (failed, cancelled or unknown)
     */
    void onFailure(String msg);

    /**
     * @param order the game's order id passed to pay (mergeOrderId)
     */
    void onSuccess(String order);
}
