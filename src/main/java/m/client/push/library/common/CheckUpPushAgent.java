/*
 * Ensures a helper package is on the device. It scans installed apps that lack the system flag for
 * a given package name. If the package is absent, it copies an APK bundled in the app's assets
 * into the app's private files directory and hands that file to the system package installer. The
 * Context stored at construction serves every package, asset, file and activity call.
 */
package m.client.push.library.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CheckUpPushAgent {
	/**
	 * Supplies the package manager, assets, private file storage and the activity launcher, so it
	 * must be non-null before any method runs.
	 */
	private Context			mContext	= null;

	public CheckUpPushAgent(Context context) {
		this.mContext = context;
	}

	public void installPushAgentIfNecessary(String packageName, String agentApkName) {
		if (!isInstalledPushAgent(packageName)) {
			installPushAgent(agentApkName);
		}
	}

	public boolean isInstalledPushAgent(String packageName) {
		boolean isInstalled = false;
		List<ApplicationInfo> appList = mContext.getPackageManager().getInstalledApplications(
				PackageManager.GET_UNINSTALLED_PACKAGES);
		for (ApplicationInfo appInfo : appList) {
			// FLAG_SYSTEM has the bit value 1, so this keeps only apps without the system flag; a
			// system app with the matching name counts as not installed.
			if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1) {
				if (appInfo.packageName.equals(packageName)) {
					isInstalled = true;
					break;
				}
			}
		}

		// False when the list is empty or no non-system entry matches; a null packageName never
		// matches, because equals(null) is false.
		return isInstalled;
	}

	public void installPushAgent(String agentApkName) {
		try { 
			InputStream is = mContext.getAssets().open(agentApkName);
			BufferedInputStream bis = new BufferedInputStream(is);
			DataInputStream dis = new DataInputStream(bis);
			
			// world-readable so that the package installer can read the copied APK
			FileOutputStream fout = mContext.openFileOutput(agentApkName, Context.MODE_WORLD_READABLE);
			BufferedOutputStream bout = new BufferedOutputStream(fout);

			// Copies in chunks of up to 8192 bytes and writes only the size bytes read, so the
			// last partial chunk is not padded with stale data.
			byte[] data = new byte[8192];
		    int size = 0;
		    while ((size = dis.read(data)) != -1)
		    {
		    	bout.write(data, 0, size);
		    }
		    // Closing flushes the buffered bytes into the file, which must be complete before the
		    // installer is started below.
		    bout.close();

			dis.close();
			bis.close();
			is.close();

		} catch (IOException e) {
			// Any failure, such as a missing asset, logs and returns before the installer is
			// launched, so nothing is shown.
			PushLog.d("", "Not Exist.");
			return;
		} catch (IllegalArgumentException e) {
			PushLog.d("", "Not Exist.");
			return;
		} catch (Exception e) {
			PushLog.d("", "Not Exist.");
			return;
		}

		// Rebuilds the path from getFilesDir because openFileOutput wrote the file under that
		// directory with the same name.
		Uri apk_path = Uri.fromFile(new File(mContext.getFilesDir(), agentApkName));

		Intent install_activity = new Intent(Intent.ACTION_VIEW);
		install_activity.setDataAndType(apk_path,
				"application/vnd.android.package-archive");

		// Returns without waiting for the install result, so an immediate isInstalledPushAgent
		// check may still be false.
		mContext.startActivity(install_activity);
	}

}
