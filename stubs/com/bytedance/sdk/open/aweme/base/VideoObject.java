package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

/** Stand-in for the Douyin OpenSDK's videos. */
public class VideoObject implements IMediaObject {
    public ArrayList<String> mVideoPaths;

    @Override
    public ArrayList<String> paths() {
        return mVideoPaths == null ? new ArrayList<>() : mVideoPaths;
    }
}
