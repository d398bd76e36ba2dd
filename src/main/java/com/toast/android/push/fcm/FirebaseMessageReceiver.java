/*
 * Bridges Firebase Cloud Messaging callbacks into the push SDK. Each incoming message is wrapped
 * as a ToastPushMessage and posted to ToastPushMessageHandler along with its sender. Each
 * refreshed token is registered again through RegisterTokenFlow. Token refresh depends on the app
 * key and service zone saved in PushPreferences by an earlier initialization. When no
 * ToastPushInstance exists for that app key, one is rebuilt from the saved zone, country and
 * language, so registration can run without the app initializing the SDK in this process.
 */
package com.toast.android.push.fcm;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.toast.android.ServiceZone;
import com.toast.android.ToastSdk;
import com.toast.android.logger.LogLevel;
import com.toast.android.push.PushLog;
import com.toast.android.push.PushResult;
import com.toast.android.push.RegisterTokenCallback;
import com.toast.android.push.ToastPushConfiguration;
import com.toast.android.push.ToastPushInstance;
import com.toast.android.push.ToastPushMessageHandler;
import com.toast.android.push.TokenInfo;
import com.toast.android.push.audit.PushAuditLogger;
import com.toast.android.push.flow.RegisterTokenFlow;
import com.toast.android.push.internal.PushPreferences;
import com.toast.android.push.message.ToastPushMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 * This class receives Firebase Cloud Messaging messages.
 * When Firebase Cloud Messaging registers a new token, it receives a new token issued by Firebase Cloud Messaging.
 * It also receives push messages from Firebase Cloud Messaging and passes them to ToastPushMessageHandler.
 * </pre>
 */
public class FirebaseMessageReceiver extends FirebaseMessagingService {
    private static final String TAG = FirebaseMessageReceiver.class.getSimpleName();

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        final ToastPushMessage message = new RemoteMessageWrapper(remoteMessage).toPushMessage(this);
        ToastPushMessageHandler.post(this, message, remoteMessage.getFrom());
    }

    @Override
    public void onNewToken(final String newToken) {
        final PushPreferences prefs = PushPreferences.getPreferences(this);
        final String appKey = prefs.getAppKey();
        final ServiceZone serviceZone = prefs.getServiceZone();

        // A missing app key or zone leaves nothing to register against, so the new token is only
        // logged and is not sent.
        if (TextUtils.isEmpty(appKey) || serviceZone == null) {
            PushLog.i(TAG, "It's the first time that you get a token. Or "
                    + "You must initialize the ToastPush by calling ToastPush.initialize(...).");
            return;
        }

        ToastPushInstance pushInstance = ToastPushInstance.getInstance(appKey);
        // No live instance exists for this app key, so the configuration is rebuilt from the saved
        // preferences and the user id is taken from ToastSdk.
        if (pushInstance == null) {
            String country = prefs.getCountry();
            String language = prefs.getLanguage();
            ToastPushConfiguration config = new ToastPushConfiguration.Builder(this, appKey)
                    .setServiceZone(serviceZone)
                    .setCountry(country)
                    .setLanguage(language)
                    .build();
            pushInstance = ToastPushInstance.newInstance("FCM", config);
            pushInstance.setUserId(ToastSdk.getUserId());
        }

        // The stored token is read before the flow runs, so the audit record keeps the replaced
        // token under the oldToken extra.
        final String oldToken = prefs.getToken(FirebaseMessageReceiver.this, "FCM");
        new RegisterTokenFlow(this, pushInstance, null, new RegisterTokenCallback() {
            @Override
            public void onRegister(PushResult result, TokenInfo tokenInfo) {
                Map<String, String> extras = new HashMap<>();
                extras.put("oldToken", oldToken);
                // The outcome is logged on both success and failure. When tokenInfo is null, the
                // user id and token are logged as null.
                PushAuditLogger.log(FirebaseMessageReceiver.this, LogLevel.INFO, "REGISTER", "Update FCM token : " + result.getMessage(), "FCM", tokenInfo != null ? tokenInfo.getUserId() : null, tokenInfo != null ? tokenInfo.getToken() : null, extras, result.getCause());
            }
        }).execute();
    }
}
