package com.toast.android.push.listener;

/** Called when the user taps a button of a push notification. */
public interface OnActionListener extends PushListener {
    /**
     * Called directly on the handling thread, not posted to the UI thread.
     */
    void onAction(PushAction action);
}
