package com.pridalio.android.push.listener;

import com.pridalio.android.push.message.ToastPushMessage;

/** Called on the UI thread for each received push message. */
public interface OnReceiveMessageListener extends PushListener {
    void onReceive(ToastPushMessage message, boolean isForeground);
}
