package com.toast.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Receives the registered token information on the UI thread. */
public interface QueryTokenInfoCallback {
  /**
   * For NOT_INITIALIZED the token info passed is null.
   */
  void onQuery(@NonNull PushResult result, @Nullable TokenInfo tokenInfo);
}
