package com.toast.android.push.fcm;

import android.content.Context;

import com.toast.android.push.PushService;
import com.toast.android.push.PushType;

/** The FCM push service; PushServiceFactory loads it by name. Its token comes from FirebaseMessaging. */
public class FirebasePushService extends PushService {
    /**
     * The context is not used; this service always gets its token from FirebaseMessaging.
     */
    public FirebasePushService(Context context) {
        super(PushType.FCM, new FirebaseMessagingTokenProvider());
    }
}
