/*
 * Exactly one of the two methods is called per request, chosen by HttpManager from the answer's
 * code or from the failure.
 */
package com.zennerel.extension.net.interfaces;

import com.zennerel.extension.net.models.HttpCode;

/**
 * Result of one HttpManager request, delivered on the main thread.
 */
public interface IHttpCallback {

    void onFailed(HttpCode code, String msg);

    /**
     * @param data the answer's "data" object as JSON text, "{}" when it is empty
     */
    void onSuccess(HttpCode code, String msg, String data);

}
