// Stand-in for the UPNS push client's PushManager: registration, read/receive confirms and the badge count, answered on the device.
package m.client.push.library;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import m.client.push.library.common.PushConfigInfo;
import m.client.push.library.common.PushLog;
import m.client.push.library.utils.PushUtils;

public class PushManager {
	private static PushManager	sInstance;

	public static synchronized PushManager getInstance() {
		if (sInstance == null)
			sInstance = new PushManager();
		return sInstance;
	}

	public PushConfigInfo getPushConfigInfo(Context context) {
		return PushHandler.getInstance().getPushConfigInfo(context);
	}

	public void registerServiceAndUser(Context context, String cuid, String cname) {
		PushHandler.getInstance().registerGcmServiceAndUser(context, cuid, cname);
	}

	public void pushMessageReadConfirm(Context context, String json) {
		confirm(context, ".READ_CONFIRM", json);
	}

	public void pushMessageReceiveConfirm(Context context, String json) {
		confirm(context, ".RECEIVE_CONFIRM", json);
	}

	/** Answers with RESULT_CODE 200 for a JSON message, 400 otherwise. */
	private void confirm(Context context, String bundle, String json) {
		Map<String, String> result = new HashMap<>();
		try {
			new JSONObject(json);
			result.put("RESULT_CODE", "200");
		} catch (Exception e) {
			result.put("RESULT_CODE", "400");
		}
		result.put("JSON", json);
		PushLog.d("PushManager", bundle + " " + result);
		PushUtils.sendResult(context, bundle, result);
	}

	/** Stores the count and tells the launcher (BADGE_COUNT_UPDATE broadcast). */
	public void setDeviceBadgeCount(Context context, String count) {
		PushUtils.setStringToStorage("BADGE_COUNT", count, context);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Intent badge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		badge.putExtra("badge_count", Integer.parseInt(count));
		badge.putExtra("badge_count_package_name", context.getPackageName());
		if (launch != null && launch.getComponent() != null)
			badge.putExtra("badge_count_class_name", launch.getComponent().getClassName());
		context.sendBroadcast(badge);
	}
}
