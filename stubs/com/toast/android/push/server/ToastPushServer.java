// Stand-in for the Toast push server: token registry and user tags kept on the device.
package com.toast.android.push.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.toast.android.push.PushResult;
import com.toast.android.push.ToastPushAgreement;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * State, in the preferences file {@link #PREFS}: "token/{appKey}/{pushType}/{token}" holds a
 * JSON record (userId, country, language; notification, advertisement, night once agreed);
 * "tags/{appKey}/{userId}" holds the user's tag set.
 */
public final class ToastPushServer {
  public static final String PREFS = "com.toast.android.push.server";

  /** The server's answer: result code and message, the token's user id, the user's tags. */
  public static final class Reply {
    public final int code;
    public final String message;
    public final String userId;
    public final Set<String> tags;

    Reply(int code, String message, String userId, Set<String> tags) {
      this.code = code;
      this.message = message;
      this.userId = userId;
      this.tags = tags;
    }
  }

  private ToastPushServer() {}

  private static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }

  private static String tokenKey(String appKey, String pushType, String token) {
    return "token/" + appKey + "/" + pushType + "/" + token;
  }

  @Nullable
  private static JSONObject record(SharedPreferences prefs, String key) throws JSONException {
    String json = prefs.getString(key, null);
    return json != null ? new JSONObject(json) : null;
  }

  private static Reply userIdMissing() {
    return new Reply(PushResult.USER_ID_MISSING, "User id is missing.", null, null);
  }

  private static Reply notRegistered() {
    return new Reply(PushResult.TOKEN_NOT_REGISTERED, "Token is not registered.", null, null);
  }

  /** Registers the token for the user; a null agreement keeps the one registered before. */
  public static synchronized Reply register(Context context, String appKey, String pushType,
      String token, String userId, String country, String language,
      @Nullable ToastPushAgreement agreement) throws JSONException {
    if (TextUtils.isEmpty(userId)) {
      return userIdMissing();
    }
    SharedPreferences prefs = prefs(context);
    String key = tokenKey(appKey, pushType, token);
    JSONObject record = record(prefs, key);
    if (record == null) {
      record = new JSONObject();
    }
    record.put("userId", userId).put("country", country).put("language", language);
    if (agreement != null) {
      record.put("notification", agreement.isAllowNotifications())
          .put("advertisement", agreement.isAllowAdvertisements())
          .put("night", agreement.isAllowNightAdvertisements());
    }
    prefs.edit().putString(key, record.toString()).apply();
    return new Reply(PushResult.SUCCESS, "SUCCESS", userId, null);
  }

  /** Answers whether the token is registered for this user. */
  public static synchronized Reply query(Context context, String appKey, String pushType,
      String token, String userId) throws JSONException {
    if (TextUtils.isEmpty(userId)) {
      return userIdMissing();
    }
    JSONObject record = record(prefs(context), tokenKey(appKey, pushType, token));
    if (record == null || !userId.equals(record.getString("userId"))) {
      return notRegistered();
    }
    return new Reply(PushResult.SUCCESS, "SUCCESS", userId, null);
  }

  /** Removes the token; the reply carries the user id it was registered to. */
  public static synchronized Reply unregister(Context context, String appKey, String pushType,
      String token) throws JSONException {
    SharedPreferences prefs = prefs(context);
    String key = tokenKey(appKey, pushType, token);
    JSONObject record = record(prefs, key);
    if (record == null) {
      return notRegistered();
    }
    prefs.edit().remove(key).apply();
    return new Reply(PushResult.SUCCESS, "SUCCESS", record.getString("userId"), null);
  }

  /** Runs GET, SET, ADD, REMOVE or REMOVE_ALL on the user's tags; replies with the tags after. */
  public static synchronized Reply userTag(Context context, String appKey, String userId,
      String action, @Nullable Set<String> tags) {
    if (TextUtils.isEmpty(userId)) {
      return userIdMissing();
    }
    SharedPreferences prefs = prefs(context);
    String key = "tags/" + appKey + "/" + userId;
    Set<String> current = new HashSet<>(prefs.getStringSet(key, Collections.<String>emptySet()));
    if ("SET".equals(action)) {
      current = new HashSet<>(tags);
    } else if ("ADD".equals(action)) {
      current.addAll(tags);
    } else if ("REMOVE".equals(action)) {
      current.removeAll(tags);
    } else if ("REMOVE_ALL".equals(action)) {
      current.clear();
    }
    if (!"GET".equals(action)) {
      prefs.edit().putStringSet(key, current).apply();
    }
    return new Reply(PushResult.SUCCESS, "SUCCESS", userId, current);
  }
}
