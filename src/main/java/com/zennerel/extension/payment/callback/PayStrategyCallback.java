/*
 * Reports the end of one PayStrategy.pay call, either as success or as one failure code.
 */
package com.zennerel.extension.payment.callback;

/**
 * Result of one strategy payment. May be invoked on a worker thread (AlipayStrategy).
 */
public interface PayStrategyCallback {

    void onSuccess();

    /**
     * @param code 769 failed, 770 cancelled, 771 result unknown
     */
    void onFailure(int code, String msg);
}
