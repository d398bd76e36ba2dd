/*
 * Build-time constants for the core library; ToastSdk.getSdkVersion returns VERSION_NAME as the
 * SDK version.
 */
package com.toast.android.core;

public final class CoreBuildConfig {
  public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE_NAME = "com.toast.android.core";

  public static final String BUILD_TYPE = "release";

  public static final String VERSION_NAME = "0.31.0";
}
