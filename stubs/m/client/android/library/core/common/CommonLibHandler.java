// Stand-in for the hybrid web framework's CommonLibHandler: app start, app globals and the server list from assets/host.properties.
package m.client.android.library.core.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import m.client.android.library.core.utils.PLog;

public class CommonLibHandler {
	private static final CommonLibHandler instance = new CommonLibHandler();
	private final Properties settings = new Properties();
	private Context context;

	public String g_strAppVersion, g_strAppName, g_strAppID, g_strDeviceOsVersion, g_strNetworkDataType;
	public String g_strAppSystemName = "Android";

	public static CommonLibHandler getInstance() {
		return instance;
	}

	public Context getApplicationContext() {
		return context;
	}

	/** Reads the host settings and fills the app globals, once. */
	public synchronized void init(Context ctx) {
		if (context != null) return;
		context = ctx.getApplicationContext();
		try (InputStream in = context.getAssets().open("host.properties")) {
			settings.load(in);
		} catch (Exception e) {
			PLog.printTrace(e);
		}
		g_strAppID = context.getPackageName();
		g_strAppName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
		try {
			g_strAppVersion = context.getPackageManager().getPackageInfo(g_strAppID, 0).versionName;
		} catch (Exception e) {
			PLog.printTrace(e);
		}
		g_strDeviceOsVersion = Build.VERSION.RELEASE;
		g_strNetworkDataType = settings.getProperty("network.data.type");
	}

	public String getSetting(String key) {
		return settings.getProperty(key);
	}

	/** Opens the app's web screen (setting main.activity). */
	public void processAppInit(Activity activity) {
		init(activity);
		activity.startActivity(new Intent().setClassName(activity, getSetting("main.activity")));
	}

	/** Fields of server.NAME.* (the default server for an empty name), keys without the prefix. */
	public HashMap<String, Object> getSelectedNetInfo(String name) {
		if (name == null || name.isEmpty()) name = getSetting("server.default");
		String prefix = "server." + name + ".";
		HashMap<String, Object> info = new HashMap<>();
		for (String key : settings.stringPropertyNames()) {
			if (key.startsWith(prefix)) info.put(key.substring(prefix.length()), settings.getProperty(key));
		}
		return info;
	}
}
