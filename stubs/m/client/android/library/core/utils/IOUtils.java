// Stand-in for the hybrid web framework's IOUtils: page file paths to device paths and back.
package m.client.android.library.core.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class IOUtils {
	/** A file:// URL or absolute path as a path; a relative path under the app's files folder; empty stays empty. */
	public static String getRealPath(Context context, String path) {
		if (path == null || path.isEmpty()) return "";
		if (path.startsWith("file://")) return Uri.parse(path).getPath();
		return path.startsWith("/") ? path : new File(context.getFilesDir(), path).getPath();
	}

	/** The file:// URL of a path, as pages use it. */
	public static String getSchemeFromFullpath(String path) {
		return Uri.fromFile(new File(path)).toString();
	}
}
