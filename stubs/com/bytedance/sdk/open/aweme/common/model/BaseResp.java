package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

/** Stand-in for the Douyin OpenSDK's response (see DouYinOpenApiFactory). */
public abstract class BaseResp {
    public int errorCode;
    public String errorMsg;
    public Bundle extras;

    public abstract int getType();
}
