/*
 * Holds, in one instance created at class load, the HttpManager that ChannelManager's config
 * request goes through, plus the application Context. init sets HttpManager's api host, so it must
 * run before any request; getContext returns null until init has run.
 */
package com.obnofen.sdk.manager;

import android.content.Context;

import com.obnofen.sdk.utils.Logger;
import com.zennerel.extension.net.HttpManager;

/**
 * Holds the one HTTP client of the SDK and the application context.
 */
public class ApiManager {

    private static final ApiManager instance = new ApiManager();

    /**
     * A single client is created with the singleton and shared by every caller of getHttpManager.
     */
    private final HttpManager mHttpManager = new HttpManager();

    private Context mContext;

    private ApiManager() {
    }

    public static ApiManager getInstance() {
        return instance;
    }

    /**
     * Keeps the application context and points the client at the configured api host, if any.
     */
    public void init(Context context) {
        // The application context is preferred so that holding it does not keep an Activity alive;
        // the context given is kept only when there is none.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String apiHost = ChannelConfigs.getApiHost(mContext);
        Logger.log("ApiManager init --> Api Host : " + apiHost);
        // Called even when the key is absent, in which case the host passed is "".
        HttpManager.setApiHost(apiHost);
    }

    public Context getContext() {
        return mContext;
    }

    public HttpManager getHttpManager() {
        return mHttpManager;
    }
}
