/*
 * Keeps a process-wide registry of at most one listener per PushListener.Type and sends message,
 * click and action events to it. Reads and writes of the map are synchronized, but the listener is
 * fetched once and called outside the lock. A received message is posted to the UI thread together
 * with the foreground state read when it runs. Clicks and actions call their listener on the
 * calling thread and only log when none fits.
 */
package com.toast.android.push.listener;

import com.toast.android.application.ActivityLifecycleTracker;
import com.toast.android.push.PushLog;
import com.toast.android.push.message.ToastPushMessage;
import com.toast.android.util.UiThreadHelper;

import java.util.EnumMap;
import java.util.Map;

/** Holds one listener per event type and hands the push events to them. */
public class PushListenerManager {
    private static final String TAG = PushListenerManager.class.getSimpleName();
    private static final PushListenerManager INSTANCE = new PushListenerManager();

    /**
     * Setting a type again replaces its listener; setting null stops delivery for that type, since
     * getListener then returns null.
     */
    private final Map<PushListener.Type, PushListener> listeners = new EnumMap<>(PushListener.Type.class);

    public static PushListenerManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setListener(PushListener.Type type, PushListener listener) {
        listeners.put(type, listener);
    }

    private synchronized PushListener getListener(PushListener.Type type) {
        return listeners.get(type);
    }

    /** Messages arrive on the messaging thread; the listener gets them on the UI thread. */
    public void onReceiveMessage(final ToastPushMessage message) {
        final PushListener listener = getListener(PushListener.Type.RECEIVE_MESSAGE);
        // instanceof also rejects null and a listener of another interface stored under this type,
        // so such messages are dropped without a log.
        if (listener instanceof OnReceiveMessageListener) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((OnReceiveMessageListener) listener).onReceive(message, ActivityLifecycleTracker.isForeground());
                }
            });
        }
    }

    public void onClickNotification(ToastPushMessage message) {
        PushListener listener = getListener(PushListener.Type.CLICK_NOTIFICATION);
        // A missing listener or one of the wrong interface only gets an info log, and the click is
        // not handed on.
        if (listener instanceof OnClickListener) {
            ((OnClickListener) listener).onClick(message);
        } else {
            PushLog.i(TAG, "No click listener for " + message);
        }
    }

    public void onReceiveAction(PushAction action) {
        PushListener listener = getListener(PushListener.Type.RECEIVE_ACTION);
        // As with clicks, a missing or mismatched listener means the action is only logged by its
        // type.
        if (listener instanceof OnActionListener) {
            ((OnActionListener) listener).onAction(action);
        } else {
            PushLog.i(TAG, "No action listener for " + action.getActionType());
        }
    }
}
