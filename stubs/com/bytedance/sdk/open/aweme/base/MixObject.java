package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

/** Stand-in for the Douyin OpenSDK's images and videos together. */
public class MixObject implements IMediaObject {
    public ArrayList<String> mMediaPaths;

    @Override
    public ArrayList<String> paths() {
        return mMediaPaths == null ? new ArrayList<>() : mMediaPaths;
    }
}
