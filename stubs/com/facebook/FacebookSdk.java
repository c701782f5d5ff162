package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK (the program's Facebook sign-in and share use stand-ins):
 * only the members the program calls. It keeps the app id and client token the share dialog sends
 * with each request.
 */
public final class FacebookSdk {

    private static volatile String applicationId;
    private static volatile String clientToken;
    private static volatile boolean initialized;
    private static volatile boolean autoLogAppEventsEnabled;
    private static volatile boolean advertiserIDCollectionEnabled;

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void setClientToken(String token) {
        clientToken = token;
    }

    public static String getClientToken() {
        return clientToken;
    }

    /** Needs the app id; throws FacebookException without one. */
    public static synchronized void sdkInitialize(Context context) {
        if (applicationId == null || applicationId.isEmpty()) {
            throw new FacebookException("A valid Facebook app id must be set before the SDK is initialized");
        }
        initialized = true;
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        advertiserIDCollectionEnabled = enabled;
    }

    public static void fullyInitialize() {
        if (!initialized) {
            throw new FacebookException("sdkInitialize must be called first");
        }
    }
}
