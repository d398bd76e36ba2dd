package com.toast.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.toast.android.LocalBroadcastManager;
import com.toast.android.ToastSdk;
import com.toast.android.push.audit.PushAuditLogger;
import com.toast.android.push.flow.RegisterTokenFlow;
import com.toast.android.push.internal.PushPreferences;
import com.toast.android.push.listener.OnReceiveMessageListener;
import com.toast.android.push.listener.PushListener;
import com.toast.android.push.listener.PushListenerManager;
import com.toast.android.push.tag.UserTagCallback;
import com.toast.android.util.TextUtil;
import com.toast.android.util.UiThreadHelper;

import java.util.Set;

/** Manages a Toast Push. */
public final class ToastPush {
  private static final String TAG = "ToastPush";

  private static ToastPushInstance instance;
  private static boolean tokenRegistered;

  /**
   * Registered once, on the first successful initialize, and never unregistered; it keeps the
   * default instance's user ID in step with ToastSdk.
   */
  private static final BroadcastReceiver userIdChangedReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
          // Read before taking the lock so the core lookup does not run while holding
          // ToastPush.class.
          final String userId = ToastSdk.getUserId();
          synchronized (ToastPush.class) {
            if (instance == null) {
              return;
            }

            instance.setUserId(userId);
            PushLog.i(TAG, "User id has been changed : " + userId);

            // Re-registration only happens when a token was already registered and the new ID is
            // non-empty; clearing the user ID just updates the instance.
            if (!tokenRegistered || TextUtils.isEmpty(userId)) {
              return;
            }

            // Do not re-register token when use the tenant.
            if (instance.getTenant() != null) {
              return;
            }

            // Runs with a null agreement, so the server-side agreement is not resent on a user
            // change.
            new RegisterTokenFlow(
                    context,
                    instance,
                    null,
                    new RegisterTokenCallback() {
                      @Override
                      public void onRegister(@NonNull PushResult result, @Nullable TokenInfo token) {
                        if (result.isSuccess()) {
                          PushPreferences preferences = PushPreferences.getPreferences(context);
                          // Stores the captured new ID rather than the one returned by the server.
                          preferences.putUserId(userId);
                        } else {
                          PushAuditLogger.traceError(
                              context,
                              "REGISTER",
                              "Failed  to update token by changed user id event",
                              null,
                              result.getCause());
                        }
                      }
                    })
                .execute();
          }
        }
      };

  /**
   * Initializes the push module as {@code FCM}.
   *
   * <p>This method must be called before calling any other push interface.
   *
   * @param configuration The push configuration.
   * @deprecated Please use {@link ToastPush#initialize(String, ToastPushConfiguration)} instead.
   */
  @Deprecated
  synchronized public static void initialize(@NonNull ToastPushConfiguration configuration) {
    // Deprecated entry point that always uses FCM.
    initialize(PushType.FCM, configuration);
  }

  /**
   * Initializes the push module.
   *
   * <p>This method must be called before calling any other push interface.
   *
   * @param pushType Push type. (e.g. {@link PushType#FCM})
   * @param configuration The push configuration.
   */
  synchronized public static void initialize(@PushType String pushType, @NonNull ToastPushConfiguration configuration) {
    // Validate arguments
    if (TextUtil.isEmpty(configuration.getAppKey())
        || configuration.getServiceZone() == null
        || TextUtil.isEmpty(configuration.getCountry())
        || TextUtil.isEmpty(configuration.getLanguage())) {
      // Invalid configuration is only logged; the previous instance, if any, stays active.
      PushLog.e(TAG, "Invalid configuration.");
      return;
    }

    // Save app key and country of configuration when initializing
    Context context = configuration.getContext();
    // Prefer the application context so preferences and the receiver are not tied to an activity.
    if (context.getApplicationContext() != null) {
      context = context.getApplicationContext();
    }

    PushPreferences preferences = PushPreferences.getPreferences(context);
    // Settings are persisted before the instance is created, so they are written even if
    // newInstance then throws.
    preferences.putAppKey(configuration.getAppKey());
    preferences.putServiceZone(configuration.getServiceZone());
    preferences.putCountry(configuration.getCountry());
    preferences.putLanguage(configuration.getLanguage());

    // The receiver is registered only for the first instance; later calls just demote the previous
    // default.
    if (instance == null) {
      IntentFilter intentFilter = new IntentFilter("com.toast.core.USER_ID_CHANGED");
      LocalBroadcastManager.getInstance(context).registerReceiver(userIdChangedReceiver, intentFilter);
    } else {
      // Clearing the old default flag lets newInstance replace it under the same app key instead
      // of throwing.
      instance.setDefaultInstance(false);
    }

    // May throw IllegalStateException for an unknown push type or for an app key already held by
    // another default instance.
    instance = ToastPushInstance.newInstance(pushType, configuration);
    instance.setDefaultInstance(true);
    // Seeds the user ID so checkUserId does not treat the first call as a change.
    instance.setUserId(ToastSdk.getUserId());
  }

  /**
   * Returns whether the push module is initialized.
   *
   * @return {@code true} whether initialized or {@code false} if not
   */
  synchronized public static boolean isInitialized() {
    return (instance != null);
  }

  /**
   * Sends the push token to the push server.
   *
   * @param context Context about caller
   * @param callback Callback for processing the result
   */
  public static void registerToken(
      @NonNull Context context, @NonNull final RegisterTokenCallback callback) {
    registerToken(context, null, callback);
  }

  /**
   * Sends the push token to the push server and sets agreement about push service.
   *
   * @param context Context about caller
   * @param agreement Push service agreement, {@code null} if it is if not required
   * @param callback Callback for processing the result
   */
  synchronized public static void registerToken(
      @NonNull Context context,
      @Nullable final ToastPushAgreement agreement,
      @NonNull final RegisterTokenCallback callback) {
    if (instance == null) {
      // The not-initialized result is still delivered asynchronously on the UI thread, the same as
      // a real result.
      UiThreadHelper.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          callback.onRegister(PushResult.newNotInitialize(), null);
        }
      });
      return;
    }

    String userId = ToastSdk.getUserId();
    // Must run before the flow starts so a changed user ID clears tokenRegistered first.
    checkUserId(userId);
    instance.registerToken(
        context,
        agreement,
        new RegisterTokenCallback() {
          @Override
          public void onRegister(@NonNull PushResult result, @Nullable TokenInfo tokenInfo) {
            if (result.isSuccess() && tokenInfo != null) {
              tokenRegistered = true;
              // The user ID is persisted unless the token belongs to the current tenant, whose
              // token contains the tenant ID.
              if (instance.getTenant() == null
                  || !tokenInfo.getToken().contains(instance.getTenant().getId())) {
                PushPreferences preferences = PushPreferences.getPreferences(context);
                preferences.putUserId(tokenInfo.getUserId());
              }
            }
            callback.onRegister(result, tokenInfo);
          }
        });
  }

  /**
   * Inquires the token information.
   *
   * @param context The context
   * @param callback Callback for processing the result
   */
  synchronized public static void queryTokenInfo(
      @NonNull Context context, @NonNull final QueryTokenInfoCallback callback) {
    if (instance == null) {
      UiThreadHelper.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          callback.onQuery(PushResult.newNotInitialize(), null);
        }
      });
      return;
    }

    String userId = ToastSdk.getUserId();
    checkUserId(userId);
    instance.queryTokenInfo(context, callback);
  }

  /**
   * Sends an unregistration request of the push token to the push server.
   *
   * @param context Context about caller
   * @param callback Callback for processing the result
   */
  synchronized public static void unregisterToken(
      @NonNull Context context, @NonNull final UnregisterTokenCallback callback) {
    if (instance == null) {
      UiThreadHelper.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          callback.onUnregister(PushResult.newNotInitialize(), null);
        }
      });
      return;
    }

    String userId = ToastSdk.getUserId();
    checkUserId(userId);
    instance.unregisterToken(
        context,
        new UnregisterTokenCallback() {
          @Override
          public void onUnregister(@NonNull PushResult result, @Nullable String userId) {
            if (result.isSuccess()) {
              if (userId != null) {
                // The same tenant test as the one that guards storing the user ID in registerToken.
                if (instance.getTenant() == null
                    || !userId.contains(instance.getTenant().getId())) {
                  PushPreferences preferences = PushPreferences.getPreferences(context);
                  preferences.putUserId(null);
                }
              }
            }
            // Cleared on failure too, so the next user ID change will not trigger re-registration.
            tokenRegistered = false;
            callback.onUnregister(result, userId);
          }
        });
  }

  /**
   * Sets the tenant.
   *
   * @param tenant The tenant
   */
  synchronized public static void setTenant(@Nullable ToastPushTenant tenant) {
    if (instance == null) {
      PushLog.e(TAG, PushResult.newNotInitialize().getMessage());
      return;
    }
    // A null tenant is accepted and is also stored in preferences.
    instance.setTenant(tenant);
  }

  /**
   * Gets the user tag list.
   *
   * @param callback Callback which gives result of getting user tag list
   */
  public static void getUserTag(@NonNull final UserTagCallback callback) {
    // Unlike the token methods these are not synchronized, so instance is read without the class
    // lock.
    if (instance == null) {
      UiThreadHelper.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          callback.onResult(PushResult.newNotInitialize(), null);
        }
      });
      return;
    }

    String userId = ToastSdk.getUserId();
    checkUserId(userId);
    instance.getUserTag(callback);
  }

  /**
   * Sets user tags.
   *
   * <p>It resets tags of the stored user tag list on the server to {@code tags} which has been
   * delivered.
   *
   * @param tags The user tag list for set
   * @param callback Callback which gives result of setting user tag list
   */
  public static void setUserTag(
      @NonNull Set<String> tags, @NonNull final UserTagCallback callback) {
    if (instance == null) {
      UiThreadHelper.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          callback.onResult(PushResult.newNotInitialize(), null);
        }
      });
      return;
    }

    String userId = ToastSdk.getUserId();
    checkUserId(userId);
    instance.setUserTag(tags, callback);
  }

  /**
   * Adds user tags.
   *
   * <p>It stores the {@code tags} to the existing stored user tags on the server.
   *
   * @param tags The user tag list for add
   * @param callback Callback which gives result of adding user tag list
   */
  public static void addUserTag(@NonNull Set<String> tags, @NonNull final UserTagCallback callback) {
    if (instance == null) {
      UiThreadHelper.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          callback.onResult(PushResult.newNotInitialize(), null);
        }
      });
      return;
    }

    String userId = ToastSdk.getUserId();
    checkUserId(userId);
    instance.addUserTag(tags, callback);
  }

  /**
   * Removes user tags.
   *
   * <p>It removes the {@code tags} from the stored user tags on the server.
   *
   * @param tags The user tag list for remove
   * @param callback Callback which gives result of removing user tag list
   */
  public static void removeUserTag(
      @NonNull Set<String> tags, @NonNull final UserTagCallback callback) {
    if (instance == null) {
      UiThreadHelper.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          callback.onResult(PushResult.newNotInitialize(), null);
        }
      });
      return;
    }

    String userId = ToastSdk.getUserId();
    checkUserId(userId);
    instance.removeUserTag(tags, callback);
  }

  /**
   * Removes all user tags.
   *
   * @param callback Callback which gives result of removing user tag list
   */
  public static void removeAllTags(@NonNull final UserTagCallback callback) {
    if (instance == null) {
      UiThreadHelper.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          callback.onResult(PushResult.newNotInitialize(), null);
        }
      });
      return;
    }

    String userId = ToastSdk.getUserId();
    checkUserId(userId);
    instance.removeAllUserTag(callback);
  }

  /**
   * Sets the listener for received messages.
   *
   * @param listener A listener to be set
   */
  public static void setOnReceiveMessageListener(@Nullable OnReceiveMessageListener listener) {
    PushListenerManager.getInstance().setListener(PushListener.Type.RECEIVE_MESSAGE, listener);
  }

  /**
   * Must only be called after the null check on instance.
   */
  private static void checkUserId(String userId) {
    // A changed user ID means the token has to be registered again.
    if (!TextUtils.equals(userId, instance.getUserId())) {
      instance.setUserId(userId);
      tokenRegistered = false;
    }
  }
}
