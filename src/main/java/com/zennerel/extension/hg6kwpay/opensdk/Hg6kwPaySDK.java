/*
 * Lets a plugin pay through the channel SDK's own payment flow and get the result through a
 * callback. getInstance gives one shared object. init stores the activity and initialises the
 * channel's UI and payment managers. pay builds an OrderInfo from the logged-in account and the
 * game's order fields, then hands it to PaymentManager together with the callback. init must run
 * before pay, because pay uses the activity that init stored.
 */
package com.zennerel.extension.hg6kwpay.opensdk;

import android.app.Activity;
import android.content.Intent;

import com.obnofen.sdk.manager.HgAccountManager;
import com.obnofen.sdk.manager.PaymentManager;
import com.obnofen.sdk.manager.UiManager;
import com.obnofen.sdk.models.account.UserAccount;
import com.zennerel.extension.hg6kwpay.opensdk.callbacks.PaymentCallback;
import com.zennerel.extension.payment.models.OrderInfo;
import com.zennerel.extension.payment.utils.Logger;

/**
 * The 6kw pay SDK used for switch pay: it runs the channel SDK's own payment (pay state, in-app
 * pay dialog, strategies) for the logged-in 6kw account and reports to the given callback instead
 * of the channel listener.
 */
public class Hg6kwPaySDK {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    private static volatile Hg6kwPaySDK instance;

    /**
     * Set by every init and used by pay, so it always holds the activity from the most recent
     * init.
     */
    private Activity mActivity;

    private Hg6kwPaySDK() {
    }

    public static Hg6kwPaySDK getInstance() {
        if (instance == null) {
            synchronized (Hg6kwPaySDK.class) {
                if (instance == null) {
                    instance = new Hg6kwPaySDK();
                }
            }
        }
        return instance;
    }

    /**
     * Called before every switch pay. The keys are those the channel SDK was started with, which
     * already configured the network; only the app id is logged here.
     */
    public void init(Activity activity, String appId, String appKey) {
        Logger.log("Hg6kwPaySDK init --> Activity : " + activity + " , appId : " + appId);
        mActivity = activity;
        // Both managers are initialised with the new activity on every call.
        UiManager.getInstance().init(activity);
        PaymentManager.getInstance().init(activity);
    }

    /**
     * Pays for the 6kw account logged in on this device; the merge user name and pay cooperation
     * are only logged.
     */
    public void pay(String payCooperation, String userName, String price, String serverId, String serverName,
                    String roleId, String roleName, String roleLevel, String productId, String productName,
                    String mergeOrderId, String extension, PaymentCallback callback) {
        Logger.log("Hg6kwPaySDK pay --> payCooperation : " + payCooperation + " , userName : " + userName
                + " , price : " + price + " , mergeOrderId : " + mergeOrderId);
        UserAccount userAccount = HgAccountManager.getInstance().getUserAccount();
        // Without a logged-in account the callback fails at once and PaymentManager is never
        // called.
        if (userAccount == null) {
            callback.onFailure("请先登录");
            return;
        }
        // The uid and user name come from the account, not from the userName argument.
        // mergeOrderId becomes the CP order id, the value PaymentCallback.onSuccess reports back.
        OrderInfo orderInfo = new OrderInfo.Builder()
                .withUid(userAccount.getUid())
                .withUserName(userAccount.getUserName())
                .withPrice(price)
                .withServerId(serverId)
                .withServerName(serverName)
                .withRoleId(roleId)
                .withRoleName(roleName)
                .withRoleLevel(roleLevel)
                .withProductId(productId)
                .withProductName(productName)
                .withCpOrderId(mergeOrderId)
                .withExtension(extension)
                .build();
        // The result reaches the caller only through this callback; pay itself returns nothing.
        PaymentManager.getInstance().pay(mActivity, orderInfo, callback);
    }

    /**
     * Nothing to do: the plugin hands every activity result to the channel SDK first, which
     * already passes it to the same PaymentManager.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
