/*
 * Build-time constants for the push library: a release build type with debugging off.
 */
package com.toast.android.push;

public final class PushBuildConfig {
  public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE_NAME = "com.toast.android.push";

  public static final String BUILD_TYPE = "release";
}
