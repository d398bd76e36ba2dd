// Stand-in for the UPNS push client's LogNetworkManager: error logs meant for the push log server go to the push log (PushLog) here.
package m.client.push.library.service;

import android.content.Context;

import m.client.push.library.common.PushLog;

public class LogNetworkManager {
	private static LogNetworkManager	sInstance;

	public static synchronized LogNetworkManager getInstance(Context context) {
		if (sInstance == null)
			sInstance = new LogNetworkManager();
		return sInstance;
	}

	public void sendErrorLog(String log) {
		PushLog.e("LogNetworkManager", log);
	}
}
