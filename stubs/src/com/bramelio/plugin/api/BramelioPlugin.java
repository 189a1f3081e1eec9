// Stand-in for the BrameLio billing plugin (the vendor plugin can't be had): no payment; pay reports "02" (cancelled), unpaid.
package com.bramelio.plugin.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bramelio.plugin.manager.route.dto.ResponseParams;
import com.bramelio.plugin.manager.route.impl.ReceivePayResult;
import com.bramelio.plugin.view.BramelioLoading;

/**
 * pay reports respCode "02" (cancelled) to the receiver on the main thread. Only a test's own call
 * to {@link #setNextRespCode(String)} changes the code of the next pay, e.g. to "00".
 */
public class BramelioPlugin {
    private static final BramelioPlugin instance = new BramelioPlugin();
    private static volatile String sNextRespCode;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ReceivePayResult mReceiver;

    public static BramelioPlugin getInstance() {
        return instance;
    }

    /**
     * Test hook: the respCode of the next pay call only.
     */
    public static void setNextRespCode(String respCode) {
        sNextRespCode = respCode;
    }

    public BramelioPlugin init(Activity activity) {
        return this;
    }

    public BramelioPlugin unCkeckEnvironment() {
        return this;
    }

    public BramelioLoading getDefaultLoading() {
        return new BramelioLoading();
    }

    public BramelioPlugin setCustomLoading(BramelioLoading loading) {
        return this;
    }

    public BramelioPlugin setCallResultReceiver(ReceivePayResult receiver) {
        mReceiver = receiver;
        return this;
    }

    public void pay(String payData) {
        String respCode = sNextRespCode;
        sNextRespCode = null;
        final ResponseParams params = new ResponseParams();
        params.respCode = respCode == null ? "02" : respCode;
        params.errorCode = "";
        params.respMsg = "00".equals(params.respCode) ? "" : "BrameLio 替身：未付款";
        final ReceivePayResult receiver = mReceiver;
        if (receiver == null) {
            return;
        }
        mMainHandler.post(() -> receiver.onBramelioTransResult(params));
    }

    public void onActivityDestroy() {
        mReceiver = null;
    }
}
