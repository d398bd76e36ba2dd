/*
 * Logs to logcat only at or above a level taken from android.util.Log priorities.
 */
package com.toast.android;

import android.util.Log;

/** Logcat output of the SDK, filtered by a log level (android.util.Log priorities). */
public final class ToastLog {
  /**
   * Defaults to WARN (5), so i calls print nothing. With setLogLevel(Log.ERROR), which is 6, w
   * calls are dropped too. With Log.VERBOSE, which is 2, all three methods print.
   */
  private static int logLevel = Log.WARN;

  private ToastLog() {}

  public static void setLogLevel(int level) {
    logLevel = level;
  }

  public static void i(String tag, String msg) {
    if (logLevel <= Log.INFO) {
      Log.i(tag, msg);
    }
  }

  public static void w(String tag, String msg) {
    if (logLevel <= Log.WARN) {
      Log.w(tag, msg);
    }
  }

  public static void e(String tag, String msg, Throwable tr) {
    if (logLevel <= Log.ERROR) {
      Log.e(tag, msg, tr);
    }
  }
}
