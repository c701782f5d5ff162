/*
 * Stand-in for ByteDance's HumeSDK channel reader (part of BDConvert), which reads the channel that
 * ByteDance's sub-package tool writes into the APK. Packages built here carry no such channel, so it
 * finds none and returns null.
 */
package com.bytedance.ads.convert.hume.readapk;

import android.content.Context;

public final class HumeSDK {

    private HumeSDK() {
    }

    public static String getChannel(Context context) {
        return null;
    }

    public static String getExtra(Context context) {
        return null;
    }
}
