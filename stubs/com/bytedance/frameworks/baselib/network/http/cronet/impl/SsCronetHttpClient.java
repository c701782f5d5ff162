package com.bytedance.frameworks.baselib.network.http.cronet.impl;

/**
 * Stand-in for TTNet's Cronet HTTP client: it keeps the class name of the custom Cronet client that
 * TTNet creates its connections through.
 */
public final class SsCronetHttpClient {

    private static volatile String customCronetClientClass;

    private SsCronetHttpClient() {
    }

    public static void setCustomCronetClientClass(String className) {
        customCronetClientClass = className;
    }

    public static String getCustomCronetClientClass() {
        return customCronetClientClass;
    }
}
