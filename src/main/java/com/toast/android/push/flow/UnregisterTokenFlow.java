/*
 * Asks the push server to drop the token for the instance's push type and posts the result to the
 * callback on the UI thread. Unlike registration, nothing saved locally is changed here, whatever
 * the reply says.
 */
package com.toast.android.push.flow;

import android.content.Context;

import androidx.annotation.NonNull;

import com.toast.android.push.PushResult;
import com.toast.android.push.ToastPushInstance;
import com.toast.android.push.UnregisterTokenCallback;
import com.toast.android.push.server.ToastPushServer;
import com.toast.android.util.UiThreadHelper;

import org.json.JSONException;

/** Removes the device token from the push server; the callback gets the user id it had. */
public class UnregisterTokenFlow extends PushFlow {
  private final UnregisterTokenCallback callback;

  public UnregisterTokenFlow(@NonNull Context context, @NonNull ToastPushInstance instance,
      @NonNull UnregisterTokenCallback callback) {
    super(context, instance);
    this.callback = callback;
  }

  @Override
  void run(String token) throws JSONException {
    ToastPushServer.Reply reply = ToastPushServer.unregister(context, configuration.getAppKey(),
        instance.getPushType(), token);
    // The reply's user id is passed whatever the result code is.
    deliver(toResult(reply), reply.userId);
  }

  @Override
  void fail(PushResult result) {
    // The fail path has no server reply, so the callback gets a null user id.
    deliver(result, null);
  }

  private void deliver(final PushResult result, final String userId) {
    UiThreadHelper.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        callback.onUnregister(result, userId);
      }
    });
  }
}
