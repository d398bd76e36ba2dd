// Stand-in for the Toast push audit log service: entries are kept in memory (last 100) and written to logcat.
package com.toast.android.push.audit;

import android.content.Context;
import android.util.Log;

import com.toast.android.logger.LogLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Records the SDK's audit entries (token updates and their failures). */
public final class PushAuditLogger {
    private static final String TAG = "PushAuditLogger";
    private static final int MAX_ENTRIES = 100;
    private static final List<String> ENTRIES = new ArrayList<>();

    private PushAuditLogger() {
    }

    public static void traceError(Context context, String category, String message, Map<String, String> extras, Throwable cause) {
        log(context, LogLevel.ERROR, category, message, null, null, null, extras, cause);
    }

    public static synchronized void log(Context context, LogLevel level, String category, String message, String pushType,
                                        String userId, String token, Map<String, String> extras, Throwable cause) {
        String entry = level + " " + category + ": " + message + " pushType=" + pushType + " userId=" + userId
                + " token=" + token + " extras=" + extras + (cause != null ? " cause=" + cause : "");
        if (ENTRIES.size() == MAX_ENTRIES) {
            ENTRIES.remove(0);
        }
        ENTRIES.add(entry);
        Log.println(level == LogLevel.ERROR ? Log.ERROR : Log.INFO, TAG, entry);
    }

    /** The entries logged so far, oldest first. */
    public static synchronized List<String> getEntries() {
        return new ArrayList<>(ENTRIES);
    }
}
