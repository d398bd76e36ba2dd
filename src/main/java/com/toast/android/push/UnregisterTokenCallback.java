package com.toast.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Receives the result of a token unregistration and the user id it was registered to. */
public interface UnregisterTokenCallback {
  /**
   * On success, ToastPushInstance clears the stored token before this is called.
   */
  void onUnregister(@NonNull PushResult result, @Nullable String userId);
}
