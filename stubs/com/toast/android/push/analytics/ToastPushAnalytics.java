// Stand-in for the Toast push analytics service: events are kept in memory (last 100) and logged, not sent.
package com.toast.android.push.analytics;

import android.content.Context;

import com.toast.android.push.PushLog;
import com.toast.android.push.internal.PushPreferences;
import com.toast.android.push.message.ToastPushMessage;

import java.util.ArrayList;
import java.util.List;

/** Builds analytics events of push messages and "sends" them. */
public final class ToastPushAnalytics {
    private static final String TAG = "ToastPushAnalytics";
    private static final int MAX_EVENTS = 100;
    private static final List<AnalyticsEvent> SENT = new ArrayList<>();

    private ToastPushAnalytics() {
    }

    public static AnalyticsEvent getAnalyticsEvent(Context context, String eventType, ToastPushMessage message) {
        return new AnalyticsEvent(eventType, PushPreferences.getPreferences(context).getAppKey(),
                message.getMessageId(), message.getReceiptData(), System.currentTimeMillis());
    }

    /** Invalid events are dropped, as the service would refuse them. */
    public static synchronized void sendEvent(Context context, AnalyticsEvent event) {
        if (!event.isValid()) {
            PushLog.w(TAG, "Invalid event dropped: " + event);
            return;
        }
        if (SENT.size() == MAX_EVENTS) {
            SENT.remove(0);
        }
        SENT.add(event);
        PushLog.i(TAG, "Sent event: " + event);
    }

    /** The events sent so far, oldest first. */
    public static synchronized List<AnalyticsEvent> getSentEvents() {
        return new ArrayList<>(SENT);
    }

    public static synchronized void clearSentEvents() {
        SENT.clear();
    }
}
