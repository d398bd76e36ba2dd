package com.toast.android.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.toast.android.push.listener.PushListenerManager;
import com.toast.android.push.message.ToastPushMessage;

import java.util.List;

/** Hands a received push message to the app. */
public final class ToastPushMessageHandler {
  private static final String TAG = "ToastPushMessageHandler";

  /** Action of the app's {@link ToastPushMessageReceiver} in the manifest. */
  private static final String ACTION_MESSAGE_EVENT = "com.toast.android.push.MESSAGE_EVENT";

  private ToastPushMessageHandler() {}

  /**
   * Gives the message to the RECEIVE_MESSAGE listener and sends it, with the sender id, to each
   * receiver of {@link #ACTION_MESSAGE_EVENT} that the app declares.
   */
  public static void post(@NonNull Context context, @NonNull ToastPushMessage message, @Nullable String senderId) {
    // Listeners are notified first, whether or not the app declares any receiver.
    PushListenerManager.getInstance().onReceiveMessage(message);

    // setPackage restricts resolution to receivers in the app's own package.
    Intent intent = new Intent(ACTION_MESSAGE_EVENT).setPackage(context.getPackageName());
    intent.putExtra("com.toast.android.push.message", message);
    intent.putExtra("com.toast.android.push.sender", senderId);
    List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
    // Only a warning; the listeners above have already received the message.
    if (receivers.isEmpty()) {
      PushLog.w(TAG, "No receiver of " + ACTION_MESSAGE_EVENT + " in the manifest.");
    }
    for (ResolveInfo info : receivers) {
      ActivityInfo receiver = info.activityInfo;
      // Each receiver gets its own copy with an explicit component, because newer Android versions
      // do not deliver implicit broadcasts to manifest-declared receivers.
      context.sendBroadcast(new Intent(intent).setClassName(receiver.packageName, receiver.name));
    }
  }
}
