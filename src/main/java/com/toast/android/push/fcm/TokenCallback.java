package com.toast.android.push.fcm;

/** Receives the result of a token request. */
public interface TokenCallback {
    /**
     * Also called on failure; a null token marks a request that did not get one.
     */
    void onResult(TokenResult result);
}
