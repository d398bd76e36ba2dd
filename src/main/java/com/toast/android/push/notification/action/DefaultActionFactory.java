/*
 * Builds one notification action per button, in button order, and chooses the PendingIntent by
 * button type. App and URL buttons start an activity directly and carry the message and action
 * details as nested extras. Reply buttons and all other button types fire a broadcast built from
 * NotificationActionIntent. A URL button with an empty link is logged and gets no action, so the
 * result can hold fewer actions than there are buttons.
 */
package com.toast.android.push.notification.action;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.toast.android.push.PushLog;
import com.toast.android.push.listener.PushAction;
import com.toast.android.push.message.ButtonInfo;
import com.toast.android.push.message.ToastPushMessage;
import com.toast.android.push.notification.util.NotificationUtils;
import com.toast.android.util.TextUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class DefaultActionFactory implements ActionFactory {
    @Override
    public Collection<NotificationCompat.Action> createActions(List<ButtonInfo> buttons, Context context, int notificationId, String channelId, ToastPushMessage message) {
        List<NotificationCompat.Action> actions = new ArrayList<>();
        for (ButtonInfo buttonInfo : buttons) {
            ButtonInfo.ButtonType buttonType = buttonInfo.getButtonType();

            // Only the broadcast branches use this builder; the activity branches pass the same
            // values to createActivityPendingIntent instead.
            NotificationActionIntent.Builder builder = new NotificationActionIntent.Builder(context)
                    .setActionType(PushAction.ActionType.from(buttonType))
                    .setNotificationId(notificationId)
                    .setNotificationChannel(channelId)
                    .setMessage(message);

            PendingIntent intent;
            switch (buttonType) {
                case OPEN_APP:
                    // Falls back to an empty Intent when the app has no launch activity, so a
                    // PendingIntent is still created.
                    Intent launchIntent = NotificationUtils.getLaunchIntentForPackage(context);
                    intent = createActivityPendingIntent(notificationId,
                            PushAction.ActionType.from(buttonType).toString(),
                            channelId, message, launchIntent, context);

                    // Icon 0 shows the action with no icon; the button name is its label.
                    actions.add(new NotificationCompat.Action(0, buttonInfo.getName(), intent));
                    break;

                case OPEN_URL:
                    String link = buttonInfo.getLink();
                    if (TextUtil.isEmpty(link)) {
                        PushLog.e("OPEN_URL", "url is empty.");
                        // Leaving the switch here adds no action for this button.
                        break;
                    }
                    Intent linkIntent = NotificationUtils.getOpenURLIntent(link);
                    intent = createActivityPendingIntent(notificationId,
                            PushAction.ActionType.from(buttonType).toString(),
                            channelId, message, linkIntent, context);

                    actions.add(new NotificationCompat.Action(0, buttonInfo.getName(), intent));
                    break;

                case REPLY:
                    // A fresh random key names the RemoteInput result and is also stored in the
                    // intent as REPLY_INPUT_ID, so the typed text can be looked up by the same key
                    // later.
                    String replyKey = UUID.randomUUID().toString();
                    builder.putParameter(NotificationActionIntent.IntentParameter.REPLY_INPUT_ID, replyKey);

                    // The reply input has to be filled in by the system, so the intent must stay mutable
                    int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                    // FLAG_MUTABLE exists only from Android 12. Before that, a PendingIntent
                    // without FLAG_IMMUTABLE is already mutable, so only the update flag is set.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                        flags |= PendingIntent.FLAG_MUTABLE;
                    }

                    RemoteInput input = new RemoteInput.Builder(replyKey)
                            .setLabel(buttonInfo.getHint())
                            .build();
                    intent = PendingIntent.getBroadcast(context, 0, builder.build(), flags);
                    NotificationCompat.Action replyAction = new NotificationCompat.Action.Builder(0, buttonInfo.getName(), intent)
                            .addRemoteInput(input)
                            .setAllowGeneratedReplies(true)
                            .build();
                    actions.add(replyAction);
                    break;

                default:
                    // Request code 0 with FLAG_UPDATE_CURRENT makes broadcasts with equal intents
                    // share one PendingIntent, and the newest extras replace the older ones.
                    intent = PendingIntent.getBroadcast(context, 0, builder.build(),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    actions.add(new NotificationCompat.Action(0, buttonInfo.getName(), intent));
                    break;
            }
        }
        return actions;
    }

    /**
     * Wraps the message and action details into the given intent and returns an immutable activity
     * PendingIntent. The "toast.push.analytics.data" extra holds the message and a nested
     * "toast.push.action.data" bundle with the type, notification id and channel. The passed
     * intent is changed in place.
     */
    private PendingIntent createActivityPendingIntent(
            int notificationId, String actionType, String channelId,
            ToastPushMessage message, Intent intent, Context context) {
        Bundle messageBundle = new Bundle();
        messageBundle.putParcelable("toast.push.message", message);

        Bundle actionBundle = new Bundle();
        actionBundle.putString("toast.push.action.type", actionType);
        actionBundle.putInt("toast.push.action.notification.id", notificationId);
        actionBundle.putString("toast.push.action.notification.channel", channelId);

        messageBundle.putBundle("toast.push.action.data", actionBundle);

        intent.putExtra("toast.push.analytics.data", messageBundle);
        // These flags reuse an activity already in the task rather than stacking a new copy on top
        // of it.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // The notification id as request code keeps each notification's buttons apart; within one
        // notification, buttons with equal intents share one PendingIntent.
        return PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
