package com.toast.android.push.message;

/** A message as handed to ToastPushMessageReceiver: the channel to show it on and its sender. */
public class ToastRemoteMessage {
    private final String channelId;
    private final ToastPushMessage message;
    private final String senderId;

    /**
     * Values are stored as given; none is checked for null.
     */
    public ToastRemoteMessage(String channelId, ToastPushMessage message, String senderId) {
        this.channelId = channelId;
        this.message = message;
        this.senderId = senderId;
    }

    public String getChannelId() {
        return channelId;
    }

    public ToastPushMessage getMessage() {
        return message;
    }

    public String getSenderId() {
        return senderId;
    }
}
