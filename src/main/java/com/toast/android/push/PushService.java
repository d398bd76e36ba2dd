package com.toast.android.push;

import androidx.annotation.NonNull;

import com.toast.android.push.fcm.TokenCallback;
import com.toast.android.push.fcm.TokenProvider;

import java.util.concurrent.Executor;

/** A push service of one push type; it gets the device token from its token provider. */
public abstract class PushService {
  private final String pushType;
  /**
   * Fixed at construction; each service keeps the provider it was built with.
   */
  private final TokenProvider tokenProvider;

  protected PushService(@PushType String pushType, @NonNull TokenProvider tokenProvider) {
    this.pushType = pushType;
    this.tokenProvider = tokenProvider;
  }

  public String getPushType() {
    return pushType;
  }

  /** Asks the token provider for the device token; the callback runs on {@code executor}. */
  public void requestToken(@NonNull Executor executor, @NonNull TokenCallback callback) {
    // The executor decides the callback thread. This class adds no threading of its own.
    tokenProvider.requestToken(executor, callback);
  }
}
