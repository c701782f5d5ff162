/*
 * Stand-in for the Aliyun mobile push SDK: the xiaomi vendor channel. No vendor service is reached;
 * with both keys given, the channel is recorded with the push service
 * (PushServiceFactory.getAuxiliaryChannels).
 */
package com.alibaba.sdk.android.push.register;

import android.content.Context;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

public final class MiPushRegister {
    private MiPushRegister() {
    }

    public static boolean register(Context context, String appId, String appKey) {
        if (appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) return false;
        PushServiceFactory.registerAuxiliaryChannel("xiaomi");
        return true;
    }
}
