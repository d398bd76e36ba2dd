/*
 * Detects activities launched from a push notification by finding an analytics bundle in the
 * launching intent when the activity is created. From that bundle it reads the ToastPushMessage
 * and sends an OPENED analytics event when the message allows it. It then either dispatches a
 * notification action or reports a plain click to PushListenerManager. Only onActivityCreated does
 * any work.
 */
package com.toast.android.push.fcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.toast.android.application.ActivityLifecycleTracker;
import com.toast.android.push.analytics.AnalyticsEvent;
import com.toast.android.push.analytics.ToastPushAnalytics;
import com.toast.android.push.listener.PushAction;
import com.toast.android.push.listener.PushListenerManager;
import com.toast.android.push.message.ToastPushMessage;

public class NotificationClickTracker implements ActivityLifecycleTracker.ActivityLifecycleCallbacks {
    public static final String TAG = NotificationClickTracker.class.getSimpleName();

    @Override
    public void onActivityCreated(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();

            if (extras != null) {
                Bundle bundle = extras.getBundle("toast.push.analytics.data");
                if (bundle != null) {
                    Log.d(TAG, "launched by notification : " + activity);

                    handleLaunchBundle(activity.getApplicationContext(), bundle);

                    // Removing the extra keeps a later read of the same intent from reporting this
                    // launch a second time.
                    intent.removeExtra("toast.push.analytics.data");
                }
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    private void handleLaunchBundle(Context context, Bundle bundle) {
        Parcelable messageParcelable = bundle.getParcelable("toast.push.message");

        // A missing entry also fails the instanceof check, so without a message nothing is tracked
        // or dispatched.
        if (messageParcelable instanceof ToastPushMessage) {
            ToastPushMessage message = (ToastPushMessage) messageParcelable;
            trackOpenedEvent(context, message);
            handleMessageData(context, bundle, message);
        }
    }

    private void trackOpenedEvent(Context context, ToastPushMessage message) {
        if (message.isAnalyticsEnabled()) {
            Log.d(TAG, "analytics message : " + message);
            AnalyticsEvent event = ToastPushAnalytics.getAnalyticsEvent(context, "OPENED", message);
            // Only events that report themselves valid are sent; any others are dropped without
            // notice.
            if (event.isValid()) {
                ToastPushAnalytics.sendEvent(context, event);
            }
        }
    }

    private void handleMessageData(Context context, Bundle bundle, ToastPushMessage message) {
        Bundle actionBundle = bundle.getBundle("toast.push.action.data");
        // If an action bundle is present, the launch goes to onReceiveAction; otherwise it counts
        // as a plain notification click.
        if (actionBundle != null) {
            dispatchAction(context, actionBundle, message);
        } else {
            PushListenerManager.getInstance().onClickNotification(message);
        }
    }

    private void dispatchAction(Context context, Bundle bundle, ToastPushMessage message) {
        // getInt returns 0 when the key is absent, so the cancel below would then target
        // notification id 0.
        int notificationId = bundle.getInt("toast.push.action.notification.id");
        String notificationChannel = bundle.getString("toast.push.action.notification.channel");
        PushAction.ActionType type = PushAction.ActionType.from(bundle.getString("toast.push.action.type"));
        // The notification is cancelled before listeners receive the built action.
        NotificationManagerCompat.from(context).cancel(notificationId);
        PushAction.Builder builder = PushAction.newBuilder(type)
                .setNotificationId(notificationId)
                .setNotificationChannel(notificationChannel)
                .setMessage(message);
        PushListenerManager.getInstance().onReceiveAction(builder.build());
    }
}
