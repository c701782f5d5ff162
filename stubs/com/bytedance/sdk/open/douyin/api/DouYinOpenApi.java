package com.bytedance.sdk.open.douyin.api;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;

/** Stand-in for the Douyin OpenSDK's API (see DouYinOpenApiFactory). */
public interface DouYinOpenApi {
    boolean isAppInstalled();

    boolean isAppSupportMixShare();

    boolean share(Share.Request request);

    boolean handleIntent(Intent intent, IApiEventHandler handler);
}
