package com.toast.android.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.toast.android.application.ActivityLifecycleTracker;
import com.toast.android.push.message.ToastPushMessage;
import com.toast.android.push.message.ToastRemoteMessage;
import com.toast.android.push.notification.ToastNotification;
import com.toast.android.push.notification.util.NotificationUtils;

/**
 * Receives push messages.
 *
 * <p>To receive a message, create a class that extends {@link ToastPushMessageReceiver} and
 * implements {@link ToastPushMessageReceiver#onMessageReceived(Context, ToastRemoteMessage)}.
 *
 * @see ToastRemoteMessage
 */
public abstract class ToastPushMessageReceiver extends BroadcastReceiver {
  /**
   * Called when a message is received.
   *
   * @param context Context
   * @param message Message
   */
  public abstract void onMessageReceived(Context context, ToastRemoteMessage message);

  /**
   * Returns {@code true} if the application is running in the foreground, otherwise returns {@code
   * false}.
   *
   * @return {@code true} if the application is running in the foreground, otherwise returns {@code
   *     false}
   */
  public final boolean isAppForeground() {
    // Reflects the shared lifecycle tracker, not this receiver's state.
    return ActivityLifecycleTracker.isForeground();
  }

  /**
   * Show notification to user.
   *
   * @param context Context
   * @param message Notification message
   */
  public final void notify(@NonNull Context context, @NonNull ToastRemoteMessage message) {
    // All ToastRemoteMessage instances built by onReceive use the fixed channel
    // "toast-default-channel".
    ToastNotification.notify(context, message.getChannelId(), message.getMessage());
  }

  /**
   * Show the notification to user using an unique intent.
   *
   * @param context Context
   * @param message Notification message
   * @param contextIntent The intent to be executed when the user clicks the notification
   */
  public final void notify(
      @NonNull Context context, @NonNull ToastRemoteMessage message, @Nullable PendingIntent contextIntent) {
    ToastNotification.notify(context, message.getChannelId(), message.getMessage(), contextIntent);
  }

  /**
   * Show the notification to user using customized notification.
   *
   * @param context Context
   * @param notificationId Notification id
   * @param notification Notification
   */
  public final void notify(@NonNull Context context, int notificationId, @NonNull Notification notification) {
    ToastNotification.notify(context, notificationId, notification);
  }

  /**
   * Returns the pending intent which delivers the {@code contextIntent} through the notification
   * service when the user clicks the notification.
   *
   * @param context The application context
   * @param message Message
   * @param contextIntent The intent to be executed when the user clicks the notification
   * @return pending intent which delivers the {@code contextIntent}
   * @deprecated Use {@link #getContentIntent(Context, ToastRemoteMessage, Intent)}.
   * @see #getContentIntent(Context, ToastRemoteMessage, Intent)
   */
  @Deprecated
  public final PendingIntent getNotificationServiceIntent(Context context, ToastRemoteMessage message,
      PendingIntent contextIntent) {
    // Wraps the caller's PendingIntent so the click goes through the notification service first.
    return ToastNotification.getServiceIntent(context, message.getMessage(), contextIntent);
  }

  /**
   * Creates a pending intent which executes the {@code contentIntent} when the user clicks on the
   * notification.
   *
   * <p>Above API level 30 the message is attached to the {@code contentIntent} and the activity is
   * started directly; otherwise the activity is started through the notification service.
   *
   * @param context The application context
   * @param message Message
   * @param contentIntent The intent to be executed when the user clicks the notification
   * @return PendingIntent which executes the {@code contentIntent}
   */
  public final PendingIntent getContentIntent(Context context, ToastRemoteMessage message,
                                              Intent contentIntent) {
    PendingIntent pendingIntent;
    // Above API 30 the activity is started directly with the message attached as an extra, so no
    // service hop is used.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
      Bundle bundle = new Bundle();
      bundle.putParcelable("toast.push.message", message.getMessage());
      // The message is nested in a Bundle under the analytics key rather than put on the intent
      // directly.
      contentIntent.putExtra("toast.push.analytics.data", bundle);

      // NEW_TASK is required to start an activity from a non-activity context; CLEAR_TASK replaces
      // the existing task.
      contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

      // A fresh request code for each notification keeps one PendingIntent from overwriting
      // another's extras; IMMUTABLE is required for newer targets.
      pendingIntent =
              PendingIntent.getActivity(
                      context,
                      NotificationUtils.createNewId(),
                      contentIntent,
                      PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    } else {
      // Request code 0 with UPDATE_CURRENT means later notifications replace the extras of earlier
      // ones, though the service intent wraps each one.
      pendingIntent = PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      pendingIntent = ToastNotification.getServiceIntent(context, message.getMessage(), pendingIntent);
    }

    return pendingIntent;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    // Both extras may be absent, and a null message or sender is then passed through unchanged.
    ToastPushMessage message = intent.getParcelableExtra("com.toast.android.push.message");
    String senderId = intent.getStringExtra("com.toast.android.push.sender");
    // Final, so subclasses implement only onMessageReceived.
    onMessageReceived(context, new ToastRemoteMessage("toast-default-channel", message, senderId));
  }
}
