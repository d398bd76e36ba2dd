package com.toast.android;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.toast.android.core.CoreBuildConfig;
import com.toast.android.util.Validate;

import java.util.List;

/** ToastSdk is the Class that manages the general functions of the Toast SDK. */
public class ToastSdk {
  /**
   * Tag passed to ToastLog for every message written by this class.
   */
  private static final String TAG = "ToastSdk";

  /**
   * Guarded by the class lock through the synchronized initialize and isInitialized methods.
   */
  private static boolean initialized;
  /**
   * Plain static field read and written without locking; it only mirrors the last value passed to
   * setDebugMode.
   */
  private static boolean debugMode;

  private ToastSdk() {}

  /**
   * Initializes Toast SDK.
   *
   * <p>If you have already initialized, call this method again, the re-initialization is ignored.
   *
   * @param context The context
   */
  @Deprecated
  public synchronized static void initialize(Context context) {
    // A second call returns before touching ToastCore, so the first context stays in effect.
    if (initialized) {
      ToastLog.w(TAG, "It has already been initialized.");
      return;
    }

    // Checked only after the already-initialized test, so a null context on a repeat call just
    // logs a warning.
    Validate.notNull(context, "context cannot be null.");

    ToastCore.getInstance().initialize(context);
    // Set only after ToastCore initialization returns, so an exception there leaves the SDK
    // uninitialized and a later call can retry.
    initialized = true;
  }

  /**
   * Returns whether ToastSDK is initialized.
   *
   * @return {@code true} if ToastSDK is initialized or {@code false} if not
   */
  public synchronized static boolean isInitialized() {
    return initialized;
  }

  /**
   * Returns the {@code Context} of application object.
   *
   * @return The {@code Context}
   */
  @Nullable
  public static Context getApplicationContext() {
    return ToastCore.getInstance().getApplicationContext();
  }

  /**
   * Sets the debug mode.
   *
   * <p>Set to {@code true} to enable debug mode or set to {@code false} to disable debug mode.
   *
   * <p>If debug mode is enabled, the log level is lowered so that debugging messages are displayed.
   *
   * <p>By default, debug mode is disabled.
   *
   * @param enabled Whether to enable the debug mode
   */
  public static void setDebugMode(boolean enabled) {
    // Debug mode lowers the threshold to DEBUG; turning it off restores WARN rather than any
    // earlier custom level.
    ToastLog.setLogLevel(enabled ? Log.DEBUG : Log.WARN);
    ToastSdk.debugMode = enabled;
  }

  /**
   * Returns whether the debug mode is set.
   *
   * @return {@code true} whether the debug mode is enabled or {@code false} if not
   */
  public static boolean isDebugMode() {
    return debugMode;
  }

  /**
   * Sets the user ID.
   *
   * @param userId user id
   */
  public static void setUserId(String userId) {
    ToastCore.getInstance().setUserId(userId);
  }

  /**
   * Gets the user ID.
   *
   * @return User ID
   */
  @Nullable
  public static String getUserId() {
    return ToastCore.getInstance().getUserId();
  }

  /**
   * Sets the optional contract items.
   *
   * @param optionalPolicies The list of the optional contracts for providing the service.
   */
  public static void setOptionalPolicies(List<String> optionalPolicies) {
    ToastCore.getInstance().setOptionalPolicies(optionalPolicies);
  }

  /**
   * Gets the version of the SDK.
   *
   * @return The SDK version
   */
  @NonNull
  public static String getSdkVersion() {
    return CoreBuildConfig.VERSION_NAME;
  }
}
