package com.toast.android;

/** The Toast service zone an app key belongs to. */
public enum ServiceZone {
  /**
   * ToastPush stores the chosen zone in preferences. MainApplication passes REAL.
   */
  REAL,
  ALPHA,
  BETA
}
