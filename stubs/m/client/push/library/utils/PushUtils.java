// Stand-in for the UPNS push client's PushUtils: push storage (SharedPreferences "upns_push"), seq-no records, JSON, broadcast and device helpers.
package m.client.push.library.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PushUtils {
	public static final String	PREF_NAME		= "upns_push";
	private static final int	MAX_SEQNOS		= 100;
	private static final long	TOKEN_REFRESH	= 24 * 60 * 60 * 1000L;

	public static boolean		mIsSendLog		= false;

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static String getStringFromStorage(String key, Context context) {
		return getStringFromStorage(key, context, "");
	}

	public static String getStringFromStorage(String key, Context context, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void setStringToStorage(String key, String value, Context context) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static int getIntFromStorage(String key, Context context, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void setIntToStorage(String key, int value, Context context) {
		prefs(context).edit().putInt(key, value).apply();
	}

	public static boolean getBoolFromStorage(String key, Context context, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void setBoolToStorage(String key, boolean value, Context context) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	/** Seq-nos of messages that came over the UPNS connection. */
	public static boolean isSavedSeqNos(Context context, String seqNo) {
		return seqNos(context, "UPNS_SEQNOS").contains(String.valueOf(seqNo));
	}

	/** Seq-nos of messages that came over FCM (the last MAX_SEQNOS). */
	public static boolean isSavedFCMSeqNos(Context context, String seqNo) {
		return seqNos(context, "FCM_SEQNOS").contains(String.valueOf(seqNo));
	}

	public static void setFCMSeqNos(Context context, String seqNo) {
		List<String> list = seqNos(context, "FCM_SEQNOS");
		list.add(String.valueOf(seqNo));
		list = list.subList(Math.max(0, list.size() - MAX_SEQNOS), list.size());
		setStringToStorage("FCM_SEQNOS", TextUtils.join(",", list), context);
	}

	private static List<String> seqNos(Context context, String key) {
		String saved = getStringFromStorage(key, context);
		return new ArrayList<>(saved.isEmpty() ? new ArrayList<String>() : Arrays.asList(saved.split(",")));
	}

	public static String getJsonString(JSONObject json, String key, String defValue) {
		return json == null ? defValue : json.optString(key, defValue);
	}

	/** In-app broadcast (LocalBroadcastManager). */
	public static void sendBroadcast(Context context, Intent intent) {
		LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
	}

	/** "<package>.ACTION_COMPLETED" with BUNDLE and RESULT (the result as JSON). */
	public static void sendResult(Context context, String bundle, Map<String, String> result) {
		Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
		intent.putExtra("API_TYPE", "GCM");
		intent.putExtra("BUNDLE", bundle);
		intent.putExtra("RESULT", new JSONObject(result).toString());
		sendBroadcast(context, intent);
	}

	/**
	 * Sends the intent as "<package><suffix>" to each of the app's manifest receivers of that action,
	 * explicitly (implicit broadcasts do not reach manifest receivers).
	 */
	public static void registerAndBroadCastForAndroidManifest(Context context, String suffix, Intent intent) {
		String action = context.getPackageName() + suffix;
		intent.setAction(action);
		Intent query = new Intent(action).setPackage(context.getPackageName());
		for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(query, 0)) {
			ComponentName component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
			context.sendBroadcast(new Intent(intent).setComponent(component));
		}
	}

	public static String getAppId(Context context) {
		return context.getPackageName();
	}

	/** A random id made once per install. */
	public static synchronized String getDeviceId(Context context) {
		String id = getStringFromStorage("DEVICE_ID", context);
		if (id.isEmpty()) {
			id = UUID.randomUUID().toString();
			setStringToStorage("DEVICE_ID", id, context);
		}
		return id;
	}

	public static String getPhoneNumber(Context context) {
		try {
			String number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
			return number == null ? "" : number;
		} catch (Exception e) {
			return "";
		}
	}

	/** Records when the named update last happened (see isRefreshTokenRegist). */
	public static void setAppAliveUpdate(Context context, String name) {
		prefs(context).edit().putLong(name, System.currentTimeMillis()).apply();
	}

	/** True when the token was not registered (KEY_TOKEN_UPDATE) within the last day. */
	public static boolean isRefreshTokenRegist(Context context) {
		return System.currentTimeMillis() - prefs(context).getLong("KEY_TOKEN_UPDATE", 0) > TOKEN_REFRESH;
	}

	public static void showFailAcquireToken(final Context context) {
		new Handler(Looper.getMainLooper()).post(() ->
				Toast.makeText(context.getApplicationContext(), "푸시 토큰을 받지 못했습니다.", Toast.LENGTH_LONG).show());
	}

	/**
	 * A new FCM token: the UPNS registration is due again (see isRefreshTokenRegist); the token's own
	 * registration follows (the caller's upstream refreshToken, the next registration check).
	 */
	public static void newToken(final Context context) {
		prefs(context).edit().remove("KEY_TOKEN_UPDATE").apply();
	}
}
