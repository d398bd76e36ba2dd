package com.jt.alimee;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jt.alimee";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 3020530;
  public static final String VERSION_NAME = "3.5.9";
  // Fields from build type: release
  public static final String NHN_KEY = "YOUR_NHN_APP_KEY";
}
