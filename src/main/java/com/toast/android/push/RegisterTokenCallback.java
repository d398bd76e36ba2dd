package com.toast.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Receives the result of a token registration on the UI thread. */
public interface RegisterTokenCallback {
  /**
   * For NOT_INITIALIZED the token info passed is null.
   */
  void onRegister(@NonNull PushResult result, @Nullable TokenInfo tokenInfo);
}
