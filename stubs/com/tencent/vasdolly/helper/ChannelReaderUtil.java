/*
 * Stand-in for Tencent VasDolly's channel reader, which reads the channel that the VasDolly packer
 * writes into the APK. Packages built here carry no such channel, so it finds none and returns null.
 */
package com.tencent.vasdolly.helper;

import android.content.Context;

public final class ChannelReaderUtil {

    private ChannelReaderUtil() {
    }

    public static String getChannel(Context context) {
        return null;
    }
}
