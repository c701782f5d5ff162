package com.tiktok.open.sdk.share;

import com.tiktok.open.sdk.share.model.MediaContent;

/**
 * Stand-in for the TikTok OpenSDK's share request (see ShareApi): the app's client key, the
 * media, and the activity of the caller that TikTok answers.
 */
public class ShareRequest {
    final String clientKey;
    final MediaContent mediaContent;
    final Format shareFormat;
    final String packageName;
    final String resultActivityFullPath;

    public ShareRequest(String clientKey, MediaContent mediaContent, Format shareFormat, String packageName,
                        String resultActivityFullPath) {
        this.clientKey = clientKey;
        this.mediaContent = mediaContent;
        this.shareFormat = shareFormat;
        this.packageName = packageName;
        this.resultActivityFullPath = resultActivityFullPath;
    }

    boolean validate() {
        return clientKey != null && !clientKey.isEmpty() && mediaContent != null
                && mediaContent.getMediaPaths() != null && !mediaContent.getMediaPaths().isEmpty()
                && packageName != null && resultActivityFullPath != null;
    }
}
