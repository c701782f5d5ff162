package com.twitter.sdk.android.core;

/** Stand-in for Twitter Kit's log sink (see Twitter). */
public interface Logger {
    void d(String tag, String msg);
}
