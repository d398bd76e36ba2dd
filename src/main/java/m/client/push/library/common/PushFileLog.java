package m.client.push.library.common;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends log lines to push_log.txt in the app's files directory. Nothing is written until init
 * has been given a context.
 */
public class PushFileLog {
	public static final String	FILE_NAME	= "push_log.txt";
	private static File			sFile		= null;

	public static void init(Context context) {
		// Always uses the application context's files directory, whichever context is passed.
		sFile = new File(context.getApplicationContext().getFilesDir(), FILE_NAME);
	}

	public static synchronized void write(String format, Object... args) {
		if (sFile == null)
			return;

		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
		// Synchronized, so lines from different threads do not interleave. The file is opened in
		// append mode per line, and IOExceptions are swallowed.
		try (FileWriter writer = new FileWriter(sFile, true)) {
			writer.write(time + " " + String.format(format, args) + "\n");
		} catch (IOException e) {
		}
	}
}
