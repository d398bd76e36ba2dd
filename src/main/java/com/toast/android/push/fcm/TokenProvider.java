package com.toast.android.push.fcm;

import java.util.concurrent.Executor;

/** Gets the device token of a push service. */
public interface TokenProvider {
    /** Requests the token; the callback runs on {@code executor}. */
    void requestToken(Executor executor, TokenCallback callback);
}
