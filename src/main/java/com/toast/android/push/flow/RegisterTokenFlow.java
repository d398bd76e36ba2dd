/*
 * Registers one push token with the push server and reports the outcome to the caller's callback
 * on the UI thread. run sends the app key, push type, token, user id, country, language and
 * optional agreement, and fail reports an error result; both end in deliver, which posts the
 * callback. Only a SUCCESS reply saves the token, and the agreement if given, under the push type,
 * and this happens before the callback is posted.
 */
package com.toast.android.push.flow;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.toast.android.push.PushResult;
import com.toast.android.push.RegisterTokenCallback;
import com.toast.android.push.ToastPushAgreement;
import com.toast.android.push.ToastPushInstance;
import com.toast.android.push.TokenInfo;
import com.toast.android.push.server.ToastPushServer;
import com.toast.android.util.UiThreadHelper;

import org.json.JSONException;

/**
 * Registers the device token for the instance's user id; on success the token, and the agreement
 * when one is given, are saved for the push type.
 */
public class RegisterTokenFlow extends PushFlow {
  private final ToastPushAgreement agreement;
  private final RegisterTokenCallback callback;

  public RegisterTokenFlow(@NonNull Context context, @NonNull ToastPushInstance instance,
      @Nullable ToastPushAgreement agreement, @NonNull RegisterTokenCallback callback) {
    super(context, instance);
    this.agreement = agreement;
    this.callback = callback;
  }

  @Override
  void run(String token) throws JSONException {
    String pushType = instance.getPushType();
    ToastPushServer.Reply reply = ToastPushServer.register(context, configuration.getAppKey(),
        pushType, token, instance.getUserId(), configuration.getCountry(),
        configuration.getLanguage(), agreement);
    // Stays null unless the reply code is SUCCESS, so the callback gets a TokenInfo only for a
    // completed registration.
    TokenInfo tokenInfo = null;
    if (reply.code == PushResult.SUCCESS) {
      preferences.putToken(context, pushType, token);
      // A null agreement leaves any agreement saved earlier for this push type as it was.
      if (agreement != null) {
        preferences.putAgreement(context, pushType, agreement);
      }
      // Pairs the sent token with the user id from the server reply.
      tokenInfo = new TokenInfo(token, reply.userId);
    }
    deliver(toResult(reply), tokenInfo);
  }

  @Override
  void fail(PushResult result) {
    deliver(result, null);
  }

  private void deliver(final PushResult result, final TokenInfo tokenInfo) {
    UiThreadHelper.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        callback.onRegister(result, tokenInfo);
      }
    });
  }
}
