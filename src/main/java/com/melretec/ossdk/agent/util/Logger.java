/*
 * Writes debug messages at error level under the tag OSSDK, but only while Config.debugEnabled is
 * set.
 */
package com.melretec.ossdk.agent.util;

import android.util.Log;

/**
 * 简单的日志输出类
 */
public final class Logger {
    public static void logDebug(String message) {
        if (Config.debugEnabled) {
            Log.e("OSSDK", message);
        }
    }

    public static void logDebug(String message, Throwable throwable) {
        if (Config.debugEnabled) {
            Log.e("OSSDK", message, throwable);
        }
    }
}
