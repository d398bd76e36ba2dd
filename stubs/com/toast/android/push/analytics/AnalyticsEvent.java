// Stand-in for the Toast push analytics service's event: what one report about a message holds.
package com.toast.android.push.analytics;

import com.toast.android.util.TextUtil;

/** One analytics report (e.g. "OPENED") about a push message. */
public class AnalyticsEvent {
    private final String eventType;
    private final String appKey;
    private final String messageId;
    private final String receiptData;
    private final long time;

    AnalyticsEvent(String eventType, String appKey, String messageId, String receiptData, long time) {
        this.eventType = eventType;
        this.appKey = appKey;
        this.messageId = messageId;
        this.receiptData = receiptData;
        this.time = time;
    }

    /** An event can be sent only for a message with receipt data, under an app key. */
    public boolean isValid() {
        return !TextUtil.isEmpty(eventType) && !TextUtil.isEmpty(appKey) && !TextUtil.isEmpty(receiptData);
    }

    public String getEventType() {
        return eventType;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getReceiptData() {
        return receiptData;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return eventType + " " + messageId + " " + receiptData;
    }
}
