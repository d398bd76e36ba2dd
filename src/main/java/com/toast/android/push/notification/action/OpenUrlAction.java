package com.toast.android.push.notification.action;

import android.content.Context;

import com.toast.android.push.PushLog;
import com.toast.android.push.notification.util.NotificationUtils;

/**
 * Opens the button's link after the common cleanup in ActionHandler.
 */
public class OpenUrlAction extends ActionHandler {
    private static final String TAG = OpenUrlAction.class.getSimpleName();


    @Override
    public void handle(Context context, NotificationActionIntent intent) {
        super.handle(context, intent);

        String link = intent.getParameter(NotificationActionIntent.IntentParameter.OPEN_URL_LINK);
        // openURL returns false for an empty link, a missing PackageManager or nothing to open it.
        if (!NotificationUtils.openURL(context, link)) {
            PushLog.e(TAG, "Failed to open url: " + link);
        }
    }
}
