/*
 * Keeps, in one process-wide instance, the state every report needs: the host listener, the
 * Activity passed to initConfig, the loaded SdkConfigInfo and the agreement URLs. initConfig fills
 * the config from the server answer, and the login, logout, register and exit reports then pass
 * that same Activity to ImplManager and to the float icon. A host callback is skipped when no
 * listener is set, while the media proxy and float icon calls still run.
 */
package com.obnofen.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.obnofen.sdk.interfaces.listener.IChannelListener;
import com.obnofen.sdk.models.SdkConfigInfo;
import com.obnofen.sdk.models.account.ResultAccount;
import com.obnofen.sdk.models.account.UserAccount;
import com.obnofen.sdk.utils.Logger;
import com.zennerel.extension.common.utils.DeviceUtils;
import com.zennerel.extension.net.interfaces.IHttpCallback;
import com.zennerel.extension.net.models.HttpCode;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds the SDK config and the host's listener, and is the one place that reports init, login,
 * logout, real-name and exit results to the host (and to the media report proxy).
 */
public class ChannelManager {

    /**
     * The base URL that initConfig's request is made against.
     */
    public static final String BASE_URL = "https://sdk.example";

    /**
     * onResult code of a failed init.
     */
    private static final int CODE_INIT_FAILURE = 1;

    /**
     * onResult code of a failed login.
     */
    private static final int CODE_LOGIN_FAILURE = 257;

    private static final ChannelManager instance = new ChannelManager();

    /**
     * May be null; every report checks it before calling it.
     */
    private IChannelListener mSdkListener;

    /**
     * Set only by initConfig. Until then, the float icon calls are skipped and ImplManager
     * receives null.
     */
    private Activity mActivity;

    /**
     * Replaced as a whole only after a successful load, so a failed load leaves the defaults,
     * which already carry the appId.
     */
    private SdkConfigInfo mConfigInfo = new SdkConfigInfo();

    /**
     * Filled from the "domain" object of the config answer, and cleared on every successful load.
     */
    private final Map<String, String> mDomainConfig = new HashMap<>();

    private ChannelManager() {
    }

    public static ChannelManager getInstance() {
        return instance;
    }

    public IChannelListener getSdkListener() {
        return mSdkListener;
    }

    public void setSdkListener(IChannelListener listener) {
        this.mSdkListener = listener;
    }

    /**
     * Never null: before the config is loaded it holds the defaults and the init appId.
     */
    public SdkConfigInfo getConfigInfo() {
        return mConfigInfo;
    }

    /**
     * Base URL of an agreement page ("userTreatyUrl", "userPrivacyUrl", "userInfoManifestUrl",
     * "dataSharingUrl"); "" when the config has none.
     */
    public String getDomainConfig(String key) {
        String value = mDomainConfig.get(key);
        return value == null ? "" : value;
    }

    public String getChannelId(Context context) {
        return ChannelConfigs.getChannelId(context);
    }

    /**
     * Loads the SDK config from the server. On success the float icon settings are applied and
     * onInit is reported; on failure onResult(1, msg).
     */
    public void initConfig(Activity activity, String appId) {
        mActivity = activity;
        // The appId is set before the request, so getConfigInfo already carries it while loading
        // and after a failed load.
        mConfigInfo.setAppId(appId);
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", appId);
        params.put("deviceId", DeviceUtils.getDeviceId(activity));
        Logger.log("initConfig --> Params : " + params);
        ApiManager.getInstance().getHttpManager().request(BASE_URL, "sdk.config.init", params, new IHttpCallback() {
            @Override
            public void onFailed(HttpCode code, String msg) {
                Logger.log("initConfig --> failed , Code : " + code + " , msg : " + msg);
                // An empty server message is replaced with the default init failure text.
                onInitFailure(TextUtils.isEmpty(msg) ? "初始化失败" : msg);
            }

            @Override
            public void onSuccess(HttpCode code, String msg, String data) {
                try {
                    // Both new JSONObject and fromJson run before the domain map is cleared, and
                    // mConfigInfo is swapped in last. If either parse step throws, the previous
                    // config and domain entries stay in place.
                    JSONObject json = new JSONObject(data);
                    SdkConfigInfo configInfo = SdkConfigInfo.fromJson(json, appId);
                    mDomainConfig.clear();
                    JSONObject domain = json.optJSONObject("domain");
                    if (domain != null) {
                        Iterator<String> keys = domain.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // A key whose value is not a string is stored as its string form, and
                            // a missing one as "".
                            mDomainConfig.put(key, domain.optString(key, ""));
                        }
                    }
                    mConfigInfo = configInfo;
                } catch (Exception e) {
                    Logger.error(e);
                    onInitFailure("初始化失败，配置数据错误");
                    return;
                }
                Logger.log("initConfig --> " + mConfigInfo + " , Domain : " + mDomainConfig);
                // The float icon settings are applied before onInit, so they are already in place
                // when the host reacts to init.
                FloatWindowManager.getInstance().setFloatViewState(mConfigInfo.getFloatState());
                FloatWindowManager.getInstance().setFloatViewType(mConfigInfo.getFloatType());
                onInitSuccess();
            }
        });
    }

    private void onInitSuccess() {
        Logger.log("Channel --> onInit");
        if (mSdkListener != null) {
            mSdkListener.onInit();
        }
    }

    public void onInitFailure(String msg) {
        Logger.log("Channel --> onInit failure : " + msg);
        if (mSdkListener != null) {
            mSdkListener.onResult(CODE_INIT_FAILURE, msg);
        }
    }

    /**
     * A new account was registered by this login: told to the media report proxy only.
     */
    public void onAccountRegister() {
        UserAccount userAccount = HgAccountManager.getInstance().getUserAccount();
        // Without an account, the register report carries "" as the uid.
        String uid = userAccount == null ? "" : userAccount.getUid();
        Logger.log("Channel --> onAccountRegister , uid : " + uid);
        ImplManager.getInstance().register(mActivity, uid);
    }

    public void onLoginResult(ResultAccount account) {
        Logger.log("Channel --> onLoginResult : " + account);
        if (mSdkListener != null) {
            mSdkListener.onLoginResult(account);
        }
        // The account must not be null, because its uid is read unconditionally after the host has
        // been told.
        ImplManager.getInstance().login(mActivity, account.getUid());
        if (mActivity != null) {
            // The float icon is shown only after a login, and only when initConfig has recorded an
            // Activity.
            FloatWindowManager.getInstance().showFloatView(mActivity);
        }
    }

    public void onLoginFailure(String msg) {
        Logger.log("Channel --> onLoginFailure : " + msg);
        if (mSdkListener != null) {
            mSdkListener.onResult(CODE_LOGIN_FAILURE, msg);
        }
    }

    public void onLogoutResult() {
        Logger.log("Channel --> onLogoutResult");
        if (mSdkListener != null) {
            mSdkListener.onLogout();
        }
        if (mActivity != null) {
            FloatWindowManager.getInstance().hideFloatView(mActivity);
        }
        // Told of the logout even when mActivity is null.
        ImplManager.getInstance().logout(mActivity);
    }

    public void onRealNameResult() {
        Logger.log("Channel --> onRealNameResult");
        if (mSdkListener != null) {
            mSdkListener.onRealNameResult();
        }
    }

    public void onExitResult() {
        Logger.log("Channel --> onExitResult");
        // Reported before the host hears of it, since the host may end the process at once.
        ImplManager.getInstance().exitGame(mActivity);
        if (mSdkListener != null) {
            mSdkListener.onExitResult();
        }
    }
}
