/*
 * Receives broadcasts from notification buttons, rebuilds the action intent and dispatches it. An
 * intent that cannot be rebuilt is logged and dropped. For any action other than dismiss, an
 * OPENED analytics event is sent first when the message enables analytics. Then a handler chosen
 * by action type runs.
 */
package com.toast.android.push.notification.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.toast.android.push.PushLog;
import com.toast.android.push.analytics.ToastPushAnalytics;
import com.toast.android.push.listener.PushAction;

public class NotificationActionReceiver extends BroadcastReceiver {
    private static final String TAG = NotificationActionReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        handleIntent(context, intent);
    }

    private void handleIntent(Context context, Intent intent) {
        NotificationActionIntent notifyIntent = NotificationActionIntent.fromIntent(intent);

        if (notifyIntent == null) {
            PushLog.w(TAG, "Intent for Notification.Action is invalid : " + intent);
            return;
        }

        PushAction.ActionType actionType = notifyIntent.getActionType();

        if (actionType != PushAction.ActionType.DISMISS && notifyIntent.getMessage().isAnalyticsEnabled()) {
            ToastPushAnalytics.sendEvent(
                    context,
                    ToastPushAnalytics.getAnalyticsEvent(context, "OPENED", notifyIntent.getMessage()));
        }

        ActionHandler handler = null;

        // A new handler is created for each broadcast. OpenAppAction and OpenUrlAction call the
        // base handle first, so cancelling the notification and notifying the listener happen
        // before their own work.
        switch (actionType) {
            case OPEN_APP:
                handler = new OpenAppAction();
                break;

            case OPEN_URL:
                handler = new OpenUrlAction();
                break;

            case REPLY:
                handler = new ReplyAction();
                break;

            case DISMISS:
                handler = new DismissAction();
                break;

            default:
                break;
        }
        handler.handle(context, notifyIntent);
    }
}
