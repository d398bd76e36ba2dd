/*
 * Immutable record of three independent consent flags: notifications, advertisements and
 * night-time advertisements. All three are set once in the constructor.
 */
package com.toast.android.push;

/** What the user agreed to receive: notifications, advertisements, advertisements at night. */
public class ToastPushAgreement {
  private final boolean allowNotifications;
  private final boolean allowAdvertisements;
  private final boolean allowNightAdvertisements;

  public ToastPushAgreement(boolean allowNotifications, boolean allowAdvertisements,
      boolean allowNightAdvertisements) {
    this.allowNotifications = allowNotifications;
    this.allowAdvertisements = allowAdvertisements;
    this.allowNightAdvertisements = allowNightAdvertisements;
  }

  public boolean isAllowNotifications() {
    return allowNotifications;
  }

  public boolean isAllowAdvertisements() {
    return allowAdvertisements;
  }

  public boolean isAllowNightAdvertisements() {
    return allowNightAdvertisements;
  }
}
