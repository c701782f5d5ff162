package com.tiktok.open.sdk.share;

/** Stand-in for the TikTok OpenSDK's share format (see ShareApi). */
public enum Format {
    DEFAULT, GREEN_SCREEN
}
