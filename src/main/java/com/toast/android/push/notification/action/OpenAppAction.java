/*
 * Handles the open-app button. After the base handler cancels the notification and reports the
 * action, it starts the app's launch activity. A missing PackageManager or launch intent is logged
 * and nothing is started, but the notification is already gone by then.
 */
package com.toast.android.push.notification.action;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.toast.android.push.PushLog;

public class OpenAppAction extends ActionHandler {
    private static final String TAG = OpenAppAction.class.getSimpleName();


    @Override
    public void handle(Context context, NotificationActionIntent intent) {
        super.handle(context, intent);

        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            PushLog.w(TAG, "Context has no PackageManager.");
            return;
        }

        Intent launchIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());

        if (launchIntent == null) {
            PushLog.e(TAG, "Failed to get launchIntent for package : " + context.getPackageName());
            return;
        }
        context.startActivity(launchIntent);
    }
}
