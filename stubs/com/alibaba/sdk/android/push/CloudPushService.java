/*
 * Stand-in for the Aliyun mobile push SDK: the push service that PushServiceFactory hands out.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    /** Registers this device; the device id is known once onSuccess is called. */
    void register(Context context, CommonCallback callback);

    /** The device id, or null before the first successful register. */
    String getDeviceId();

    void setLogLevel(int level);

    /** Answers "on" or "off". */
    void checkPushChannelStatus(CommonCallback callback);

    void turnOnPushChannel(CommonCallback callback);

    void turnOffPushChannel(CommonCallback callback);
}
