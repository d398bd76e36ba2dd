// Stand-in for Firebase Instance ID: the device token of FirebaseMessaging.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

public class FirebaseInstanceId {
    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId();
    }

    public Task<InstanceIdResult> getInstanceId() {
        return FirebaseMessaging.getInstance().getToken().continueWith(task -> new InstanceIdResult(task.getResult()));
    }

    /** Forgets the token; the next request makes a new one. */
    public void deleteInstanceId() throws IOException {
        Task<Void> task = FirebaseMessaging.getInstance().deleteToken();
        if (!task.isSuccessful()) throw new IOException(task.getException());
    }
}
