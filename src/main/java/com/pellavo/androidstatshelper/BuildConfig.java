package com.pellavo.androidstatshelper;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.pellavo.androidstatshelper";
  public static final String BUILD_TYPE = "release";
  public static final String KWSDKVersion = "2.0.2";
}
