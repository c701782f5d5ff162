/*
 * Stand-in for the Aliyun mobile push SDK: the oppo vendor channel. No vendor service is reached;
 * with both keys given, the channel is recorded with the push service
 * (PushServiceFactory.getAuxiliaryChannels).
 */
package com.alibaba.sdk.android.push.register;

import android.content.Context;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

public final class OppoRegister {
    private OppoRegister() {
    }

    public static boolean register(Context context, String appKey, String appSecret) {
        if (appKey == null || appKey.isEmpty() || appSecret == null || appSecret.isEmpty()) return false;
        PushServiceFactory.registerAuxiliaryChannel("oppo");
        return true;
    }
}
