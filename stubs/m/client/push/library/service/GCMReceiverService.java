// Stand-in for the UPNS push client's GCMReceiverService: registers the service (and user) of a PushServiceInfo on the device and answers through taskCompleted.
package m.client.push.library.service;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import m.client.push.library.common.PushLog;
import m.client.push.library.common.PushServiceInfo;
import m.client.push.library.utils.PushAESUtil;
import m.client.push.library.utils.PushUtils;

public abstract class GCMReceiverService {
	/** The answer: RESULT_CODE ("200", or "400" with RESULT_MSG saying what is missing), PSID, CUID; its toString is JSON. */
	public abstract void taskCompleted(Map<String, String> result);

	public void registService(Context context, PushServiceInfo info) {
		taskCompleted(regist(context, info, false));
	}

	public void registServiceAndUser(Context context, PushServiceInfo info) {
		taskCompleted(regist(context, info, true));
	}

	/**
	 * A complete registration stores GCM_PSID (and CUID, CNAME with the user) and, the first time,
	 * the app's push key: the first 16 hex digits of the SHA-256 of the app id.
	 */
	private Map<String, String> regist(Context context, PushServiceInfo info, boolean withUser) {
		Map<String, String> result = new HashMap<String, String>() {
			@Override
			public String toString() {
				return new JSONObject(this).toString();
			}
		};
		String missing = TextUtils.isEmpty(info.getAppId()) ? "APPID" : TextUtils.isEmpty(info.getDeviceId()) ? "DEVICEID"
				: TextUtils.isEmpty(info.getPsid()) ? "PSID" : withUser && TextUtils.isEmpty(info.getCuid()) ? "CUID" : null;
		result.put("RESULT_CODE", missing == null ? "200" : "400");
		result.put("RESULT_MSG", missing == null ? "OK" : missing + " is empty");
		result.put("PSID", String.valueOf(info.getPsid()));
		result.put("CUID", String.valueOf(info.getCuid()));
		if (missing == null) {
			PushUtils.setStringToStorage("GCM_PSID", info.getPsid(), context);
			if (withUser) {
				PushUtils.setStringToStorage("CUID", info.getCuid(), context);
				PushUtils.setStringToStorage("CNAME", info.getCname(), context);
			}
			try {
				PushAESUtil aes = PushAESUtil.getInstance(context);
				if (aes.getkey().isEmpty()) {
					byte[] digest = MessageDigest.getInstance("SHA-256").digest(info.getAppId().getBytes(StandardCharsets.UTF_8));
					aes.setkey(String.format("%064x", new BigInteger(1, digest)).substring(0, 16));
				}
			} catch (Exception e) {
				PushLog.e("GCMReceiverService", "push key: " + e);
			}
		}
		PushLog.i("GCMReceiverService", "regist " + result);
		return result;
	}
}
