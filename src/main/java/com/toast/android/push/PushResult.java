/*
 * Immutable outcome of a push call: a code, a message and an optional cause.
 */
package com.toast.android.push;

import androidx.annotation.Nullable;

/** Result of a push call: success, or a code and message with an optional cause. */
public class PushResult {
  /**
   * Only 0 means success. Codes 101 to 105 each name a failure that the flows pass to callbacks.
   * For example, PushFlow reports a missing device token as 103, and an exception during the
   * server call as 104.
   */
  public static final int SUCCESS = 0;
  public static final int NOT_INITIALIZED = 101;
  public static final int USER_ID_MISSING = 102;
  public static final int DEVICE_TOKEN_FAILED = 103;
  public static final int SERVER_ERROR = 104;
  public static final int TOKEN_NOT_REGISTERED = 105;

  private final int code;
  private final String message;
  private final Throwable cause;

  public PushResult(int code, String message, @Nullable Throwable cause) {
    this.code = code;
    this.message = message;
    this.cause = cause;
  }

  /**
   * Ready-made 101 result with a fixed message and no cause.
   */
  public static PushResult newNotInitialize() {
    return new PushResult(NOT_INITIALIZED, "ToastPush is not initialized.", null);
  }

  /**
   * Success depends only on the code. The message and cause are ignored.
   */
  public boolean isSuccess() {
    return code == SUCCESS;
  }

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  @Nullable
  public Throwable getCause() {
    return cause;
  }
}
