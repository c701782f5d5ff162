package com.bytedance.ttgame.tob.common.host.framework.alog;

import android.util.Log;

import com.bytedance.ttgame.tob.common.host.delegate.api.delegate.LoggerWriter;

/**
 * Stand-in for the ByteDance game-SDK framework's log front. It writes to the LoggerWriter that
 * the host's logger delegate sets up, and to android.util.Log until then.
 */
public final class ALogger {

    private static volatile LoggerWriter writer;

    private ALogger() {
    }

    public static void setLoggerWriter(LoggerWriter loggerWriter) {
        writer = loggerWriter;
    }

    public static void d(String tag, String msg) {
        LoggerWriter w = writer;
        if (w != null) w.d(tag, msg, null); else Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        i(tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        LoggerWriter w = writer;
        if (w != null) w.i(tag, msg, tr); else Log.i(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        w(tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        LoggerWriter w = writer;
        if (w != null) w.w(tag, msg, tr); else Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        LoggerWriter w = writer;
        if (w != null) w.e(tag, msg, tr); else Log.e(tag, msg, tr);
    }

    public static void v(String tag, String msg, Throwable tr) {
        LoggerWriter w = writer;
        if (w != null) w.v(tag, msg, tr); else Log.v(tag, msg, tr);
    }
}
