package com.pridalio.android.push.fcm;

import android.content.Context;

import com.pridalio.android.push.PushService;
import com.pridalio.android.push.PushType;

/** The FCM push service; PushServiceFactory loads it by name. Its token comes from FirebaseMessaging. */
public class FirebasePushService extends PushService {
    public FirebasePushService(Context context) {
        super(PushType.FCM, new FirebaseMessagingTokenProvider());
    }
}
