package com.toast.android.push;

/** A push token as registered on the push server, with the user id it belongs to. */
public class TokenInfo {
  private final String token;
  private final String userId;

  /**
   * Both values are stored unchecked, and null is accepted for either.
   */
  public TokenInfo(String token, String userId) {
    this.token = token;
    this.userId = userId;
  }

  public String getToken() {
    return token;
  }

  public String getUserId() {
    return userId;
  }
}
