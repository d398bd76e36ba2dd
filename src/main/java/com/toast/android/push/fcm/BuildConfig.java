package com.toast.android.push.fcm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.toast.android.push.fcm";
  public static final String BUILD_TYPE = "release";
}
