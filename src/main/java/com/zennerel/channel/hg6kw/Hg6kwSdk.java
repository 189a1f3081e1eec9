/*
 * Bridges the merge framework's plugin hooks to a channel SDK and, for switched payments, to a
 * separate pay SDK. initChannelSdk reads the app id and key from the config JSON. It registers a
 * listener that relays init, login, pay, logout, exit and result events back into this singleton's
 * PluginSdk callbacks, then starts the channel SDK. The stored id and key are reused later by
 * loadSwitch6kwPayChannel. pay picks the channel's own cashier or the pay SDK from MergeManager's
 * switch settings, and onActivityResult follows the same choice.
 */
package com.zennerel.channel.hg6kw;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;

import com.obnofen.sdk.Hg6kwChannelSdk;
import com.obnofen.sdk.interfaces.listener.IChannelListener;
import com.obnofen.sdk.models.account.ResultAccount;
import com.obnofen.sdk.models.extraData.ChannelExtraDataType;
import com.zennerel.extension.hg6kwpay.opensdk.Hg6kwPaySDK;
import com.zennerel.extension.hg6kwpay.opensdk.callbacks.PaymentCallback;
import com.zennerel.sdk.manager.MergeManager;
import com.zennerel.sdk.models.MergePayParams;
import com.zennerel.sdk.models.MergeUserExtraData;
import com.zennerel.sdk.plugin.PluginSdk;
import com.zennerel.sdk.utils.Logger;

import java.util.Objects;

import org.json.JSONObject;

public class Hg6kwSdk extends PluginSdk {

    private Hg6kwSdk() {
    }

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile Hg6kwSdk instance;

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static Hg6kwSdk getInstance() {
        if (instance == null) {
            synchronized (Hg6kwSdk.class) {
                if (instance == null) {
                    instance = new Hg6kwSdk();
                }
            }
        }
        return instance;
    }

    /**
     * Assigned only in initChannelSdk. loadSwitch6kwPayChannel passes it to the pay SDK, so
     * initChannelSdk has to run before a switched payment, otherwise null is sent.
     */
    private String appId;

    private String appKey;

    @Override
    protected void initChannelSdk(JSONObject params) {
        Logger.log("Init Channel Sdk");
        try {
            // optString gives "" for an absent key, so the upper-case fallback applies to a key that
            // is absent or empty. Without either, initSdk runs with an empty id and the server's
            // refusal reaches the game as an init failure.
            appId = params.optString("appid");
            if (TextUtils.isEmpty(appId)) {
                appId = params.optString("APPID");
            }
            // Same fallback for the key: cpLoginKey first, then APPSECRET when that is absent or
            // empty.
            appKey = params.optString("cpLoginKey");
            if (TextUtils.isEmpty(appKey)) {
                appKey = params.optString("APPSECRET");
            }
            Logger.log("AppId : " + appId);
            // Each callback forwards to the matching PluginSdk method on the singleton, which is
            // how channel events reach the game.
            Hg6kwChannelSdk.getInstance().setSdkListener(new IChannelListener() {
                @Override
                public void onInit() {
                    Hg6kwSdk.getInstance().onInit();
                }

                @Override
                public void onLoginResult(ResultAccount account) {
                    // Only the account's extension string is passed on as the login result.
                    Hg6kwSdk.getInstance().onLoginResult(account.getExtension());
                }

                @Override
                public void onPayResult(String order) {
                    Logger.log("6kw , orderId : " + order);
                    Hg6kwSdk.getInstance().onPayResult(order);
                }

                @Override
                public void onLogout() {
                    Hg6kwSdk.getInstance().onLogoutResult();
                }

                @Override
                public void onExitResult() {
                    Hg6kwSdk.getInstance().onExitResult();
                }

                @Override
                public void onRealNameResult() {

                }

                @Override
                public void onResult(int code, String msg) {
                    // Remaps the channel's result codes into the framework's codes, so 257 becomes
                    // 404103. Any unlisted code, such as 5, passes through unchanged.
                    switch (code) {
                        case 1:
                            Hg6kwSdk.getInstance().onResult(404101, msg);
                            break;
                        case 257:
                            Hg6kwSdk.getInstance().onResult(404103, msg);
                            break;
                        case 513:
                            Hg6kwSdk.getInstance().onResult(404106, msg);
                            break;
                        case 769:
                            Hg6kwSdk.getInstance().onResult(404104, msg);
                            break;
                        default:
                            Hg6kwSdk.getInstance().onResult(code, msg);
                            break;
                    }
                }

                @Override
                public void onEnterGameResult() {

                }
            });
            // The listener is set first so that results delivered during or after initialisation
            // have a receiver.
            Hg6kwChannelSdk.getInstance().initSdk(mActivity, appId, appKey);
        } catch (Exception e) {
            // A failure in reading params or in the channel SDK is only printed, and this method
            // reports nothing through onResult.
            e.printStackTrace();
        }
    }

    @Override
    protected void login() {
        try {
            Hg6kwChannelSdk.getInstance().showLogin();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void logout() {
        Logger.log("6kw --> logout");
        try {
            Hg6kwChannelSdk.getInstance().showLogout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void pay(MergePayParams payParams) {
        Logger.log("6kw --> pay , MergePayParams : " + payParams + " , isSwitchPay : " + MergeManager.getInstance().isSwitchPay());
        try {
            // Switch pay goes to the pay SDK only for pay channel id 2. Any other id is reported
            // as code 404000 through MergeManager.
            if (MergeManager.getInstance().isSwitchPay()) {
                Logger.log("6kw --> Sdk Pay ChannelId : " + MergeManager.getInstance().getSdkPayChannelId());
                if (MergeManager.getInstance().getSdkPayChannelId() == 2) {
                    loadSwitch6kwPayChannel(payParams);
                } else {
                    MergeManager.getInstance().onResult(404000, "pay , 渠道支付插件加载失败");
                }
            } else {
                // The channel cashier is given the total as buy count times unit price, converted
                // to text.
                String price =  String.valueOf(payParams.getBuyNum()*payParams.getPrice());
                String serverName =  payParams.getServerName();
                String serverId =  String.valueOf(payParams.getServerId());
                String roleName =  payParams.getRoleName();
                String roleId =  payParams.getRoleId();
                String roleLevel =  String.valueOf(payParams.getRoleLevel());
                String productName =  payParams.getProductName();
                String productId =  payParams.getProductId();
                String orderID =  payParams.getMergeOrderId();
                String extension =  payParams.getExtension();
                // All ten values are strings, and their order has to match showPay's parameter
                // list.
                Hg6kwChannelSdk.getInstance().showPay(
                        price,
                        serverName,
                        serverId,
                        roleName,
                        roleId,
                        roleLevel,
                        productName,
                        productId,
                        orderID,
                        extension
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void submitExtraData(MergeUserExtraData userExtraData) {
        Logger.log("6kw --> submitExtraData , MergeUserExtraData : " + userExtraData);
        try {
            // If getDataType() returns null, this line throws. The catch below prints the
            // exception and nothing is submitted.
            String dataType = userExtraData.getDataType().getValue();

            String serverID =  String.valueOf(userExtraData.getServerId());
            String serverName =  userExtraData.getServerName();
            String roleID =  userExtraData.getRoleId();
            String roleName =  userExtraData.getRoleName();
            String roleLevel =  userExtraData.getRoleLevel();
            String vipLevel =  userExtraData.getRoleVipLevel();
            String extension =  userExtraData.getExtension();
            String roleCTime =  userExtraData.getRoleCreateTime();

            // A type string that matches none of the five known values is submitted as None rather
            // than rejected.
            ChannelExtraDataType channelExtraDataType = ChannelExtraDataType.None;
            if (Objects.equals(dataType, ChannelExtraDataType.SelectServer.getValue())) {
                channelExtraDataType = ChannelExtraDataType.SelectServer;
            } else if (Objects.equals(dataType, ChannelExtraDataType.CreateRole.getValue())) {
                channelExtraDataType = ChannelExtraDataType.CreateRole;
            } else if (Objects.equals(dataType, ChannelExtraDataType.EnterGame.getValue())) {
                channelExtraDataType = ChannelExtraDataType.EnterGame;
            } else if (Objects.equals(dataType, ChannelExtraDataType.LevelUp.getValue())) {
                channelExtraDataType = ChannelExtraDataType.LevelUp;
            } else if (Objects.equals(dataType, ChannelExtraDataType.ExitGame.getValue())) {
                channelExtraDataType = ChannelExtraDataType.ExitGame;
            }
            // The argument order differs from the order of the locals above: roleCTime is passed
            // before extension.
            Hg6kwChannelSdk.getInstance().submitExtraData(
                    channelExtraDataType,
                    serverID,
                    serverName,
                    roleID,
                    roleName,
                    roleLevel,
                    vipLevel,
                    roleCTime,
                    extension
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void realName(String realNameExtra) {

    }

    @Override
    protected void exit(Activity activity) {
        try {
            Hg6kwChannelSdk.getInstance().showExitGame(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Activity activity) {
        // The lifecycle forwards are not wrapped in try, so an exception from the channel SDK
        // propagates to the caller, unlike in the action methods above.
        Hg6kwChannelSdk.getInstance().onChannelActivityCreate(activity);
    }

    @Override
    protected void onStop(Activity activity) {
        Hg6kwChannelSdk.getInstance().onChannelActivityStop(activity);
    }

    @Override
    protected void onPause(Activity activity) {
        Hg6kwChannelSdk.getInstance().onChannelActivityPause(activity);
    }

    @Override
    protected void onDestroy(Activity activity) {
        Hg6kwChannelSdk.getInstance().onChannelActivityDestroy(activity);
    }

    @Override
    protected void onStart(Activity activity) {
        Hg6kwChannelSdk.getInstance().onChannelActivityStart(activity);
    }

    @Override
    protected void onResume(Activity activity) {
        Hg6kwChannelSdk.getInstance().onChannelActivityResume(activity);
    }

    @Override
    protected void onRestart(Activity activity) {
        Hg6kwChannelSdk.getInstance().onChannelActivityRestart(activity);
    }

    @Override
    protected void onConfigurationChanged(Activity activity, Configuration newConfig) {
        Hg6kwChannelSdk.getInstance().onChannelConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Activity activity, Bundle outState) {
        Hg6kwChannelSdk.getInstance().onChannelSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Activity activity, Bundle savedInstanceState, PersistableBundle persistentState) {

    }

    @Override
    protected void onNewIntent(Activity activity, Intent intent) {
        Hg6kwChannelSdk.getInstance().onChannelNewIntent(intent);
    }

    @Override
    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The channel SDK receives every result. The pay SDK receives it too only under the same
        // switch condition that routed pay to it.
        Hg6kwChannelSdk.getInstance().onChannelActivityResult(requestCode, resultCode, data);
        if (MergeManager.getInstance().isSwitchPay()) {
            if (MergeManager.getInstance().getSdkPayChannelId() == 2) {
                Hg6kwPaySDK.getInstance().onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Hg6kwChannelSdk.getInstance().onChannelRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        Hg6kwChannelSdk.getInstance().onChannelWindowFocusChanged(hasFocus);
    }

    /**
     * 切量支付
     *
     * @param payParams MergePayParams
     */
    private void loadSwitch6kwPayChannel(MergePayParams payParams) {
        Logger.log("Plugin , loadSwitch6kwPayChannel --> Params : " + payParams);
        try {

            // Initialises the pay SDK on every switched payment, using the id and key stored by
            // initChannelSdk.
            Hg6kwPaySDK.getInstance().init(mActivity, appId, appKey);

            Hg6kwPaySDK.getInstance().pay(payParams.getPayCooperation(), payParams.getUserName(), String.valueOf(payParams.getPrice()), payParams.getServerId(), payParams.getServerName(), payParams.getRoleId()
                    , payParams.getRoleName(), payParams.getRoleLevel(), payParams.getProductId(), payParams.getProductName(), payParams.getMergeOrderId()
                    , payParams.getExtension(), new PaymentCallback() {
                        //支付失败回调
                        @Override
                        public void onFailure(String msg) {
                            // Failure is reported as 404104, the same code the channel listener
                            // gives for 769. Success is passed to onPayResult with the order
                            // returned by the pay SDK.
                            Hg6kwSdk.getInstance().onResult(404104, msg);
                        }

                        //支付成功回调
                        @Override
                        public void onSuccess(String order) {
                            Hg6kwSdk.getInstance().onPayResult(order);
                        }
                    });
        } catch (Exception e) {
            Logger.error(e);
            // A failure here reports 404000 through this plugin's onResult, whereas the
            // other-channel branch in pay uses MergeManager's onResult.
            onResult(404000, "pay , 渠道支付插件加载失败");
        }
    }
}
