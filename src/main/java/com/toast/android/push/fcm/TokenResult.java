package com.toast.android.push.fcm;

/** The device token, or null with the exception that prevented it. */
public class TokenResult {
    /**
     * Null on failure. A cancelled request can leave both the token and the exception null.
     */
    private final String token;
    private final Exception exception;

    public TokenResult(String token, Exception exception) {
        this.token = token;
        this.exception = exception;
    }

    public String getToken() {
        return token;
    }

    public Exception getException() {
        return exception;
    }
}
