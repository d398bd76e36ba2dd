package com.toast.android.logger;

/** Level of an SDK log entry. */
public enum LogLevel {
  /**
   * Only two levels; there is no WARN or DEBUG entry, unlike ToastLog.
   */
  INFO,
  ERROR
}
