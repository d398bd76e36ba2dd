package com.toast.android.push.fcm;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.toast.android.push.PushLog;
import com.toast.android.push.PushType;
import com.toast.android.push.message.ButtonInfo;
import com.toast.android.push.message.ToastPushMessage;
import com.toast.android.util.TextUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a Toast push message from the data of an FCM message: "messageId" (else the FCM message
 * id), "title", "body", "clickAction", "messageDeliveryReceiptData" (JSON) and "buttons" (JSON array of objects
 * with "buttonType", "name", "link", "hint"). All data entries are kept as the message's extras.
 */
class RemoteMessageWrapper {
    private static final String TAG = RemoteMessageWrapper.class.getSimpleName();

    private final RemoteMessage remoteMessage;

    RemoteMessageWrapper(RemoteMessage remoteMessage) {
        this.remoteMessage = remoteMessage;
    }

    ToastPushMessage toPushMessage(Context context) {
        // The data is copied, so the map given to the message is separate from the RemoteMessage's
        // own map.
        Map<String, String> data = new HashMap<>(remoteMessage.getData());
        // A "messageId" entry is used whenever the key is present, even if blank. Only a missing
        // key falls back to the FCM message id.
        String messageId = data.containsKey("messageId") ? data.get("messageId") : remoteMessage.getMessageId();
        return new ToastPushMessage(messageId, data.get("title"), data.get("body"), data,
                PushType.FCM, data.get("messageDeliveryReceiptData"), data.get("clickAction"), parseButtons(data.get("buttons")));
    }

    /**
     * Never returns null. Parsing stops at the first bad entry and keeps the buttons read before
     * it. If the second of three buttons has an unknown buttonType, only the first is returned.
     */
    private static List<ButtonInfo> parseButtons(String json) {
        List<ButtonInfo> buttons = new ArrayList<>();
        if (TextUtil.isEmpty(json)) {
            return buttons;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject button = array.getJSONObject(i);
                // buttonType is required and must match an enum constant. A missing name becomes
                // "", while link and hint become null.
                buttons.add(new ButtonInfo(ButtonInfo.ButtonType.valueOf(button.getString("buttonType")),
                        button.optString("name"), button.optString("link", null), button.optString("hint", null)));
            }
        } catch (Exception e) {
            PushLog.e(TAG, "Invalid buttons: " + json, e);
        }
        return buttons;
    }
}
