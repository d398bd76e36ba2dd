/*
 * Wraps one private SharedPreferences file for the push module and keeps every setting as a string
 * under a fixed key. Token and agreement keys end with the push type, so each push type keeps its
 * own token and agreement. Every write goes through put. getPreferences builds a new wrapper on
 * each call, but every wrapper opens the same named file.
 */
package com.toast.android.push.internal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.toast.android.ServiceZone;
import com.toast.android.push.ToastPushAgreement;
import com.toast.android.push.ToastPushTenant;

/** The push module's saved settings, token and agreement per push type. */
public class PushPreferences {
  public static final String NAME = "com.toast.android.push.preferences";

  private final SharedPreferences prefs;

  private PushPreferences(Context context) {
    prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
  }

  public static PushPreferences getPreferences(Context context) {
    return new PushPreferences(context);
  }

  private void put(String key, @Nullable String value) {
    // apply updates the in-memory copy at once and writes to disk in the background, so a read
    // right after sees the new value; a null value removes the key.
    prefs.edit().putString(key, value).apply();
  }

  public void putAppKey(String appKey) {
    put("appKey", appKey);
  }

  @Nullable
  public String getAppKey() {
    return prefs.getString("appKey", null);
  }

  public void putServiceZone(ServiceZone serviceZone) {
    // Stored as the enum name so getServiceZone can turn it back with valueOf.
    put("serviceZone", serviceZone.name());
  }

  @Nullable
  public ServiceZone getServiceZone() {
    String zone = prefs.getString("serviceZone", null);
    // valueOf throws IllegalArgumentException if the stored text is not the name of a ServiceZone
    // constant.
    return zone != null ? ServiceZone.valueOf(zone) : null;
  }

  public void putCountry(String country) {
    put("country", country);
  }

  public String getCountry() {
    return prefs.getString("country", null);
  }

  public void putLanguage(String language) {
    put("language", language);
  }

  public String getLanguage() {
    return prefs.getString("language", null);
  }

  public void putUserId(@Nullable String userId) {
    put("userId", userId);
  }

  public void putTenant(@Nullable ToastPushTenant tenant) {
    // A null tenant stores null, which removes tenantId.
    put("tenantId", tenant != null ? tenant.getId() : null);
  }

  public void putToken(Context context, String pushType, @Nullable String token) {
    // The key is "token." plus the push type, so a null token removes only that type's entry.
    put("token." + pushType, token);
  }

  @Nullable
  public String getToken(Context context, String pushType) {
    return prefs.getString("token." + pushType, null);
  }

  /** Kept as three flags "notification,advertisement,night", e.g. "true,false,false". */
  public void putAgreement(Context context, String pushType, ToastPushAgreement agreement) {
    put("agreement." + pushType, agreement.isAllowNotifications() + ","
        + agreement.isAllowAdvertisements() + "," + agreement.isAllowNightAdvertisements());
  }

  @Nullable
  public ToastPushAgreement getAgreement(Context context, String pushType) {
    String value = prefs.getString("agreement." + pushType, null);
    if (value == null) {
      return null;
    }
    // Boolean.parseBoolean reads any text other than "true" (case ignored) as false; for example
    // "true,false,false" gives an agreement that allows notifications only.
    String[] flags = value.split(",");
    return new ToastPushAgreement(Boolean.parseBoolean(flags[0]), Boolean.parseBoolean(flags[1]),
        Boolean.parseBoolean(flags[2]));
  }
}
