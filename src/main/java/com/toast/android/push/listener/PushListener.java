package com.toast.android.push.listener;

/** A listener of push events; {@link Type} says which event it is set for. */
public interface PushListener {
    /**
     * Each type holds at most one listener; setting again replaces it.
     */
    enum Type {
        RECEIVE_MESSAGE, CLICK_NOTIFICATION, RECEIVE_ACTION
    }
}
