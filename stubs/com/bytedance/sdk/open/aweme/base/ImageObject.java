package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

/** Stand-in for the Douyin OpenSDK's images. */
public class ImageObject implements IMediaObject {
    public ArrayList<String> mImagePaths;

    @Override
    public ArrayList<String> paths() {
        return mImagePaths == null ? new ArrayList<>() : mImagePaths;
    }
}
