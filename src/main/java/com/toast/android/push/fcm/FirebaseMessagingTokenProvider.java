/*
 * Supplies an FCM registration token through FirebaseMessaging. requestToken calls getToken
 * reflectively, attaches a completion listener on the given executor, and reports the token or
 * error to the callback as a TokenResult. The no-argument constructor uses the default
 * FirebaseMessaging instance.
 */
package com.toast.android.push.fcm;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.toast.android.util.Reflect;

import java.util.concurrent.Executor;

class FirebaseMessagingTokenProvider implements TokenProvider {
    private final FirebaseMessaging firebaseMessaging;

    FirebaseMessagingTokenProvider(final FirebaseMessaging firebaseMessaging) {
        this.firebaseMessaging = firebaseMessaging;
    }

    FirebaseMessagingTokenProvider() {
        this(FirebaseMessaging.getInstance());
    }

    @Override
    public void requestToken(final Executor executor, final TokenCallback callback) {
        try {
            // FirebaseMessaging#getToken is called reflectively since it may be missing in older versions.
            Object getToken = Reflect.invoke(FirebaseMessaging.class, firebaseMessaging, "getToken");

            // The listener is also attached reflectively, with the executor passed in, so
            // onComplete runs on that executor.
            Reflect.invoke(getToken, Reflect.getMethod(Task.class, "addOnCompleteListener", Executor.class, OnCompleteListener.class), executor, new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    String token = null;
                    if (task.isSuccessful()) {
                        token = task.getResult();
                    }

                    // On failure the token stays null and the task's exception is passed along
                    // instead.
                    callback.onResult(new TokenResult(token, task.getException()));
                }
            });
        } catch (final Exception e) {
            // A reflection failure is still delivered through the same executor, as a result with
            // a null token, so callers handle it exactly like a failed task.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(new TokenResult(null, e));
                }
            });
        }
    }
}
