// Small replacement for NoHttp's Logger written for this project (not the library): debug switch and tag.
package com.yanzhenjie.nohttp;

import android.util.Log;

public final class Logger {
    private static boolean debug;
    private static String tag = "NoHttp";

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void setTag(String logTag) {
        tag = logTag;
    }

    public static void d(String message) {
        if (debug) {
            Log.d(tag, message);
        }
    }
}
