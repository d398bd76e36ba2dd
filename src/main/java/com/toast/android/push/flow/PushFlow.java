package com.toast.android.push.flow;

import android.content.Context;

import com.toast.android.push.PushLog;
import com.toast.android.push.PushResult;
import com.toast.android.push.ToastPushConfiguration;
import com.toast.android.push.ToastPushInstance;
import com.toast.android.push.fcm.TokenCallback;
import com.toast.android.push.fcm.TokenResult;
import com.toast.android.push.internal.PushPreferences;
import com.toast.android.push.server.ToastPushServer;
import com.toast.android.util.TextUtil;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Common part of the flows: gets the device token and talks to the push server off the main
 * thread; each flow hands its result to its callback on the UI thread.
 */
abstract class PushFlow {
  private static final String TAG = "PushFlow";
  /**
   * Shared by all flows. Token callbacks, and the server calls they start, run one at a time in
   * submission order.
   */
  static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

  final Context context;
  final ToastPushInstance instance;
  final ToastPushConfiguration configuration;
  final PushPreferences preferences;

  PushFlow(Context context, ToastPushInstance instance) {
    // The application context is kept so that a flow does not hold an activity. The given context
    // is used only if there is no application context.
    Context appContext = context.getApplicationContext();
    this.context = appContext != null ? appContext : context;
    this.instance = instance;
    configuration = instance.getConfiguration();
    preferences = PushPreferences.getPreferences(this.context);
  }

  public void execute() {
    instance.getService().requestToken(EXECUTOR, new TokenCallback() {
      @Override
      public void onResult(TokenResult result) {
        // An empty token counts as a failure, like a null one. The exception passed on may be
        // null.
        if (TextUtil.isEmpty(result.getToken())) {
          PushLog.e(TAG, "Failed to get the device token.", result.getException());
          fail(new PushResult(PushResult.DEVICE_TOKEN_FAILED, "Failed to get the device token.",
              result.getException()));
        } else {
          runSafely(result.getToken());
        }
      }
    });
  }

  /**
   * Any exception from run becomes a SERVER_ERROR result passed to fail. An exception thrown by
   * fail itself is not caught here.
   */
  final void runSafely(String token) {
    try {
      run(token);
    } catch (Exception e) {
      PushLog.e(TAG, "Push server call failed.", e);
      fail(new PushResult(PushResult.SERVER_ERROR, "Push server call failed.", e));
    }
  }

  /** Talks to the push server with the device token and delivers the result. */
  abstract void run(String token) throws Exception;

  /** Delivers a failure that happened before or during the server call. */
  abstract void fail(PushResult result);

  /**
   * The reply's code and message are copied as they are, with no exception attached.
   */
  static PushResult toResult(ToastPushServer.Reply reply) {
    return new PushResult(reply.code, reply.message, null);
  }
}
