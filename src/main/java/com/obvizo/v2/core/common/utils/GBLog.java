/*
 * Forwards each log call to android.util.Log, putting "GBLog" in place of a null tag and an empty
 * string in place of a null message, so callers may pass either without checking.
 */
package com.obvizo.v2.core.common.utils;

import android.util.Log;

/**
 * The app's log: android.util.Log with a null tag accepted.
 */
public class GBLog {

    private static final String DEFAULT_TAG = "GBLog";

    private static String tag(String tag) {
        return tag != null ? tag : DEFAULT_TAG;
    }

    private static String msg(String message) {
        return message != null ? message : "";
    }

    public static void d(String tag, String message) {
        Log.d(tag(tag), msg(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag(tag), msg(message));
    }

    public static void v(String tag, String message) {
        Log.v(tag(tag), msg(message));
    }

    public static void w(String tag, String message) {
        Log.w(tag(tag), msg(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag(tag), msg(message));
    }

    /**
     * Same substitutions as the other levels; the exception's stack trace is logged after the
     * message.
     */
    public static void e(String tag, String message, Exception exception) {
        Log.e(tag(tag), msg(message), exception);
    }
}
