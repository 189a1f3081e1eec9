/*
 * Forwards the host's calls into the SDK's managers and never returns a result itself. initSdk
 * must run first: on the main thread it sets up the managers in order, records the Activity that
 * payments and media reports later use, and then starts the config request whose answer becomes
 * onInit. Pay requests are checked here for login and real-name state before PaymentManager takes
 * over. Role data goes to HgAccountManager and, depending on its type, to ImplManager. Of the
 * activity callbacks, only pause, resume, destroy, activity result and permission result reach
 * other managers; the rest only log.
 */
package com.obnofen.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.obnofen.sdk.interfaces.listener.IChannelListener;
import com.obnofen.sdk.manager.ApiManager;
import com.obnofen.sdk.manager.ChannelManager;
import com.obnofen.sdk.manager.FloatWindowManager;
import com.obnofen.sdk.manager.HgAccountManager;
import com.obnofen.sdk.manager.ImplManager;
import com.obnofen.sdk.manager.PaymentManager;
import com.obnofen.sdk.manager.ShakeSensorManager;
import com.obnofen.sdk.manager.SqlManager;
import com.obnofen.sdk.manager.UiManager;
import com.obnofen.sdk.models.account.UserAccount;
import com.obnofen.sdk.models.extraData.ChannelExtraDataType;
import com.obnofen.sdk.models.extraData.Hg6kwUserExtraData;
import com.obnofen.sdk.models.ui.UiOperationCode;
import com.obnofen.sdk.utils.Logger;
import com.zennerel.extension.payment.models.OrderInfo;

/**
 * Entry point of the channel SDK for its host. Results come back through the IChannelListener set
 * with {@link #setSdkListener(IChannelListener)}, never through return values. The UI entry points
 * run on the main thread.
 */
public class Hg6kwChannelSdk {

    /**
     * onResult code of a failed payment.
     */
    private static final int CODE_PAY_FAILURE = 769;

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final Hg6kwChannelSdk instance = new Hg6kwChannelSdk();

    /**
     * Null until the initSdk runnable has run on the main thread. showPay, submitExtraData and
     * onChannelActivityDestroy all rely on it.
     */
    private Activity mActivity;

    private Hg6kwChannelSdk() {
    }

    public static Hg6kwChannelSdk getInstance() {
        return instance;
    }

    /**
     * Set before initSdk, so that every result from init on has a receiver.
     */
    public void setSdkListener(IChannelListener listener) {
        // Stored in ChannelManager rather than here, because ChannelManager, PaymentManager and
        // reportResult below all read the listener back from it.
        ChannelManager.getInstance().setSdkListener(listener);
    }

    /**
     * Sets up every part of the SDK, then loads the server config; onInit follows when it is
     * loaded, onResult(1, msg) when anything fails.
     */
    public void initSdk(Activity activity, String appId, String appKey) {
        Logger.log("initSdk --> Activity : " + activity + " , AppId : " + appId);
        // The whole setup runs on the main thread through UiManager, so mActivity is only set once
        // this runnable executes.
        UiManager.runOnMainThread(() -> {
            mActivity = activity;
            try {
                // ApiManager comes first because it sets the api host of the HttpManager that
                // initConfig's request later goes through.
                ApiManager.getInstance().init(activity);
                SqlManager.getInstance().init(activity);
                HgAccountManager.getInstance().init(activity);
                UiManager.getInstance().init(activity);
                FloatWindowManager.getInstance().init(activity);
                PaymentManager.getInstance().init(activity);
                // Read from the HG6KW_CHANNEL_ID meta-data, and "" when absent. It is handed to
                // both ImplManager start-up calls.
                String channelId = ChannelManager.getInstance().getChannelId(activity);
                ImplManager.getInstance().init(activity);
                ImplManager.getInstance().applicationOnCreate(activity.getApplication(), activity, channelId);
                ImplManager.getInstance().channelSdkOnInit(activity, channelId);
            } catch (Exception e) {
                Logger.error(e);
                ChannelManager.getInstance().onInitFailure("初始化失败");
                return;
            }
            // Runs outside the try block; a failure here reaches the host through initConfig's own
            // callback instead.
            ChannelManager.getInstance().initConfig(activity, appId);
        });
    }

    public void showLogin() {
        Logger.log("showLogin");
        UiManager.runOnMainThread(() -> {
            HgAccountManager.getInstance().onLoginStart();
            HgAccountManager.getInstance().login();
        });
    }

    public void showLogout() {
        Logger.log("showLogout");
        UiManager.runOnMainThread(() -> HgAccountManager.getInstance().logout());
    }

    /**
     * Needs a logged-in user (else onResult(769, "请先登录")) who has passed a mandatory real-name
     * check (else only the real-name alert shows). Otherwise the
     * payment starts and its result comes through onPayResult or onResult.
     *
     * @param price total amount in yuan
     */
    public void showPay(String price, String serverName, String serverId, String roleName, String roleId,
                        String roleLevel, String productName, String productId, String cpOrderId, String extension) {
        Logger.log("showPay --> price : " + price + " , productId : " + productId + " , cpOrderId : " + cpOrderId);
        UiManager.runOnMainThread(() -> {
            // A pay request without a login is refused here with 769. It never reaches
            // PaymentManager, so the once-per-order bookkeeping does not apply to it.
            if (!HgAccountManager.getInstance().hasLogin()) {
                reportResult(CODE_PAY_FAILURE, "请先登录");
                return;
            }
            UserAccount user = HgAccountManager.getInstance().getUserAccount();
            int trueNameType = user.getTrueNameType();
            // A trueNameType of 3 or 4 with an empty true name only shows the alert. The host
            // receives no callback for this pay request.
            if ((trueNameType == 3 || trueNameType == 4) && TextUtils.isEmpty(user.getTrueName())) {
                UiManager.getInstance().showRealNameAuthAlertDialog();
                return;
            }
            // The uid and user name come from the logged-in account, and every other field from
            // the host's arguments. The price stays a string.
            OrderInfo orderInfo = new OrderInfo.Builder()
                    .withUid(user.getUid())
                    .withUserName(user.getUserName())
                    .withPrice(price)
                    .withServerId(serverId)
                    .withServerName(serverName)
                    .withRoleId(roleId)
                    .withRoleName(roleName)
                    .withRoleLevel(roleLevel)
                    .withProductId(productId)
                    .withProductName(productName)
                    .withCpOrderId(cpOrderId)
                    .withExtension(extension)
                    .build();
            // Pays with the Activity from initSdk, not a caller-supplied one.
            PaymentManager.getInstance().pay(mActivity, orderInfo);
        });
    }

    /**
     * Keeps the role data (the red bag reads it) and reports role creation, level-up and game
     * exit to the media report proxy.
     */
    public void submitExtraData(ChannelExtraDataType type, String serverId, String serverName, String roleId,
                                String roleName, String roleLevel, String vipLevel, String roleCreateTime,
                                String extension) {
        // The constructor takes the creation time before the recharge (vip) level.
        Hg6kwUserExtraData extraData = new Hg6kwUserExtraData(type, serverId, serverName, roleId, roleName,
                roleLevel, roleCreateTime, vipLevel, extension);
        // Runs on the caller's thread, unlike the UI entry points. The data is stored for every
        // type before the per-type dispatch.
        Logger.log("submitExtraData --> " + extraData);
        HgAccountManager.getInstance().setUserExtraData(extraData);
        if (type == ChannelExtraDataType.CreateRole) {
            ImplManager.getInstance().createRole(mActivity, roleId);
        } else if (type == ChannelExtraDataType.LevelUp) {
            // For example, a role level of "2" reports level 2. Text that is not a number, such as
            // "" or "Lv2", is only logged, and the call still returns normally.
            try {
                ImplManager.getInstance().roleLevel(mActivity, Integer.parseInt(roleLevel));
            } catch (NumberFormatException e) {
                Logger.log("submitExtraData --> role level is not a number : " + roleLevel);
            }
        } else if (type == ChannelExtraDataType.EnterGame) {
            // EnterGame is answered straight back to the host's listener rather than being sent to
            // the media proxy.
            IChannelListener listener = ChannelManager.getInstance().getSdkListener();
            if (listener != null) {
                listener.onEnterGameResult();
            }
        } else if (type == ChannelExtraDataType.ExitGame) {
            ImplManager.getInstance().exitGame(mActivity);
        }
    }

    /**
     * Shows the exit dialog; its confirm reports onExitResult, its cancel nothing.
     */
    public void showExitGame(Activity activity) {
        // Uses the caller's Activity, not the one from initSdk.
        UiManager.getInstance().showUi(activity, UiOperationCode.exitGame);
    }

    public void onChannelActivityCreate(Activity activity) {
        Logger.log("onChannelActivityCreate");
    }

    public void onChannelActivityStop(Activity activity) {
        Logger.log("onChannelActivityStop");
    }

    public void onChannelActivityPause(Activity activity) {
        // Only forwarded; this class keeps no pause state of its own.
        ImplManager.getInstance().onActivityPause(activity);
    }

    /**
     * Releases the float icon, shake detection and payment strategies when the SDK's activity
     * goes away.
     */
    public void onChannelActivityDestroy(Activity activity) {
        // ImplManager hears of every destroyed Activity. The clean-up after the check below runs
        // only for the Activity given to initSdk, so destroying any other Activity leaves the
        // float icon and the pay strategies in place.
        ImplManager.getInstance().onActivityDestroy(activity);
        if (activity != mActivity) {
            return;
        }
        ShakeSensorManager.getInstance().unRegister(activity);
        FloatWindowManager.getInstance().recycle();
        PaymentManager.getInstance().onDestroy();
    }

    public void onChannelActivityStart(Activity activity) {
        Logger.log("onChannelActivityStart");
    }

    public void onChannelActivityResume(Activity activity) {
        ImplManager.getInstance().onActivityResume(activity);
    }

    public void onChannelActivityRestart(Activity activity) {
        Logger.log("onChannelActivityRestart");
    }

    public void onChannelConfigurationChanged(Configuration newConfig) {
        Logger.log("onChannelConfigurationChanged");
    }

    public void onChannelSaveInstanceState(Bundle outState) {
        Logger.log("onChannelSaveInstanceState");
    }

    public void onChannelNewIntent(Intent intent) {
        Logger.log("onChannelNewIntent");
    }

    /**
     * Pay apps launched for a result (request codes 769, 770, 771) report back here.
     */
    public void onChannelActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("onChannelActivityResult --> requestCode : " + requestCode + " , resultCode : " + resultCode);
        // Passed on without any filtering; PaymentManager hands it to every strategy together with
        // the current order id.
        PaymentManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onChannelRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ImplManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onChannelWindowFocusChanged(boolean hasFocus) {
        Logger.log("onChannelWindowFocusChanged --> " + hasFocus);
    }

    /**
     * Does nothing but log when no listener has been set.
     */
    private void reportResult(int code, String msg) {
        Logger.log("Channel --> onResult , code : " + code + " , msg : " + msg);
        IChannelListener listener = ChannelManager.getInstance().getSdkListener();
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }
}
