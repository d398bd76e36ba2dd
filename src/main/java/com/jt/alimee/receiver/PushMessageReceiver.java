/*
 * Turns each push broadcast it receives into a notification through PushNotificationManager. The
 * call is labelled "GCM" and tells the manager whether any activity of the app is currently
 * started.
 */
package com.jt.alimee.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jt.alimee.notification.PushNotificationManager;
import com.toast.android.application.ActivityLifecycleTracker;

/**
 * <package>.GCM_MESSAGE_ARRIVED 로 전달된 푸시를 알림으로 보여준다.
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushNotificationManager.createNotification(context, intent, "GCM", ActivityLifecycleTracker.isForeground());
    }
}
