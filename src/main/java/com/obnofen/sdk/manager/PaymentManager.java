/*
 * Keeps payment state in one lazily created instance: the strategy list built by init, the order
 * last handed to a strategy, the orders already reported and the per-order callbacks. A payment
 * runs from pay through getPayState and the in-app dialog; once invokeChannelPayment is called
 * with the server order, a strategy takes over. It ends in onPayFinish, which every success and
 * failure path calls and which alone decides whether and where a result is reported. Strategies
 * are rebuilt when init sees a new Activity and dropped by onDestroy; invokeChannelPayment
 * rebuilds them when the list is empty.
 */
package com.obnofen.sdk.manager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.obnofen.sdk.interfaces.callback.RepositoryCallback;
import com.obnofen.sdk.interfaces.listener.IChannelListener;
import com.obnofen.sdk.repository.PaymentRepository;
import com.obnofen.sdk.utils.Logger;
import com.zennerel.extension.hg6kwpay.opensdk.callbacks.PaymentCallback;
import com.zennerel.extension.net.models.HttpCode;
import com.zennerel.extension.payment.callback.PayStrategyCallback;
import com.zennerel.extension.payment.models.OrderInfo;
import com.zennerel.extension.payment.models.PayChannel;
import com.zennerel.extension.payment.strategy.AlipayStrategy;
import com.zennerel.extension.payment.strategy.BrameLioAlipayAppStrategy;
import com.zennerel.extension.payment.strategy.BrameLioAlipayH5Strategy;
import com.zennerel.extension.payment.strategy.PayStrategy;
import com.zennerel.extension.payment.strategy.WechatAppPayStrategy;
import com.zennerel.extension.payment.strategy.WechatH5PayStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Runs a payment: asks the pay server how to pay, shows the in-app pay dialog, hands the server
 * order to the first matching {@link PayStrategy} and reports the outcome once per order. Orders
 * started through {@link #pay(Activity, OrderInfo, PaymentCallback)} report to that callback;
 * all others report to the channel listener. Result codes: 768 paid, 769 failed, 770 cancelled,
 * 771 unknown (checked with the pay server before it is reported).
 */
public class PaymentManager {
    private static final int PAY_SUCCESS = 768;
    private static final int PAY_FAILURE = 769;
    /**
     * Only 768 and 771 are treated specially. Any other code, such as 770 passed through from a
     * strategy, goes to reportFailure unchanged.
     */
    private static final int PAY_UNKNOWN = 771;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile PaymentManager instance;

    /**
     * The order of this list is the priority order, because invokeChannelPayment pays with the
     * first strategy that selects the order.
     */
    private final List<PayStrategy> mPayStrategies = new ArrayList<>();
    /**
     * Orders whose result has been reported; later results for them are dropped. Orders are
     * compared by identity, and the set does not keep them alive.
     */
    private final Set<OrderInfo> mFinishedOrders = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Keyed by order and removed on the first report, so each callback fires at most once.
     */
    private final Map<OrderInfo, PaymentCallback> mPaymentCallbacks = new WeakHashMap<>();

    /**
     * Set by init and cleared by onDestroy. A success reported after onDestroy skips the media
     * proxy.
     */
    private Activity mActivity;
    /**
     * The order last handed to a strategy; its server order id goes to onActivityResult.
     */
    private OrderInfo mCurrentOrderInfo;

    private PaymentManager() {
    }

    public static PaymentManager getInstance() {
        if (instance == null) {
            synchronized (PaymentManager.class) {
                if (instance == null) {
                    instance = new PaymentManager();
                }
            }
        }
        return instance;
    }

    /**
     * Creates and initialises the strategies. A second call with the same Activity keeps them.
     * The deprecated H5PayStrategy is not used.
     */
    public void init(Activity activity) {
        Logger.log("PaymentManager init --> Activity : " + activity);
        if (activity == null) {
            return;
        }
        // For example, a second initSdk with the same Activity keeps the existing strategies,
        // while a new Activity destroys the old ones before new ones are created.
        if (activity == mActivity && !mPayStrategies.isEmpty()) {
            return;
        }
        destroyStrategies();
        mActivity = activity;
        mPayStrategies.add(new AlipayStrategy());
        mPayStrategies.add(new WechatAppPayStrategy());
        mPayStrategies.add(new WechatH5PayStrategy());
        mPayStrategies.add(new BrameLioAlipayAppStrategy());
        mPayStrategies.add(new BrameLioAlipayH5Strategy());
        // A strategy whose init throws is logged and stays in the list, and the remaining
        // strategies are still initialised.
        for (PayStrategy strategy : mPayStrategies) {
            try {
                strategy.init(activity);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Pays an order whose result goes to the channel listener: getPayState, then the in-app pay
     * dialog. Runs on the main thread.
     */
    public void pay(Activity activity, OrderInfo orderInfo) {
        Logger.log("pay --> OrderInfo : " + orderInfo);
        UiManager.runOnMainThread(() -> {
            // The loading dialog is shown before getPayState. It is dismissed either in onSuccess
            // below or by onPayFinish on failure.
            UiManager.getInstance().showLoadingDialog(activity);
            PaymentRepository.getPayState(orderInfo, new RepositoryCallback<OrderInfo>() {
                @Override
                public void onFailure(HttpCode code, String msg) {
                    onPayFinish(PAY_FAILURE, orderInfo, msg);
                }

                @Override
                public void onSuccess(OrderInfo result) {
                    UiManager.getInstance().dismissLoadingDialog();
                    // Only the InApp pay type is handled; any other type fails the order with 769.
                    if (result.getPayType() != PayChannel.InApp) {
                        onPayFinish(PAY_FAILURE, orderInfo, "暂不支持该支付方式");
                        return;
                    }
                    if (result.getPayChannelList() == null || result.getPayChannelList().isEmpty()) {
                        onPayFinish(PAY_FAILURE, orderInfo, "没有可用的支付方式");
                        return;
                    }
                    // The payment pauses here. Nothing is paid until invokeChannelPayment receives
                    // the server order.
                    UiManager.getInstance().showInAppPayDialog(orderInfo);
                }
            });
        });
    }

    /**
     * Same as {@link #pay(Activity, OrderInfo)}, but the result goes to the callback instead of
     * the channel listener (the switch-pay SDK).
     */
    public void pay(Activity activity, OrderInfo orderInfo, PaymentCallback callback) {
        UiManager.runOnMainThread(() -> {
            // The callback is registered before pay starts, so it is already in place for any
            // result that order reports.
            mPaymentCallbacks.put(orderInfo, callback);
            pay(activity, orderInfo);
        });
    }

    /**
     * Pays the server order with the first strategy that selects it.
     */
    public void invokeChannelPayment(Activity activity, OrderInfo orderInfo) {
        Logger.log("invokeChannelPayment --> OrderInfo : " + orderInfo);
        // Recorded before a strategy runs, so that onActivityResult can find this order's id.
        mCurrentOrderInfo = orderInfo;
        // Rebuilds the strategies with the given Activity if onDestroy has emptied the list or
        // init never ran.
        if (mPayStrategies.isEmpty()) {
            init(activity);
        }
        for (PayStrategy strategy : mPayStrategies) {
            if (!strategy.selected(orderInfo)) {
                continue;
            }
            Logger.log("invokeChannelPayment --> Strategy : " + strategy.getClass().getSimpleName());
            try {
                strategy.pay(activity, orderInfo, new PayStrategyCallback() {
                    @Override
                    public void onSuccess() {
                        onPayFinish(PAY_SUCCESS, orderInfo, "支付成功");
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // The strategy's own code is passed through, so codes such as 770 or 771
                        // reach onPayFinish unchanged.
                        onPayFinish(code, orderInfo, msg);
                    }
                });
            } catch (Exception e) {
                Logger.error(e);
                onPayFinish(PAY_FAILURE, orderInfo, "调起支付失败");
            }
            // Only the first selecting strategy is tried, even if it fails.
            return;
        }
        onPayFinish(PAY_FAILURE, orderInfo, "不支持的支付方式");
    }

    /**
     * The sink of every payment outcome. Closes the loading and in-app pay dialogs and reports the
     * first result of each order; 771 is reported as paid if the pay server says so.
     */
    public void onPayFinish(int code, OrderInfo orderInfo, String msg) {
        Logger.log("onPayFinish --> code : " + code + " , msg : " + msg + " , OrderInfo : " + orderInfo);
        UiManager.runOnMainThread(() -> {
            // Both dialogs are closed for every outcome, including a duplicate that is then
            // dropped.
            UiManager.getInstance().dismissLoadingDialog();
            UiManager.getInstance().dismissInAppDialog();
            // A null order is never deduplicated. For a known order, Set.add returns false the
            // second time, so if a strategy reports 769 and a later 768 arrives for the same
            // order, the later one is dropped.
            if (orderInfo != null && !mFinishedOrders.add(orderInfo)) {
                Logger.log("onPayFinish --> result already reported, dropped");
                return;
            }
            if (code == PAY_SUCCESS) {
                reportSuccess(orderInfo);
            } else if (code == PAY_UNKNOWN && orderInfo != null && !TextUtils.isEmpty(orderInfo.getOrderId())) {
                PaymentRepository.verifyPayResult(orderInfo.getOrderId(), new RepositoryCallback<String>() {
                    @Override
                    public void onFailure(HttpCode httpCode, String verifyMsg) {
                        // Reports the original code and message, not the ones from verification.
                        reportFailure(orderInfo, code, msg);
                    }

                    @Override
                    public void onSuccess(String orderId) {
                        reportSuccess(orderInfo);
                    }
                });
            } else {
                reportFailure(orderInfo, code, msg);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Stays "" when no order has been handed to a strategy or that order has no id.
        String orderNo = "";
        if (mCurrentOrderInfo != null && mCurrentOrderInfo.getOrderId() != null) {
            orderNo = mCurrentOrderInfo.getOrderId();
        }
        Logger.log("onActivityResult --> requestCode : " + requestCode + " , orderNo : " + orderNo);
        // Every strategy receives the result together with the current order id; each decides from
        // the request code whether it applies.
        for (PayStrategy strategy : mPayStrategies) {
            strategy.onActivityResult(orderNo, requestCode, resultCode, data);
        }
    }

    /**
     * Only the strategies and the Activity are dropped. The current order, the finished orders and
     * the pending callbacks stay.
     */
    public void onDestroy() {
        destroyStrategies();
        mActivity = null;
    }

    private void destroyStrategies() {
        for (PayStrategy strategy : mPayStrategies) {
            try {
                // Each strategy's onDestroy is guarded, so one failure does not stop the rest from
                // being released.
                strategy.onDestroy();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        mPayStrategies.clear();
    }

    /**
     * Reports the game's order id (cpOrderId, the merge order id) and tells the media proxy.
     */
    private void reportSuccess(OrderInfo orderInfo) {
        // A null order is reported with "" as the order.
        String order = orderInfo == null ? "" : orderInfo.getCpOrderId();
        // Taking the callback removes it, so the success reaches either that callback or the
        // channel listener, never both.
        PaymentCallback callback = takePaymentCallback(orderInfo);
        if (callback != null) {
            callback.onSuccess(order);
        } else {
            IChannelListener listener = ChannelManager.getInstance().getSdkListener();
            if (listener != null) {
                listener.onPayResult(order);
            }
        }
        // The media proxy is told only when both an Activity and an order are known.
        if (mActivity != null && orderInfo != null) {
            ImplManager.getInstance().pay(mActivity, orderInfo);
        }
    }

    private void reportFailure(OrderInfo orderInfo, int code, String msg) {
        PaymentCallback callback = takePaymentCallback(orderInfo);
        if (callback != null) {
            // A callback receives only the message; the code goes only to the channel listener.
            callback.onFailure(msg);
            return;
        }
        IChannelListener listener = ChannelManager.getInstance().getSdkListener();
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    private PaymentCallback takePaymentCallback(OrderInfo orderInfo) {
        // remove both returns and deletes the entry, which is what makes each callback single-use.
        return orderInfo == null ? null : mPaymentCallbacks.remove(orderInfo);
    }
}
