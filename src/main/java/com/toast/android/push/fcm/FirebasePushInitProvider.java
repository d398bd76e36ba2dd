/*
 * A content provider used only for its onCreate hook, which the platform runs at application
 * start. It registers NotificationClickTracker with ActivityLifecycleTracker when the SDK level is
 * above R, and every data method returns null or zero.
 */
package com.toast.android.push.fcm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.toast.android.application.ActivityLifecycleTracker;

/**
 * Registers notification click tracking at application startup on Android versions above R.
 * The provider itself serves no data.
 */
public class FirebasePushInitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Only SDK levels above R get click tracking registered here; on R and below this provider
        // does nothing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            ActivityLifecycleTracker.registerActivityLifecycleCallbacks(new NotificationClickTracker());
        }
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
