package com.bytedance.sdk.open.aweme.base;

/** Stand-in for the Douyin OpenSDK's media of a share. */
public class MediaContent {
    public IMediaObject mMediaObject;
}
