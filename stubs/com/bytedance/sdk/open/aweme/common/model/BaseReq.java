package com.bytedance.sdk.open.aweme.common.model;

/** Stand-in for the Douyin OpenSDK's request (see DouYinOpenApiFactory). */
public abstract class BaseReq {
    public abstract int getType();
}
