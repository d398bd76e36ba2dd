/*
 * After PushFlow has the device token, queries the push server with the app key, push type, token
 * and the instance's user id. It delivers a PushResult and, on success, a TokenInfo to the
 * callback on the UI thread. run executes on PushFlow's background executor, and runSafely turns
 * its exceptions, such as JSONException, into SERVER_ERROR.
 */
package com.toast.android.push.flow;

import android.content.Context;

import androidx.annotation.NonNull;

import com.toast.android.push.PushResult;
import com.toast.android.push.QueryTokenInfoCallback;
import com.toast.android.push.ToastPushInstance;
import com.toast.android.push.TokenInfo;
import com.toast.android.push.server.ToastPushServer;
import com.toast.android.util.UiThreadHelper;

import org.json.JSONException;

/** Asks the push server whether the device token is registered for the instance's user id. */
public class QueryTokenInfoFlow extends PushFlow {
  private final QueryTokenInfoCallback callback;

  public QueryTokenInfoFlow(@NonNull Context context, @NonNull ToastPushInstance instance,
      @NonNull QueryTokenInfoCallback callback) {
    super(context, instance);
    this.callback = callback;
  }

  @Override
  void run(String token) throws JSONException {
    ToastPushServer.Reply reply = ToastPushServer.query(context, configuration.getAppKey(),
        instance.getPushType(), token, instance.getUserId());
    boolean ok = reply.code == PushResult.SUCCESS;
    // A TokenInfo is created only for code SUCCESS. It pairs the local device token with the user
    // id from the reply. Any other code delivers the reply's code and message with a null
    // TokenInfo.
    deliver(toResult(reply), ok ? new TokenInfo(token, reply.userId) : null);
  }

  @Override
  void fail(PushResult result) {
    // Covers failures before the query, for example no device token gives DEVICE_TOKEN_FAILED, and
    // exceptions from run. In both cases the TokenInfo is null.
    deliver(result, null);
  }

  private void deliver(final PushResult result, final TokenInfo tokenInfo) {
    // Switches from the background executor to the UI thread, where QueryTokenInfoCallback expects
    // to be called.
    UiThreadHelper.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        callback.onQuery(result, tokenInfo);
      }
    });
  }
}
