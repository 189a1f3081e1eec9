/*
 * Writes log lines at info, debug and error level, each prefixed with the version in brackets.
 */
package com.zennerel.extension.common.utils.base;

import android.util.Log;

/**
 * Writes every line to android.util.Log under the given tag, prefixed with "[version] ". The
 * module Loggers extend this class and add their own one-argument statics with a fixed tag and
 * version.
 */
public class BaseLogger {

    public static void log(String tag, String version, String msg) {
        // For example, tag "Common", version "1.0.0" and msg "x" log "[1.0.0] x" under the tag
        // "Common".
        Log.i(tag, format(version, msg));
    }

    public static void debug(String tag, String version, String msg) {
        Log.d(tag, format(version, msg));
    }

    /**
     * Logs the exception's message and its stack trace; a null exception is logged as "null".
     */
    public static void error(String tag, String version, Exception e) {
        // String.valueOf gives the exception's class and message as the line text, and passing the
        // exception itself makes Log append the stack trace.
        Log.e(tag, format(version, String.valueOf(e)), e);
    }

    private static String format(String version, String msg) {
        return "[" + version + "] " + msg;
    }

}
