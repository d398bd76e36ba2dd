// Stand-in for Firebase Cloud Messaging: a device token made once per install (SharedPreferences
// "com.google.firebase.messaging", key "token"), and upstream sends handed to Play services as a broadcast.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized Task<String> getToken() {
        try {
            SharedPreferences prefs = prefs();
            String token = prefs.getString("token", null);
            if (token == null) {
                token = (UUID.randomUUID() + ":" + UUID.randomUUID()).replace("-", "");
                prefs.edit().putString("token", token).apply();
            }
            return Tasks.forResult(token);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public synchronized Task<Void> deleteToken() {
        try {
            prefs().edit().remove("token").apply();
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** Broadcasts com.google.android.gcm.intent.SEND to com.google.android.gms with the message's keys as extras. */
    public void send(RemoteMessage message) {
        Log.i("FirebaseMessaging", "send " + message.bundle);
        app().sendBroadcast(new Intent("com.google.android.gcm.intent.SEND").setPackage("com.google.android.gms").putExtras(message.bundle));
    }

    private static SharedPreferences prefs() {
        return app().getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
    }

    private static Context app() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
