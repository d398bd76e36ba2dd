/*
 * Null-safe emptiness check where a null sequence counts as empty.
 */
package com.toast.android.util;

/** String helpers. */
public final class TextUtil {
  private TextUtil() {}

  public static boolean isEmpty(CharSequence str) {
    return str == null || str.length() == 0;
  }
}
