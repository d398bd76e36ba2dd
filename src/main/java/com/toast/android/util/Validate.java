/*
 * Argument guard that turns a null value into IllegalArgumentException carrying the caller's
 * message.
 */
package com.toast.android.util;

/** Argument checks. */
public final class Validate {
  private Validate() {}

  public static void notNull(Object object, String message) {
    if (object == null) {
      throw new IllegalArgumentException(message);
    }
  }
}
