/*
 * Singleton holding the SDK's shared state. initialize stores the application context and starts
 * activity tracking. setUserId stores the id and, when it changes after initialize, announces
 * ACTION_USER_ID_CHANGED through LocalBroadcastManager. The policy list and the getters only read
 * and write under the instance lock.
 */
package com.toast.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.toast.android.application.ActivityLifecycleTracker;

import java.util.List;

/** Holds the SDK's shared state: application context, user id and optional policies. */
public final class ToastCore {
  public static final String ACTION_USER_ID_CHANGED = "com.toast.core.USER_ID_CHANGED";

  private static final ToastCore INSTANCE = new ToastCore();

  private Context applicationContext;
  private String userId;
  private List<String> optionalPolicies;

  private ToastCore() {}

  public static ToastCore getInstance() {
    return INSTANCE;
  }

  public synchronized void initialize(Context context) {
    Context appContext = context.getApplicationContext();
    // If getApplicationContext returns null, the given context is kept instead.
    applicationContext = appContext != null ? appContext : context;
    // Tracking starts only when the kept context is an Application. startTracking ignores a second
    // call with the same application, so calling initialize again does not register twice.
    if (applicationContext instanceof Application) {
      ActivityLifecycleTracker.startTracking((Application) applicationContext);
    }
  }

  @Nullable
  public synchronized Context getApplicationContext() {
    return applicationContext;
  }

  /** Keeps the user id and tells the SDK's local receivers when it changed. */
  public void setUserId(@Nullable String userId) {
    Context context;
    synchronized (this) {
      // TextUtils.equals treats two nulls as equal. Setting the same id again, or null again,
      // returns before any broadcast is sent.
      if (TextUtils.equals(this.userId, userId)) {
        return;
      }
      this.userId = userId;
      // The context is read inside the lock, and the broadcast is sent after the lock is released.
      // ToastCore's lock is therefore not held while LocalBroadcastManager takes its own.
      context = applicationContext;
    }
    // Before initialize, the new id is still stored, but no change broadcast is sent.
    if (context != null) {
      LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_USER_ID_CHANGED));
    }
  }

  @Nullable
  public synchronized String getUserId() {
    return userId;
  }

  public synchronized void setOptionalPolicies(List<String> optionalPolicies) {
    this.optionalPolicies = optionalPolicies;
  }

  public synchronized List<String> getOptionalPolicies() {
    return optionalPolicies;
  }
}
