/*
 * Stand-in for the Aliyun mobile push SDK: the vivo vendor channel. No vendor service is reached;
 * the channel is recorded with the push service (PushServiceFactory.getAuxiliaryChannels).
 */
package com.alibaba.sdk.android.push.register;

import android.content.Context;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

public final class VivoRegister {
    private VivoRegister() {
    }

    public static boolean register(Context context) {
        PushServiceFactory.registerAuxiliaryChannel("vivo");
        return true;
    }
}
