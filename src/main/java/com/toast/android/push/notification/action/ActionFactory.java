/*
 * Contract that turns a push message's buttons into notification actions for one notification and
 * channel; DefaultActionFactory and LegacyActionFactory implement it.
 */
package com.toast.android.push.notification.action;

import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.toast.android.push.message.ButtonInfo;
import com.toast.android.push.message.ToastPushMessage;

import java.util.Collection;
import java.util.List;

public interface ActionFactory {
    Collection<NotificationCompat.Action> createActions(List<ButtonInfo> buttons, Context context, int notificationId, String channelId, ToastPushMessage message);
}
