/*
 * A value with final fields for one received push message, which can travel in a Parcel, as it
 * does inside notification action intents. The constructor swaps null extras and buttons for empty
 * collections, so the getters and writeToParcel never see null there. Parceling writes the plain
 * fields as strings, copies the extras into a Bundle and writes the buttons as a typed list, and
 * CREATOR reads them back in the same order.
 */
package com.toast.android.push.message;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A received push message: title, body, the sender's data as extras, and the Toast push fields. */
public class ToastPushMessage implements Parcelable {
    private final String messageId;
    private final String title;
    private final String body;
    private final Map<String, String> extras;
    private final String pushType;
    private final String receiptData;
    private final String clickAction;
    private final List<ButtonInfo> buttons;

    public ToastPushMessage(String messageId, String title, String body, Map<String, String> extras,
                            String pushType, String receiptData, String clickAction, List<ButtonInfo> buttons) {
        this.messageId = messageId;
        this.title = title;
        this.body = body;
        // The given map is kept by reference, so later changes by the caller show through
        // getExtras.
        this.extras = extras != null ? extras : new HashMap<String, String>();
        this.pushType = pushType;
        this.receiptData = receiptData;
        this.clickAction = clickAction;
        // The list is kept by reference as well; an empty list means the notification gets no
        // buttons.
        this.buttons = buttons != null ? buttons : new ArrayList<ButtonInfo>();
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public String getPushType() {
        return pushType;
    }

    /** JSON of the receipt confirmation (sentDateTime, pushType), or null. */
    public String getReceiptData() {
        return receiptData;
    }

    public String getClickAction() {
        return clickAction;
    }

    public List<ButtonInfo> getButtons() {
        return buttons;
    }

    /** Messages that carry receipt data are tracked by the analytics. */
    public boolean isAnalyticsEnabled() {
        // Depends only on whether receipt data is present, not on what it holds.
        return receiptData != null;
    }

    @Override
    public String toString() {
        // Push type, receipt data, click action and buttons are not included in this text.
        return "ToastPushMessage{id=" + messageId + ", title=" + title + ", body=" + body + ", extras=" + extras + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageId);
        dest.writeString(title);
        dest.writeString(body);
        // The extras are copied into a Bundle so the whole map can be written as one value, with
        // each value stored as a string.
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> e : extras.entrySet()) {
            bundle.putString(e.getKey(), e.getValue());
        }
        dest.writeBundle(bundle);
        dest.writeString(pushType);
        dest.writeString(receiptData);
        dest.writeString(clickAction);
        dest.writeTypedList(buttons);
    }

    public static final Creator<ToastPushMessage> CREATOR = new Creator<ToastPushMessage>() {
        @Override
        public ToastPushMessage createFromParcel(Parcel in) {
            String id = in.readString();
            String title = in.readString();
            String body = in.readString();
            // The class loader lets the Bundle unparcel its contents; readBundle gives null only
            // for a null bundle, and writeToParcel always writes one.
            Bundle bundle = in.readBundle(ToastPushMessage.class.getClassLoader());
            Map<String, String> extras = new HashMap<>();
            for (String key : bundle.keySet()) {
                extras.put(key, bundle.getString(key));
            }
            // The remaining arguments are read left to right in the written order: push type,
            // receipt data, click action, then the button list.
            return new ToastPushMessage(id, title, body, extras, in.readString(), in.readString(),
                    in.readString(), in.createTypedArrayList(ButtonInfo.CREATOR));
        }

        @Override
        public ToastPushMessage[] newArray(int size) {
            return new ToastPushMessage[size];
        }
    };
}
