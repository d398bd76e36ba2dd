package com.toast.android.push.listener;

import com.toast.android.push.message.ToastPushMessage;

/** Called when the user opens the app by clicking a push notification. */
public interface OnClickListener extends PushListener {
    /**
     * Called directly on the caller's thread, not posted to the UI thread.
     */
    void onClick(ToastPushMessage message);
}
