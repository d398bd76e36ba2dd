package com.toast.android.push.notification.action;

import android.content.Context;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;

import com.toast.android.push.listener.PushAction;
import com.toast.android.push.listener.PushListenerManager;

/**
 * Hands the text typed into a reply button to the push listeners and removes the notification.
 * The drawer stays open: the user is in it while replying.
 */
public class ReplyAction extends ActionHandler {
    /**
     * super.handle is not called: cancelling here and the REPLY action below take its place.
     */
    @Override
    public void handle(Context context, NotificationActionIntent intent) {
        NotificationManagerCompat.from(context).cancel(intent.getNotificationId());

        Bundle results = RemoteInput.getResultsFromIntent(intent.getIntent());
        // Null when the intent has no RemoteInput results or none under this button's key.
        // Listeners then get a null user text.
        CharSequence text = results != null
                ? results.getCharSequence(intent.getParameter(NotificationActionIntent.IntentParameter.REPLY_INPUT_ID))
                : null;

        PushAction action = PushAction.newBuilder(PushAction.ActionType.REPLY)
                .setNotificationId(intent.getNotificationId())
                .setNotificationChannel(intent.getNotificationChannel())
                .setMessage(intent.getMessage())
                .setUserText(text != null ? text.toString() : null)
                .build();
        PushListenerManager.getInstance().onReceiveAction(action);
    }
}
