package com.toast.android.push.listener;

import com.toast.android.push.message.ToastPushMessage;

/** Called on the UI thread for each received push message. */
public interface OnReceiveMessageListener extends PushListener {
    /**
     * isForeground is read on the UI thread when the call runs.
     */
    void onReceive(ToastPushMessage message, boolean isForeground);
}
