package com.sina.weibo.sdk.openapi;

/** Stand-in for the Weibo SDK's registration listener (see WBAPIFactory). */
public interface SdkListener {
    void onInitSuccess();

    void onInitFailure(Exception e);
}
