// Stand-in for the Alipay billing SDK's PayTask (the real AAR can't be had): no cashier, no payment; payV2 answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * payV2 answers "6001" (the user left the cashier) without paying. Only a test's own call to
 * {@link #setNextResultStatus(String)} changes the answer of the next payV2, e.g. to "9000".
 */
public class PayTask {
    private static volatile String sNextResultStatus;

    public PayTask(Activity activity) {
    }

    /**
     * Test hook: the resultStatus of the next payV2 call only.
     */
    public static void setNextResultStatus(String resultStatus) {
        sNextResultStatus = resultStatus;
    }

    /**
     * Both arguments are ignored and the call returns at once, whereas the real payV2 blocks its
     * thread until the cashier closes.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        String resultStatus = sNextResultStatus;
        sNextResultStatus = null;
        if (resultStatus == null) {
            resultStatus = "6001";
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "9000".equals(resultStatus) ? "" : "支付宝替身：未付款");
        return result;
    }
}
