/*
 * Implemented by PaymentManager's callbacks for getPayState and verifyPayResult, where T is an
 * OrderInfo or an order id string.
 */
package com.obnofen.sdk.interfaces.callback;

import com.zennerel.extension.net.models.HttpCode;

/**
 * Result of one repository request: exactly one of the two methods is called, on the main thread.
 */
public interface RepositoryCallback<T> {

    void onSuccess(T result);

    /**
     * @param code DATA_ERROR for an unreadable answer, REQUEST_CALLBACK_ERROR for a lost session
     */
    void onFailure(HttpCode code, String msg);
}
