/*
 * An immutable record of one tapped notification button, made through Builder. ActionType has the
 * same constant names as ButtonInfo.ButtonType, so from(ButtonType) maps a button's type to the
 * action type of the same name. Builder fixes the action type when it is created. The other fields
 * stay 0 or null until they are set, and build copies them into a new PushAction.
 */
package com.toast.android.push.listener;

import com.toast.android.push.message.ButtonInfo;
import com.toast.android.push.message.ToastPushMessage;

/** A button of a notification that the user tapped, with the notification and its message. */
public class PushAction {
    public enum ActionType {
        OPEN_APP, OPEN_URL, REPLY, DISMISS;

        /** The type of that name, or null for an unknown name. */
        public static ActionType from(String name) {
            // Linear search over values(); a null name matches nothing and gives null, where
            // valueOf would throw.
            for (ActionType type : values()) {
                if (type.name().equals(name)) {
                    return type;
                }
            }
            return null;
        }

        /**
         * Depends on both enums using the same names; a ButtonType with no ActionType of that name
         * gives null, and a null buttonType throws NullPointerException.
         */
        public static ActionType from(ButtonInfo.ButtonType buttonType) {
            return from(buttonType.name());
        }
    }

    private final ActionType actionType;
    private final int notificationId;
    private final String notificationChannel;
    private final ToastPushMessage message;
    private final String userText;

    /**
     * Copies the builder's current values, so setting the builder again after build does not
     * change this action.
     */
    private PushAction(Builder builder) {
        actionType = builder.actionType;
        notificationId = builder.notificationId;
        notificationChannel = builder.notificationChannel;
        message = builder.message;
        userText = builder.userText;
    }

    public static Builder newBuilder(ActionType actionType) {
        return new Builder(actionType);
    }

    public ActionType getActionType() {
        return actionType;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getNotificationChannel() {
        return notificationChannel;
    }

    public ToastPushMessage getMessage() {
        return message;
    }

    /** The text typed into a REPLY button, otherwise null. */
    public String getUserText() {
        return userText;
    }

    public static class Builder {
        private final ActionType actionType;
        /**
         * Stays 0 if setNotificationId is never called.
         */
        private int notificationId;
        private String notificationChannel;
        private ToastPushMessage message;
        private String userText;

        /**
         * Package-private, so code outside this package gets a Builder through
         * PushAction.newBuilder.
         */
        Builder(ActionType actionType) {
            this.actionType = actionType;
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

        public Builder setUserText(String userText) {
            this.userText = userText;
            return this;
        }

        /**
         * Each call returns a new PushAction from the builder's values at that moment.
         */
        public PushAction build() {
            return new PushAction(this);
        }
    }
}
