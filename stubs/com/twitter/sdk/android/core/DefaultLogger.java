package com.twitter.sdk.android.core;

import android.util.Log;

/** Stand-in for Twitter Kit's logger: android.util.Log from the given level on. */
public class DefaultLogger implements Logger {
    private final int level;

    public DefaultLogger(int level) {
        this.level = level;
    }

    @Override
    public void d(String tag, String msg) {
        if (level <= Log.DEBUG) Log.d(tag, msg);
    }
}
