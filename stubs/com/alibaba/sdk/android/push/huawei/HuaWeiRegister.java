/*
 * Stand-in for the Aliyun mobile push SDK: the huawei vendor channel. No vendor service is reached;
 * the channel is recorded with the push service (PushServiceFactory.getAuxiliaryChannels).
 */
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

public final class HuaWeiRegister {
    private HuaWeiRegister() {
    }

    public static boolean register(Application context) {
        PushServiceFactory.registerAuxiliaryChannel("huawei");
        return true;
    }
}
