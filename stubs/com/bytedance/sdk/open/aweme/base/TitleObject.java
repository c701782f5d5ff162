package com.bytedance.sdk.open.aweme.base;

/** Stand-in for the Douyin OpenSDK's title of a share. */
public class TitleObject {
    public String title;
}
