/*
 * A thin wrapper over android.util.Log with one tag and a process-wide switch.
 */
package com.xd.ads.subpkg.common;

import android.util.Log;

/**
 * 广告SDK日志，debug 与 info 仅在打开调试模式后输出，warn 与 error 总是输出
 */
public final class AdsLog {

    private static final String TAG = "XDADs";

    /**
     * volatile, so a switch set on one thread is seen by loggers on other threads.
     */
    private static volatile boolean debuggable = false;

    private AdsLog() {
    }

    public static void setDebuggable(boolean isDebuggable) {
        debuggable = isDebuggable;
    }

    public static boolean debuggable() {
        return debuggable;
    }

    public static void d(String msg) {
        if (debuggable) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (debuggable) {
            Log.i(TAG, msg);
        }
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
