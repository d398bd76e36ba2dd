/*
 * Turns a notification button press into an explicit broadcast Intent to
 * NotificationActionReceiver and reads it back when the broadcast arrives. Builder puts the action
 * type name, notification id, channel, Parcelable message and a Bundle of named parameters under
 * fixed extra keys. fromIntent reads the type and message at once and rejects the intent if either
 * is missing; the id, channel and parameters are read from the wrapped intent only when asked for.
 * Handlers such as ReplyAction use getIntent to reach what the system added, such as RemoteInput
 * results.
 */
package com.toast.android.push.notification.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.toast.android.push.listener.PushAction;
import com.toast.android.push.message.ToastPushMessage;

/** A notification button's broadcast to NotificationActionReceiver, and its contents read back. */
public class NotificationActionIntent {
    public enum IntentParameter {
        /**
         * Keys inside the parameters Bundle, stored by enum name; ReplyAction reads REPLY_INPUT_ID
         * to find the key of the typed text.
         */
        REPLY_INPUT_ID, OPEN_URL_LINK
    }

    private static final String ACTION = "com.toast.android.push.NOTIFICATION_ACTION";
    private static final String EXTRA_TYPE = "toast.push.action.type";
    private static final String EXTRA_ID = "toast.push.action.notification.id";
    private static final String EXTRA_CHANNEL = "toast.push.action.notification.channel";
    private static final String EXTRA_MESSAGE = "toast.push.message";
    private static final String EXTRA_PARAMETERS = "toast.push.action.parameters";

    private final Intent intent;
    private final PushAction.ActionType actionType;
    private final ToastPushMessage message;

    private NotificationActionIntent(Intent intent, PushAction.ActionType actionType, ToastPushMessage message) {
        this.intent = intent;
        this.actionType = actionType;
        this.message = message;
    }

    /** Null when the intent has no known action type or no message. */
    public static NotificationActionIntent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        // from gives null for a missing or unknown type string instead of throwing.
        PushAction.ActionType type = PushAction.ActionType.from(intent.getStringExtra(EXTRA_TYPE));
        // A missing message extra gives null, and the intent is then rejected below.
        ToastPushMessage message = intent.getParcelableExtra(EXTRA_MESSAGE);
        if (type == null || message == null) {
            return null;
        }
        return new NotificationActionIntent(intent, type, message);
    }

    /** The received broadcast itself (it carries the RemoteInput results of a reply). */
    public Intent getIntent() {
        return intent;
    }

    public PushAction.ActionType getActionType() {
        return actionType;
    }

    public int getNotificationId() {
        // Gives 0 when the id extra is absent.
        return intent.getIntExtra(EXTRA_ID, 0);
    }

    public String getNotificationChannel() {
        return intent.getStringExtra(EXTRA_CHANNEL);
    }

    public ToastPushMessage getMessage() {
        return message;
    }

    public String getParameter(IntentParameter parameter) {
        Bundle parameters = intent.getBundleExtra(EXTRA_PARAMETERS);
        // Null when there is no parameters Bundle or the parameter was never put into it.
        return parameters != null ? parameters.getString(parameter.name()) : null;
    }

    public static class Builder {
        private final Context context;
        /**
         * Created empty with the builder, so build always attaches a parameters Bundle, even an
         * empty one.
         */
        private final Bundle parameters = new Bundle();
        private PushAction.ActionType actionType;
        private int notificationId;
        private String notificationChannel;
        private ToastPushMessage message;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setActionType(PushAction.ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setNotificationId(int notificationId) {
            this.notificationId = notificationId;
            return this;
        }

        public Builder setNotificationChannel(String notificationChannel) {
            this.notificationChannel = notificationChannel;
            return this;
        }

        public Builder setMessage(ToastPushMessage message) {
            this.message = message;
            return this;
        }

        public Builder putParameter(IntentParameter parameter, String value) {
            parameters.putString(parameter.name(), value);
            return this;
        }

        public Intent build() {
            // Explicit component plus one fixed action; the data set next varies per button, for
            // example notification 7 gives 7/REPLY and 7/DISMISS for its two buttons.
            Intent intent = new Intent(context, NotificationActionReceiver.class).setAction(ACTION);
            // The data tells buttons of different notifications and types apart, so their
            // PendingIntents (all request code 0) do not replace each other's extras.
            intent.setData(Uri.fromParts("toastpush", notificationId + "/" + actionType, null));
            // actionType must be set before build, because name() is called on it without a null
            // check.
            intent.putExtra(EXTRA_TYPE, actionType.name());
            intent.putExtra(EXTRA_ID, notificationId);
            intent.putExtra(EXTRA_CHANNEL, notificationChannel);
            // The message goes in as a Parcelable; fromIntent rejects the intent if it cannot read
            // it back.
            intent.putExtra(EXTRA_MESSAGE, message);
            // The parameters go in as one Bundle, which getParameter reads back by enum name.
            intent.putExtra(EXTRA_PARAMETERS, parameters);
            return intent;
        }
    }
}
