package com.bytedance.sdk.open.aweme.base;

/** Stand-in for the Douyin OpenSDK's extra share parameters: the title. */
public class ShareParam {
    public TitleObject titleObject;
}
