/*
 * Logs lines of the common module at info level through BaseLogger, with a fixed tag and a version
 * prefix such as "[1.0.0] msg".
 */
package com.zennerel.extension.common.utils;

import com.zennerel.extension.common.utils.base.BaseLogger;

public class Logger extends BaseLogger {

    // Every line of the common module is tagged "Common" with its own version.
    private static final String LOG_TAG = "Common";
    private static final String VERSION = "1.0.0";

    public static void log(String msg) {
        BaseLogger.log(LOG_TAG, VERSION, msg);
    }

}
