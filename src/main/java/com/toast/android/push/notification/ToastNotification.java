/*
 * Builds push notifications and posts them through the system NotificationManager. The
 * message-level notify first makes sure the channel exists on Android O and later, then takes an
 * id from NotificationUtils and builds a high-priority, auto-cancelling notification. It adds one
 * action per button made by DefaultActionFactory and posts the notification under that id. The
 * same id and channel go to the action factory, so the buttons refer to this notification.
 */
package com.toast.android.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.toast.android.push.message.ToastPushMessage;
import com.toast.android.push.notification.action.DefaultActionFactory;
import com.toast.android.push.notification.util.NotificationUtils;

/** Shows push messages as notifications. */
public final class ToastNotification {
    private ToastNotification() {
    }

    public static void notify(Context context, String channelId, ToastPushMessage message) {
        // A null content intent means a click uses the application content intent.
        notify(context, channelId, message, null);
    }

    /**
     * Shows the message with its buttons; a null content intent opens the app (see
     * NotificationUtils#getApplicationContentIntent).
     */
    public static void notify(Context context, String channelId, ToastPushMessage message, PendingIntent contentIntent) {
        createChannel(context, channelId);
        int notificationId = NotificationUtils.createNewId();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(NotificationUtils.getApplicationIcon(context))
                .setContentTitle(message.getTitle())
                .setContentText(message.getBody())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(contentIntent != null ? contentIntent
                        : NotificationUtils.getApplicationContentIntent(context, message));
        // An empty button list yields no actions, leaving a notification with no buttons.
        for (NotificationCompat.Action action : new DefaultActionFactory()
                .createActions(message.getButtons(), context, notificationId, channelId, message)) {
            builder.addAction(action);
        }
        notify(context, notificationId, builder.build());
    }

    /**
     * Posting with an id that is already shown replaces that notification.
     */
    public static void notify(Context context, int notificationId, Notification notification) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, notification);
    }

    /**
     * The intent that runs when the notification is clicked. This build has no notification
     * service to pass the click through, so it is the caller's intent itself.
     */
    public static PendingIntent getServiceIntent(Context context, ToastPushMessage message, PendingIntent contentIntent) {
        return contentIntent;
    }

    private static void createChannel(Context context, String channelId) {
        // Channels exist only from API 26 (O); before that the builder's priority is used, so
        // nothing needs creating.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // An existing channel is left as it is, so its earlier settings, including any the user
        // changed, are kept.
        if (manager != null && manager.getNotificationChannel(channelId) == null) {
            // The channel is named after the app, and its importance comes from PRIORITY_HIGH, the
            // same priority the builder sets.
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    NotificationUtils.getApplicationName(context),
                    NotificationUtils.getNotificationImportance(NotificationCompat.PRIORITY_HIGH)));
        }
    }
}
