/*
 * Base handler that runs when a notification action fires. It removes the notification, closes the
 * drawer where the platform still allows it, and reports the action to the shared
 * PushListenerManager. OpenAppAction and OpenUrlAction call it first and then do their own work.
 */
package com.toast.android.push.notification.action;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.toast.android.push.listener.PushAction;
import com.toast.android.push.listener.PushListenerManager;

public class ActionHandler {
    public void handle(Context context, NotificationActionIntent intent) {
        NotificationManagerCompat.from(context).cancel(intent.getNotificationId());
        ApplicationInfo ai = context.getApplicationInfo();
        // Closes the notification drawer (only allowed for apps targeting Android 11 or lower)
        if (ai.targetSdkVersion <= Build.VERSION_CODES.R) {
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }

        // The listener receives the same action type, notification id, channel and message that
        // were packed into the action intent.
        PushAction.Builder builder = PushAction.newBuilder(intent.getActionType())
                .setNotificationId(intent.getNotificationId())
                .setNotificationChannel(intent.getNotificationChannel())
                .setMessage(intent.getMessage());

        PushListenerManager.getInstance().onReceiveAction(builder.build());
    }
}
