// Stand-in for the hybrid web framework's Logger: messages to the Android log.
package m.client.android.library.core.utils;

import android.util.Log;

public class Logger {
	private static final String TAG = "Logger";

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
