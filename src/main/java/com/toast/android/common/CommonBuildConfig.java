/*
 * Build-time constants for the common library: a release build with debugging off.
 */
package com.toast.android.common;

public final class CommonBuildConfig {
  public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE_NAME = "com.toast.android.common";

  public static final String BUILD_TYPE = "release";
}
