package com.pridalio.android.push.listener;

import com.pridalio.android.push.message.ToastPushMessage;

/** Called when the user opens the app by clicking a push notification. */
public interface OnClickListener extends PushListener {
    void onClick(ToastPushMessage message);
}
