/*
 * Stand-in for Kuaishou's TurboHelper channel reader (Kwai ad attribution), which reads the channel
 * that Kuaishou's packer writes into the APK. Packages built here carry no such channel, so it finds
 * none and returns null.
 */
package com.kwai.monitor.payload;

import android.content.Context;

public final class TurboHelper {

    private TurboHelper() {
    }

    public static String getChannel(Context context) {
        return null;
    }
}
