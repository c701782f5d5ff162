package com.tiktok.open.sdk.share;

/** Stand-in for the TikTok OpenSDK's media kind (see ShareApi). */
public enum MediaType {
    IMAGE, VIDEO
}
