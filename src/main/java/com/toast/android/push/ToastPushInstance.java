/*
 * Keeps one push instance per app key in a static registry and runs token and user-tag operations
 * for it. newInstance validates the type and configuration, then the constructor opens preferences
 * and builds the provider service through PushServiceFactory, both on the application context.
 * Each operation creates a flow bound to this instance and executes it. ToastPush marks one
 * instance as default, and newInstance refuses to replace a default instance that has the same app
 * key.
 */
package com.toast.android.push;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.toast.android.push.flow.QueryTokenInfoFlow;
import com.toast.android.push.flow.RegisterTokenFlow;
import com.toast.android.push.flow.UnregisterTokenFlow;
import com.toast.android.push.flow.UserTagFlow;
import com.toast.android.push.internal.PushPreferences;
import com.toast.android.push.tag.UserTagCallback;
import com.toast.android.util.TextUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Manages a Toast Push. */
public class ToastPushInstance {
  private static final String TAG = ToastPushInstance.class.getSimpleName();

  /**
   * Keyed by app key, and a later newInstance with the same key overwrites the entry; only the
   * synchronized static methods touch it.
   */
  private static final Map<String, ToastPushInstance> INSTANCES =
      new HashMap<String, ToastPushInstance>();

  /**
   * Changed through the package-private setter; while it is true, newInstance throws instead of
   * replacing this entry.
   */
  private boolean defaultInstance;
  private String userId;
  private ToastPushTenant tenant;

  private final Context context;
  private final PushPreferences preferences;
  private final PushService service;
  private final ToastPushConfiguration configuration;

  public synchronized static ToastPushInstance newInstance(
          @NonNull String pushType, @NonNull ToastPushConfiguration configuration) {
    validatePushType(pushType);

    validateConfiguration(configuration);

    String key = configuration.getAppKey();
    // A non-default entry with the same key is logged and then replaced, while a default one
    // throws. ToastPush.initialize clears the old default flag first, so reinitializing the same
    // app key passes this check.
    if (INSTANCES.containsKey(key)) {
      PushLog.w(TAG, "ToastPushInstance of the same AppKey already exists!");
      ToastPushInstance instance = INSTANCES.get(key);
      if (instance != null && instance.isDefaultInstance()) {
        throw new IllegalStateException(
            "Default ToastPushInstance cannot be reinitialized. Please use \"ToastPush#initialize\"");
      }
    }

    ToastPushInstance instance = new ToastPushInstance(pushType, configuration);
    INSTANCES.put(key, instance);
    return instance;
  }

  public synchronized static boolean hasInstance(String appKey) {
    return INSTANCES.containsKey(appKey);
  }

  @Nullable
  public synchronized static ToastPushInstance getInstance(String appKey) {
    return INSTANCES.get(appKey);
  }

  /**
   * Logs, then throws IllegalStateException when the app key, country or language is empty.
   */
  private static void validateConfiguration(ToastPushConfiguration configuration) {
    if (TextUtil.isEmpty(configuration.getAppKey())
            || TextUtil.isEmpty(configuration.getCountry())
            || TextUtil.isEmpty(configuration.getLanguage())) {
      PushLog.e(TAG, "Invalid configuration.");
      throw new IllegalStateException("Invalid configuration.");
    }
  }

  private static void validatePushType(String pushType) {
    if (!pushType.equals(PushType.FCM) && !pushType.equals(PushType.ADM)) {
      throw new IllegalStateException("Invalid push type.");
    }
  }

  /**
   * Prefers the application context and falls back to the given one when that is null;
   * PushServiceFactory throws IllegalArgumentException here when the provider class cannot be
   * created.
   */
  private ToastPushInstance(@PushType String pushType, @NonNull ToastPushConfiguration configuration) {
    Context context = configuration.getContext();
    this.context = context.getApplicationContext() != null
            ? context.getApplicationContext() : context;
    preferences = PushPreferences.getPreferences(this.context);
    service = PushServiceFactory.createService(this.context, pushType);
    this.configuration = configuration;
  }

  public boolean isDefaultInstance() {
    return defaultInstance;
  }

  void setDefaultInstance(boolean defaultInstance) {
    this.defaultInstance = defaultInstance;
  }

  public PushService getService() {
    return service;
  }

  /**
   * Read back from the service instead of keeping the pushType argument.
   */
  public String getPushType() {
    return service.getPushType();
  }

  public ToastPushConfiguration getConfiguration() {
    return configuration;
  }

  @Nullable
  public String getUserId() {
    return userId;
  }

  public void setUserId(@Nullable String userId) {
    this.userId = userId;
  }

  @Nullable
  public ToastPushTenant getTenant() {
    return tenant;
  }

  /**
   * Also writes the tenant to preferences, so the stored value follows the field.
   */
  public void setTenant(@Nullable ToastPushTenant tenant) {
    this.tenant = tenant;
    preferences.putTenant(tenant);
  }

  /**
   * Looked up by this service's push type.
   */
  @Nullable
  public String getLatestToken() {
    return preferences.getToken(context, service.getPushType());
  }

  @Nullable
  public ToastPushAgreement getLatestAgreement() {
    return preferences.getAgreement(context, service.getPushType());
  }

  /**
   * Runs with the caller's context, while the tag operations use the stored application context.
   */
  public void registerToken(@NonNull Context context, @Nullable ToastPushAgreement agreement,
      @NonNull final RegisterTokenCallback callback) {
    RegisterTokenFlow flow = new RegisterTokenFlow(context, this, agreement, callback);
    flow.execute();
  }

  public void queryTokenInfo(@NonNull Context context, @NonNull final QueryTokenInfoCallback callback) {
    QueryTokenInfoFlow flow = new QueryTokenInfoFlow(context, this, callback);
    flow.execute();
  }

  /**
   * Wraps the caller's callback so that a successful unregistration clears the stored token for
   * this push type before the caller sees the result; on failure the token is kept.
   */
  public void unregisterToken(@NonNull final Context context,
      @NonNull final UnregisterTokenCallback callback) {
    UnregisterTokenFlow flow = new UnregisterTokenFlow(context, this,
        new UnregisterTokenCallback() {
          @Override
          public void onUnregister(PushResult result, String userId) {
            if (result.isSuccess()) {
              preferences.putToken(context, getPushType(), null);
            }
            callback.onUnregister(result, userId);
          }
        });
    flow.execute();
  }

  /**
   * Each tag call passes an operation name to UserTagFlow; GET and REMOVE_ALL pass null tags.
   */
  public void getUserTag(@NonNull final UserTagCallback callback) {
    UserTagFlow flow = new UserTagFlow(context, this, "GET", null, callback);
    flow.execute();
  }

  public void setUserTag(@NonNull Set<String> tags, @NonNull final UserTagCallback callback) {
    UserTagFlow flow = new UserTagFlow(context, this, "SET", tags, callback);
    flow.execute();
  }

  public void addUserTag(@NonNull Set<String> tags, @NonNull final UserTagCallback callback) {
    UserTagFlow flow = new UserTagFlow(context, this, "ADD", tags, callback);
    flow.execute();
  }

  public void removeUserTag(@NonNull Set<String> tags, @NonNull final UserTagCallback callback) {
    UserTagFlow flow = new UserTagFlow(context, this, "REMOVE", tags, callback);
    flow.execute();
  }

  public void removeAllUserTag(@NonNull final UserTagCallback callback) {
    UserTagFlow flow =
        new UserTagFlow(context, this, "REMOVE_ALL", null, callback);
    flow.execute();
  }
}
