/*
 * Callback interface with separate hooks for success and failure.
 */
package com.jt.alimee.nhn;

public interface OnToastMessageListener {
  void success ();

  void failure ();
}
