/*
 * Fixes this SDK's tag and version for every call to BaseLogger, so callers pass only a message or
 * an exception. log, debug and error map one-to-one onto BaseLogger's methods.
 */
package com.obnofen.sdk.utils;

import com.zennerel.extension.common.utils.base.BaseLogger;

public class Logger extends BaseLogger {

    // Every line of the channel SDK is tagged "Hg6kw" with the channel SDK version.
    private static final String LOG_TAG = "Hg6kw";
    private static final String VERSION = "1.0.0";

    public static void log(String msg) {
        BaseLogger.log(LOG_TAG, VERSION, msg);
    }

    public static void debug(String msg) {
        BaseLogger.debug(LOG_TAG, VERSION, msg);
    }

    public static void error(Exception e) {
        BaseLogger.error(LOG_TAG, VERSION, e);
    }

}
