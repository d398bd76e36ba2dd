/*
 * Sends one user tag request for the instance's user id and posts the result and the reply's tag
 * set to the callback on the UI thread. execute is overridden to queue runSafely on the shared
 * EXECUTOR with a null token, and run never reads the token. Both run and fail end in deliver.
 */
package com.toast.android.push.flow;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.toast.android.push.PushResult;
import com.toast.android.push.ToastPushInstance;
import com.toast.android.push.server.ToastPushServer;
import com.toast.android.push.tag.UserTagCallback;
import com.toast.android.util.UiThreadHelper;

import java.util.Set;

/**
 * Runs a user tag call (GET, SET, ADD, REMOVE, REMOVE_ALL) for the instance's user id; the
 * callback gets the user's tags after it. No device token is needed.
 */
public class UserTagFlow extends PushFlow {
  private final String action;
  private final Set<String> tags;
  private final UserTagCallback callback;

  public UserTagFlow(@NonNull Context context, @NonNull ToastPushInstance instance,
      @NonNull String action, @Nullable Set<String> tags, @NonNull UserTagCallback callback) {
    super(context, instance);
    this.action = action;
    // Null is allowed and is passed to the server call as it is.
    this.tags = tags;
    this.callback = callback;
  }

  @Override
  public void execute() {
    EXECUTOR.execute(new Runnable() {
      @Override
      public void run() {
        runSafely(null);
      }
    });
  }

  @Override
  void run(String token) {
    ToastPushServer.Reply reply = ToastPushServer.userTag(context, configuration.getAppKey(),
        instance.getUserId(), action, tags);
    // The callback gets the tag set carried by the reply, not the tags that were sent.
    deliver(toResult(reply), reply.tags);
  }

  @Override
  void fail(PushResult result) {
    // The fail path has no reply, so the callback gets null tags.
    deliver(result, null);
  }

  private void deliver(final PushResult result, final Set<String> tags) {
    UiThreadHelper.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        callback.onResult(result, tags);
      }
    });
  }
}
