package com.toast.android.push;

/** A tenant of the push service. */
public class ToastPushTenant {
  private final String id;

  /**
   * The id is stored as given; null or empty values are not rejected.
   */
  public ToastPushTenant(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }
}
