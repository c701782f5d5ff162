/*
 * Stand-in for the Aliyun mobile push SDK: the honor vendor channel. No vendor service is reached;
 * the channel is recorded with the push service (PushServiceFactory.getAuxiliaryChannels).
 */
package com.alibaba.sdk.android.push;

import android.app.Application;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

public final class HonorRegister {
    private HonorRegister() {
    }

    public static boolean register(Application context) {
        PushServiceFactory.registerAuxiliaryChannel("honor");
        return true;
    }
}
