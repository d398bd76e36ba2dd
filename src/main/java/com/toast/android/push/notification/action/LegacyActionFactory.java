/*
 * Older way of building button actions, in which every button becomes a broadcast built from
 * NotificationActionIntent and the receiving side does the work. App buttons carry only the common
 * details, URL buttons add the link, and reply buttons add a reply key and a text input. Below
 * Android 7.0, reply buttons yield no action, so the result can hold fewer actions than there are
 * buttons.
 */
package com.toast.android.push.notification.action;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.toast.android.push.listener.PushAction;
import com.toast.android.push.message.ButtonInfo;
import com.toast.android.push.message.ToastPushMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

@Deprecated
public class LegacyActionFactory implements ActionFactory {
    @Override
    public Collection<NotificationCompat.Action> createActions(List<ButtonInfo> buttons, Context context, int notificationId, String channelId, ToastPushMessage message) {
        List<NotificationCompat.Action> actions = new ArrayList<>();
        for (ButtonInfo buttonInfo : buttons) {
            ButtonInfo.ButtonType buttonType = buttonInfo.getButtonType();

            NotificationActionIntent.Builder builder = new NotificationActionIntent.Builder(context)
                    .setActionType(PushAction.ActionType.from(buttonType))
                    .setNotificationId(notificationId)
                    .setNotificationChannel(channelId)
                    .setMessage(message);

            PendingIntent intent;
            switch (buttonType) {
                case OPEN_APP:
                    // OpenAppAction 을 위해 별도 파라메터 없음. 기본 설정 이용
                    break;

                case OPEN_URL:
                    // The link travels as OPEN_URL_LINK, which OpenUrlAction reads back when the
                    // button is pressed; it is not checked for emptiness here.
                    builder.putParameter(NotificationActionIntent.IntentParameter.OPEN_URL_LINK, buttonInfo.getLink());
                    break;

                case REPLY:
                    // Inline reply through RemoteInput in notifications needs Android 7.0 (API
                    // 24), so older devices skip the button.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The random key names the RemoteInput result and is also stored as
                        // REPLY_INPUT_ID, which ties the typed text to this intent.
                        String replyKey = UUID.randomUUID().toString();
                        builder.putParameter(NotificationActionIntent.IntentParameter.REPLY_INPUT_ID, replyKey);

                        RemoteInput input = new RemoteInput.Builder(replyKey)
                                .setLabel(buttonInfo.getHint())
                                .build();

                        // Request code 0 and FLAG_UPDATE_CURRENT share one PendingIntent slot, so
                        // extras from a later button or notification replace earlier ones unless
                        // the intents differ otherwise. Mutable, as the system fills in the reply.
                        intent = PendingIntent.getBroadcast(context, 0, builder.build(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                        NotificationCompat.Action replyAction = new NotificationCompat.Action.Builder(0, buttonInfo.getName(), intent)
                                .addRemoteInput(input)
                                .setAllowGeneratedReplies(true)
                                .build();
                        actions.add(replyAction);
                    }
                    // Continue skips the shared immutable broadcast below. Without it, a reply
                    // button would get a second action, and one below Android 7.0 would get a
                    // plain action.
                    continue;
            }

            // Shared tail for app buttons, URL buttons and any other non-reply types: an immutable
            // broadcast labelled with the button name.
            intent = PendingIntent.getBroadcast(context, 0, builder.build(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            actions.add(new NotificationCompat.Action(0, buttonInfo.getName(), intent));
        }
        return actions;
    }
}
