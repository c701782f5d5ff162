package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit (not served by Maven Central): only the members the program calls. It
 * keeps the config the tweet composer is started with.
 */
public class Twitter {
    private static volatile TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }

    public static boolean isInitialized() {
        return config != null;
    }
}
