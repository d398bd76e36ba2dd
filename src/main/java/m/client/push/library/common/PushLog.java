package m.client.push.library.common;

import android.util.Log;

import m.client.push.library.BuildConfig;

/**
 * Push library log. Messages below setLevel are dropped; NONE drops everything. Logcat output only
 * in a debug build, the log file (PushFileLog) whenever useFileLog is on.
 */
public class PushLog {
	public static final int		VERBOSE		= Log.VERBOSE;
	public static final int		DEBUG		= Log.DEBUG;
	public static final int		INFO		= Log.INFO;
	public static final int		WARN		= Log.WARN;
	public static final int		ERROR		= Log.ERROR;
	public static final int		NONE		= Log.ASSERT;

	/**
	 * Public and writable at run time. The DEBUG default lets every method of this class through.
	 */
	public static int			setLevel	= DEBUG;
	public static boolean		useFileLog	= false;

	public static void d(String tag, String message) {
		print(DEBUG, tag, message);
	}

	public static void i(String tag, String message) {
		print(INFO, tag, message);
	}

	public static void w(String tag, String message) {
		print(WARN, tag, message);
	}

	public static void e(String tag, String message) {
		print(ERROR, tag, message);
	}

	private static void print(int level, String tag, String message) {
		// Order follows android.util.Log: DEBUG 3 < INFO 4 < WARN 5 < ERROR 6. With setLevel WARN,
		// d and i are dropped.
		if (setLevel > level)
			return;

		if (BuildConfig.DEBUG) {
			Log.println(level, tag, String.valueOf(message));
		}

		if (useFileLog) {
			// Writes nothing until PushFileLog.init has run.
			PushFileLog.write("%s \t %s", tag, message);
		}
	}
}
