package com.bytedance.sdk.open.douyin;

/** Stand-in for the Douyin OpenSDK's config: the app's client key (see DouYinOpenApiFactory). */
public class DouYinOpenConfig {
    public final String clientKey;

    public DouYinOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
