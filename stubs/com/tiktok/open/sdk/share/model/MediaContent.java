package com.tiktok.open.sdk.share.model;

import com.tiktok.open.sdk.share.MediaType;

import java.util.ArrayList;

/** Stand-in for the TikTok OpenSDK's media of a share: their kind and addresses. */
public class MediaContent {
    private final MediaType mediaType;
    private final ArrayList<String> mediaPaths;

    public MediaContent(MediaType mediaType, ArrayList<String> mediaPaths) {
        this.mediaType = mediaType;
        this.mediaPaths = mediaPaths;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public ArrayList<String> getMediaPaths() {
        return mediaPaths;
    }
}
