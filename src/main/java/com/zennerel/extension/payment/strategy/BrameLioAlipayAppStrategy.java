/*
 * Pays through the BramelioPlugin SDK and receives the outcome asynchronously, acting as the
 * plugin's ReceivePayResult. init gets the plugin singleton bound to the activity, calls
 * unCkeckEnvironment and keeps the plugin's default loading view. pay stores the callback in a
 * field, registers this object as result receiver with that loading view, and passes the raw pay
 * data. The plugin later calls onBramelioTransResult or onPluginError, and both report to the
 * stored callback. A second pay before the first result arrives therefore sends the earlier
 * outcome to the newer callback. onDestroy forwards activity destruction to the plugin.
 */
package com.zennerel.extension.payment.strategy;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.bramelio.plugin.api.BramelioPlugin;
import com.bramelio.plugin.manager.route.dto.ResponseParams;
import com.bramelio.plugin.manager.route.impl.ReceivePayResult;
import com.bramelio.plugin.view.BramelioLoading;
import com.zennerel.extension.payment.callback.PayStrategyCallback;
import com.zennerel.extension.payment.models.OrderInfo;
import com.zennerel.extension.payment.models.PayChannel;
import com.zennerel.extension.payment.utils.Logger;

public class BrameLioAlipayAppStrategy implements PayStrategy, ReceivePayResult {

    private BramelioPlugin mBrameLioPlugin;
    private BramelioLoading mBrameLioLoading;
    /**
     * Holds the callback from the latest pay call. This class never clears it, so it still points
     * at that callback after a result has been delivered.
     */
    private PayStrategyCallback mPayStrategyCallback;

    @Override
    public void init(Activity activity) {
        mBrameLioPlugin = BramelioPlugin.getInstance().init(activity);
        mBrameLioPlugin.unCkeckEnvironment();
        mBrameLioLoading = mBrameLioPlugin.getDefaultLoading();
    }

    @Override
    public boolean selected(OrderInfo orderInfo) {
        if (orderInfo == null || orderInfo.getPayChannel() == null) {
            return false;
        }
        return TextUtils.equals(orderInfo.getPayChannel().getValue(), PayChannel.BrameLioAlipayApp.getValue());
    }

    @Override
    public void pay(Activity activity, OrderInfo orderInfo, PayStrategyCallback callback) {
        // Stored before the null check, so a null callback replaces any earlier one, and later
        // plugin results are then dropped.
        mPayStrategyCallback = callback;
        if (mPayStrategyCallback == null) {
            Logger.log("BrameLioAlipayStrategy callback is null!");
            return;
        }
        if (mBrameLioPlugin == null) {
            mPayStrategyCallback.onFailure(769, "BrameLioAlipayStrategy#未正常初始化");
            return;
        }
        if (orderInfo == null) {
            mPayStrategyCallback.onFailure(769, "BrameLioAlipayStrategy#订单信息为空");
            return;
        }
        final String payData = orderInfo.getPayData();
        Logger.log("BrameLioAlipayStrategy 开始支付, payData = " + payData);
        // The outcome arrives later in onBramelioTransResult, not from this call.
        mBrameLioPlugin.setCustomLoading(mBrameLioLoading)
                .setCallResultReceiver(this)
                .pay(payData);
    }

    @Override
    public void onDestroy() {
        // Null when init never ran, and then there is nothing to forward.
        if (mBrameLioPlugin != null) {
            mBrameLioPlugin.onActivityDestroy();
        }
    }

    @Override
    public void onActivityResult(String orderNo, int requestCode, int resultCode, Intent data) {
        // 不用处理
    }

    @Override
    public void onBramelioTransResult(ResponseParams responseParams) {
        if (mPayStrategyCallback == null) {
            return;
        }
        String respCode = responseParams.respCode;
        String errorCode = responseParams.errorCode;
        String respMsg = responseParams.respMsg;
        String errorMsg;
        switch (respCode) {
            case "00":
                // 支付成功
                mPayStrategyCallback.onSuccess();
                break;
            case "01":
                // 支付失败
                errorMsg = String.format("交易失败：errorCode=%s, errorMsg=%s", errorCode, respMsg);
                mPayStrategyCallback.onFailure(769, errorMsg);
                break;
            case "02":
                // 取消支付
                mPayStrategyCallback.onFailure(770, "交易取消");
                break;
            case "03":
                // 支付未知
                errorMsg = String.format("交易未知：errorCode=%s, errorMsg=%s", errorCode, respMsg);
                mPayStrategyCallback.onFailure(769, errorMsg);
                break;
            default:
                // 其他情况
                errorMsg = "respCode=" + respCode + "\nrespMsg=" + respMsg;
                mPayStrategyCallback.onFailure(771, errorMsg);
                break;
        }
    }

    /**
     * A plugin error fails the pay attempt with 769. Without a stored callback it is dropped, as a result is.
     */
    @Override
    public void onPluginError(Throwable throwable) {
        Logger.log(throwable.toString());
        if (mPayStrategyCallback != null) {
            mPayStrategyCallback.onFailure(769, throwable.toString());
        }
    }
}
