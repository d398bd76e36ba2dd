package com.toast.android.util;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the main (UI) thread. */
public final class UiThreadHelper {
  private UiThreadHelper() {}

  /** Always posts, so the runnable runs later even when called on the main thread. */
  public static void runOnUiThread(Runnable runnable) {
    // The runnable runs after messages already queued on the main looper.
    new Handler(Looper.getMainLooper()).post(runnable);
  }
}
