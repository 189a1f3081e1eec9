/*
 * Forwards log, debug and error calls to BaseLogger with the tag "Merge" and the version "5.1.0",
 * both taken from Constants.
 */
package com.zennerel.sdk.utils;

import com.zennerel.extension.common.utils.base.BaseLogger;
import com.zennerel.sdk.models.Constants;

public class Logger extends BaseLogger {

    /**
     * Changing Constants.LOG_TAG or Constants.SDK_VERSION changes what all three methods here pass
     * to BaseLogger.
     */
    public static void log(String msg) {
        BaseLogger.log(Constants.LOG_TAG, Constants.SDK_VERSION, msg);
    }

    public static void debug(String msg) {
        BaseLogger.debug(Constants.LOG_TAG, Constants.SDK_VERSION, msg);
    }

    public static void error(Exception e) {
        BaseLogger.error(Constants.LOG_TAG, Constants.SDK_VERSION, e);
    }

}
