/*
 * Forwards SDK lifecycle and reporting events to an optional proxy object, whose class name comes
 * from ChannelConfigs, and calls its methods by reflection. init must run first; until it creates
 * the proxy, or when no proxy name is configured, every forwarding method just logs and returns.
 * Each call looks up a declared method by exact name and parameter types on the proxy's class and
 * invokes it. Any exception is logged and swallowed, so a missing method or a throwing proxy never
 * reaches the caller. pay first asks PaymentRepository whether to report a purchase, and for what
 * amount, before forwarding.
 */
package com.obnofen.sdk.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.obnofen.sdk.interfaces.callback.RepositoryCallback;
import com.obnofen.sdk.repository.PaymentRepository;
import com.obnofen.sdk.utils.Logger;
import com.zennerel.extension.net.models.HttpCode;
import com.zennerel.extension.payment.models.OrderInfo;

import java.lang.reflect.Method;

public class ImplManager {
    /**
     * volatile so that double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ImplManager instance;

    /**
     * Typed as Object and reached only through reflection. Null when no proxy is configured or
     * creating it failed.
     */
    private Object mImplManager;

    private ImplManager() {

    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both passed the first check from each creating one.
     */
    public static ImplManager getInstance() {
        if (instance == null) {
            synchronized (ImplManager.class) {
                if (instance == null) {
                    instance = new ImplManager();
                }
            }
        }
        return instance;
    }

    /**
     * Rounds the price up to a whole int: "12.01" gives 13 and "6" gives 6. A null or non-numeric
     * price throws inside the try and is only logged, so no report is made.
     */
    private void invokePay(Context context, OrderInfo orderInfo) {
        Logger.log("invokePay --> Context : " + context + " , OrderInfo : " + orderInfo);
        if (mImplManager == null) {
            return;
        }
        try {
            int price = (int) Math.ceil(Double.valueOf(orderInfo.getPrice()));
            // getDeclaredMethod finds only methods declared on the proxy's own class, not
            // inherited ones, and the parameters must be exactly (Context, String, String, int).
            Method method = mImplManager.getClass().getDeclaredMethod("payReport", Context.class, String.class, String.class, int.class);
            method.invoke(mImplManager, context, orderInfo.getProductId(), orderInfo.getProductName(), price);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Does nothing unless init has already created the proxy.
     */
    public void applicationOnCreate(Application application, Context context, String channelId) {
        Logger.log("applicationOnCreate --> Context : " + context + " , ChannelId : " + channelId);
        try {
            if(mImplManager == null) {
                return;
            }
            Method method = mImplManager.getClass().getDeclaredMethod("applicationOnCreate", Application.class, Context.class, String.class);
            method.invoke(mImplManager, application, context, channelId);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void channelSdkOnInit(Context context, String channelId) {
        Logger.log("channelSdkOnInit --> Context : " + context + " , ChannelId : " + channelId);
        try {
            if(mImplManager == null) {
                return;
            }
            Method method = mImplManager.getClass().getDeclaredMethod("channelSdkOnInit", Context.class, String.class);
            method.invoke(mImplManager, context, channelId);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void createRole(Context context, String roleId) {
        Logger.log("createRole --> Context : " + context + " , RoleId : " + roleId);
        try {
            if(mImplManager == null) {
                return;
            }
            Method method = mImplManager.getClass().getDeclaredMethod("createRoleReport", Context.class, String.class);
            method.invoke(mImplManager, context, roleId);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void exitGame(Context context) {
        Logger.log("exitGame --> Context : " + context);
        try {
            if(mImplManager == null) {
                return;
            }
            Method method = mImplManager.getClass().getDeclaredMethod("exitGameReport", Context.class);
            method.invoke(mImplManager, context);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Calling init again replaces the proxy. An empty name leaves the proxy null, so every
     * forwarding call does nothing.
     */
    public void init(Context context) {
        try {
            final String implSdkProxyName = ChannelConfigs.getImplSdkProxyName(context);
            if(TextUtils.isEmpty(implSdkProxyName)) {
                Logger.log("没有配置媒体代理");
                return;
            }
            Logger.log("Proxy Name : " + implSdkProxyName);
            // Needs an accessible no-argument constructor; if the class is missing or construction
            // fails, the error is logged and the proxy stays null.
            mImplManager = Class.forName(implSdkProxyName).newInstance();
            Logger.log("ImplManager : " + mImplManager);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void login(Context context, String uuId) {
        Logger.log("login --> Context : " + context + " , uuId : " + uuId);
        try {
            if(mImplManager == null) {
                return;
            }
            // The target method is looked up again on every call. The proxy's reporting methods
            // carry a "Report" suffix, while lifecycle methods keep their own names.
            Method method = mImplManager.getClass().getDeclaredMethod("loginReport", Context.class, String.class);
            method.invoke(mImplManager, context, uuId);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void logout(Context context) {
        Logger.log("logout --> Context : " + context);
        try {
            if(mImplManager == null) {
                return;
            }
            Method method = mImplManager.getClass().getDeclaredMethod("logoutReport", Context.class);
            method.invoke(mImplManager, context);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void onActivityDestroy(Activity activity) {
        Logger.log("Impl --> onActivityDestroy");
        try {
            if(mImplManager == null) {
                return;
            }
            Method method = mImplManager.getClass().getDeclaredMethod("onActivityDestroy", Activity.class);
            method.invoke(mImplManager, activity);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void onActivityPause(Activity activity) {
        Logger.log("Impl --> onActivityPause");
        try {
            if(mImplManager == null) {
                return;
            }
            Method method = mImplManager.getClass().getDeclaredMethod("onActivityPause", Activity.class);
            method.invoke(mImplManager, activity);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void onActivityResume(Activity activity) {
        Logger.log("Impl --> onActivityResume");
        try {
            if(mImplManager == null) {
                return;
            }
            Method method = mImplManager.getClass().getDeclaredMethod("onActivityResume", Activity.class);
            method.invoke(mImplManager, activity);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Passes the arrays through unchanged; the lookup must match String[] and int[] parameters.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.log("Impl --> onRequestPermissionsResult");
        try {
            if(mImplManager == null) {
                return;
            }
            Method method = mImplManager.getClass().getDeclaredMethod("onRequestPermissionsResult", int.class, String[].class, int[].class);
            method.invoke(mImplManager, requestCode, permissions, grantResults);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Unlike the other methods, this one does not check for the proxy, so the payment-info request
     * always runs; invokePay then returns early if there is no proxy.
     */
    public void pay(Context context, OrderInfo orderInfo) {
        Logger.log("pay --> Context : " + context + " , OrderInfo : " + orderInfo);
        PaymentRepository.fetchImplPayInfo(context, orderInfo, new RepositoryCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                // Bundle.getBoolean returns false for a missing key, so a missing "report" flag
                // means nothing is reported.
                String amount = result.getString("amount");
                boolean isReportPayResult = result.getBoolean("report");
                if(!isReportPayResult) {
                    return;
                }
                // The server amount replaces the price, uid and user name come from the current
                // account, and empty product id or name become "pay". All other fields are copied
                // from the caller's order.
                OrderInfo renewOrderInfo = new OrderInfo.Builder()
                    .withUid(HgAccountManager.getInstance().getUserAccount().getUid())
                    .withUserName(HgAccountManager.getInstance().getUserAccount().getUserName())
                    .withPrice(amount)
                    .withServerId(orderInfo.getServerId())
                    .withServerName(orderInfo.getServerName())
                    .withRoleId(orderInfo.getRoleId())
                    .withRoleName(orderInfo.getRoleName())
                    .withRoleLevel(orderInfo.getRoleLevel())
                    .withProductId(TextUtils.isEmpty(orderInfo.getProductId()) ? "pay" : orderInfo.getProductId())
                    .withProductName(TextUtils.isEmpty(orderInfo.getProductName()) ? "pay" : orderInfo.getProductName())
                    .withCpOrderId(orderInfo.getCpOrderId())
                    .withExtension(orderInfo.getExtension())
                    .build();
                invokePay(context, renewOrderInfo);
            }

            @Override
            public void onFailure(HttpCode httpCode, String msg) {
                // If the payment-info request fails, the caller's original order, price included,
                // is reported as is.
                invokePay(context, orderInfo);
            }
        });
    }

    public void register(Context context, String uuId) {
        Logger.log("register --> Context : " + context + " , uuId : " + uuId);
        try {
            if(mImplManager == null) {
                return;
            }
            Method method = mImplManager.getClass().getDeclaredMethod("registerReport", Context.class, String.class);
            method.invoke(mImplManager, context, uuId);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * The level is passed as a primitive, so the proxy method must take int, not Integer.
     */
    public void roleLevel(Context context, int roleLevel) {
        Logger.log("roleLevel --> Context : " + context + " , Level : " + roleLevel);
        try {
            if(mImplManager == null) {
                return;
            }
            Method method = mImplManager.getClass().getDeclaredMethod("roleLevelReport", Context.class, int.class);
            method.invoke(mImplManager, context, roleLevel);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
