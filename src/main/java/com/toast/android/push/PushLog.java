/*
 * Sends the push module's logs through ToastLog, so ToastLog.setLogLevel controls them as well.
 */
package com.toast.android.push;

import com.toast.android.ToastLog;

/** Log output of the push module, through ToastLog's level. */
public final class PushLog {
  private PushLog() {}

  public static void i(String tag, String msg) {
    ToastLog.i(tag, msg);
  }

  public static void w(String tag, String msg) {
    ToastLog.w(tag, msg);
  }

  /**
   * Passes a null Throwable, which Log.e accepts, so the message is logged without a stack trace.
   */
  public static void e(String tag, String msg) {
    ToastLog.e(tag, msg, null);
  }

  public static void e(String tag, String msg, Throwable tr) {
    ToastLog.e(tag, msg, tr);
  }
}
