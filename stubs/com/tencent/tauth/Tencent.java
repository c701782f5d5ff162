package com.tencent.tauth;

/**
 * Stand-in for the QQ Open SDK's entry class (not served by Maven Central): only the members the
 * program calls. It keeps the privacy-consent flag that the SDK must be given before any QQ call.
 */
public class Tencent {

    private static volatile boolean permissionGranted;

    public static void setIsPermissionGranted(boolean isPermissionGranted) {
        permissionGranted = isPermissionGranted;
    }
}
