// Stand-in for the UPNS push client's PushHandler: push settings from assets and service+user registration (answered on the device).
package m.client.push.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import m.client.push.library.common.PushConfigInfo;
import m.client.push.library.common.PushFileLog;
import m.client.push.library.common.PushLog;
import m.client.push.library.common.PushServiceInfo;
import m.client.push.library.service.GCMReceiverService;
import m.client.push.library.utils.PushUtils;

public class PushHandler {
	/** Asset with the push settings, one "Name=value" a line for PushConfigInfo's setName. */
	public static final String	CONFIG_FILE				= "push_config.properties";
	public static final int		REG_SERVICE_ONLY		= 1;
	public static final int		REG_SERVICE_AND_USER	= 2;
	public static int			sGcmRegType				= REG_SERVICE_AND_USER;

	private static PushHandler	sInstance;
	private PushConfigInfo		mConfig;

	public static synchronized PushHandler getInstance() {
		if (sInstance == null)
			sInstance = new PushHandler();
		return sInstance;
	}

	/** Reads CONFIG_FILE; without it there is no config. Sets the log level and file log from it. */
	public void initPushConfigInfo(Context context) {
		PushConfigInfo info = new PushConfigInfo();
		Properties p = new Properties();
		try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
			p.load(new InputStreamReader(in, "UTF-8"));
			for (String name : p.stringPropertyNames()) {
				String value = p.getProperty(name).trim();
				try {
					PushConfigInfo.class.getMethod("set" + name, String.class).invoke(info, value);
				} catch (NoSuchMethodException e) {
					PushConfigInfo.class.getMethod("set" + name, boolean.class).invoke(info, Boolean.parseBoolean(value));
				}
			}
		} catch (Exception e) {
			PushLog.e("PushHandler", "push config: " + e);
			return;
		}
		mConfig = info;
		int level = Arrays.asList("VERBOSE", "DEBUG", "INFO", "WARN", "ERROR", "NONE")
				.indexOf(String.valueOf(info.getPushLog()).toUpperCase(Locale.US));
		if (level >= 0)
			PushLog.setLevel = PushLog.VERBOSE + level;
		PushLog.useFileLog = info.getIsFileLog();
		if (PushLog.useFileLog)
			PushFileLog.init(context);
		PushUtils.mIsSendLog = !TextUtils.isEmpty(info.getLogServerUrl());
	}

	public PushConfigInfo getPushConfigInfo(Context context) {
		if (mConfig == null)
			initPushConfigInfo(context);
		return mConfig;
	}

	/** Registers with the current FCM token; the answer comes as a ".REG_SERVICE_AND_USER" ACTION_COMPLETED broadcast. */
	public void registerGcmServiceAndUser(final Context context, final String cuid, final String cname) {
		sGcmRegType = REG_SERVICE_AND_USER;
		requestToken(task -> register(context, cuid, cname, task.isSuccessful() ? task.getResult() : null));
	}

	/** The FCM token, handed to the listener on the main thread. */
	public void requestToken(OnCompleteListener<String> listener) {
		Handler main = new Handler(Looper.getMainLooper());
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(main::post, listener);
	}

	public void register(final Context context, String cuid, String cname, String token) {
		PushServiceInfo info = new PushServiceInfo();
		info.setCuid(cuid);
		info.setCname(cname);
		info.setAppId(PushUtils.getAppId(context));
		info.setDeviceId(PushUtils.getDeviceId(context));
		info.setPhoneNum(PushUtils.getPhoneNumber(context));
		info.setPnsid("GCM");
		info.setPsid(token);
		new GCMReceiverService() {
			@Override
			public void taskCompleted(Map<String, String> result) {
				PushUtils.sendResult(context, ".REG_SERVICE_AND_USER", result);
			}
		}.registServiceAndUser(context, info);
	}
}
