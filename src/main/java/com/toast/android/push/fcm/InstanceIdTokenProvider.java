/*
 * Supplies an FCM token through the FirebaseInstanceId API. requestToken asks for the instance id
 * result, and the completion listener runs on the given executor and reports the token, or the
 * task's exception, as a TokenResult.
 */
package com.toast.android.push.fcm;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.concurrent.Executor;

class InstanceIdTokenProvider implements TokenProvider {
    private final FirebaseInstanceId instanceId;

    InstanceIdTokenProvider(final FirebaseInstanceId instanceId) {
        this.instanceId = instanceId;
    }

    InstanceIdTokenProvider() {
        this(FirebaseInstanceId.getInstance());
    }

    @Override
    public void requestToken(final Executor executor, final TokenCallback callback) {
        instanceId.getInstanceId().addOnCompleteListener(executor, new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                String token = null;
                if (task.isSuccessful()) {
                    InstanceIdResult result = task.getResult();
                    // A successful task can still yield a null result; the token then stays null
                    // rather than causing an exception.
                    if (result != null) {
                        token = result.getToken();
                    }
                }
                callback.onResult(new TokenResult(token, task.getException()));
            }
        });
    }
}
