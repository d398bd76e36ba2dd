/*
 * Static helpers the push notification code uses to build notifications and act on them. They make
 * random non-negative ids, read the app's name and icon, build the intents and PendingIntents that
 * open the app or a URL, and map resource names and priorities to platform values. Failed lookups
 * fall back to 0, an empty Intent or false rather than null. The class holds no state.
 */
package com.toast.android.push.notification.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.toast.android.push.PushLog;
import com.toast.android.push.message.ToastPushMessage;
import com.toast.android.util.TextUtil;

import java.security.SecureRandom;
import java.util.List;

public final class NotificationUtils {
    private static final String TAG = NotificationUtils.class.getSimpleName();

    private NotificationUtils() {
    }

    /**
     * Masking clears the sign bit, giving a value from 0 to 2147483647; a raw -5, for example,
     * becomes 2147483643. Ids are random, so two calls can repeat.
     */
    public static int createNewId() {
        return new SecureRandom().nextInt() & 0x7fffffff;
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static int getApplicationIcon(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            // A resource id of 0 means no icon is declared, so 0 also serves as the not-found
            // result.
            if (info.icon > 0) {
                return info.icon;
            }
        } catch (Exception e) {
            PushLog.e(TAG, "getDefaultSmallIcon,fail to find icon(icon must be set in <application> of AndroidManifest.xml)!", e);
        }
        return 0;
    }

    /**
     * Above Android 11, the content intent opens the message's click-action URL or the app, with
     * the message attached, and is immutable. On older versions it simply launches the app. A
     * random request code per call gives each notification its own PendingIntent, so
     * FLAG_UPDATE_CURRENT does not overwrite another notification's extras.
     */
    public static PendingIntent getApplicationContentIntent(Context context, ToastPushMessage message) {
        int flags;
        Intent intent;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            intent = buildMessageIntent(context, message);
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            intent = getLaunchIntentForPackage(context);
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return PendingIntent.getActivity(context, createNewId(), intent, flags);
    }

    /**
     * Unlike the button intents, only the message is attached here, without the nested
     * action-details bundle.
     */
    private static Intent buildMessageIntent(Context context, ToastPushMessage message) {
        Intent intent;
        if (!TextUtil.isEmpty(message.getClickAction())) {
            intent = getOpenURLIntent(message.getClickAction());
        } else {
            intent = getLaunchIntentForPackage(context);
        }
        Bundle payloadData = new Bundle();
        payloadData.putParcelable("toast.push.message", message);

        intent.putExtra("toast.push.analytics.data", payloadData);
        return intent;
    }

    /**
     * Returns an empty Intent rather than null on failure, so callers can add flags and extras
     * without a null check.
     */
    public static Intent getLaunchIntentForPackage(Context context) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            PushLog.e(TAG, "Context has no PackageManager.");
            return new Intent();
        }

        Intent launchIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());

        if (launchIntent == null) {
            PushLog.e(TAG, "Failed to get launchIntent for package : " + context.getPackageName());
            return new Intent();
        }
        return launchIntent;
    }

    /**
     * Strips any path and the last extension before asking Resources for the id. With separator
     * "/", "images/ic_push.png" becomes "ic_push", while "icon.9.png" becomes "icon.9". An empty
     * name or an unknown resource yields 0.
     */
    public static int getResourceId(Context context, String resource, String type) {
        if (TextUtils.isEmpty(resource)) {
            return 0;
        }

        String fileSeparator = System.getProperty("file.separator");
        if (!TextUtil.isEmpty(fileSeparator)) {
            int separatorIndex = resource.lastIndexOf(fileSeparator);
            if (separatorIndex != -1) {
                resource = resource.substring(separatorIndex + 1);
            }
        }

        int endIndex = resource.lastIndexOf(".");
        if (endIndex >= 0) {
            resource = resource.substring(0, endIndex);
        }

        return context.getResources().getIdentifier(resource, type, context.getPackageName());
    }

    /**
     * Tries broadcast receivers first. If any resolve for a VIEW intent of the URL, an explicit
     * broadcast goes to each receiver whose class loads, and no activity is started. An activity
     * is started only when no receiver resolves. NEW_TASK is set because the context need not be
     * an Activity.
     */
    public static boolean openURL(final Context context, String url) {
        if (TextUtil.isEmpty(url)) {
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            PushLog.e(TAG, "Context has no PackageManager.");
            return false;
        }

        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent, 0);
        boolean opened = false;
        if (receivers.size() > 0) {
            for (ResolveInfo resolveInfo : receivers) {
                try {
                    // Receivers whose class cannot be loaded in this process are skipped.
                    context.sendBroadcast(intent.setClass(context, Class.forName(resolveInfo.activityInfo.name)).setData(Uri.parse(url)));
                    opened = true;
                } catch (ClassNotFoundException ignore) {
                }
            }
        } else {
            try {
                context.startActivity(intent);
                opened = true;
            } catch (ActivityNotFoundException e) {
                PushLog.e(TAG, "No activity handles the url.");
            }
        }
        // False when no receiver was sent the url and no activity opened it.
        return opened;
    }

    public static Intent getOpenURLIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // CLEAR_TASK together with NEW_TASK starts the viewer in a fresh task, clearing the task
        // it would otherwise join.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    // Maps a notification priority to the matching channel importance
    public static int getNotificationImportance(int priority) {
        switch (priority) {
            case NotificationCompat.PRIORITY_MIN:
                return NotificationManager.IMPORTANCE_MIN;
            case NotificationCompat.PRIORITY_LOW:
                return NotificationManager.IMPORTANCE_LOW;
            case NotificationCompat.PRIORITY_DEFAULT:
                return NotificationManager.IMPORTANCE_DEFAULT;
            case NotificationCompat.PRIORITY_MAX:
                return NotificationManager.IMPORTANCE_MAX;
            // PRIORITY_HIGH and any value not listed above map to IMPORTANCE_HIGH.
            default:
                return NotificationManager.IMPORTANCE_HIGH;
        }
    }

}
