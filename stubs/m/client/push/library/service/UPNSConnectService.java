// Stand-in for the UPNS push client's UPNSConnectService: the foreground service of the UPNS connection; it stays in the foreground KEY_FOREGROUND_SERVICE_RUN_TIME ms (default 30 s), then stops.
package m.client.push.library.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import m.client.push.library.common.PushLog;
import m.client.push.library.utils.PushUtils;

public class UPNSConnectService extends Service {
	public static final int		NOTIFICATION_ID	= 1001;
	private final Handler		mHandler		= new Handler(Looper.getMainLooper());
	private final Runnable		mStop			= this::stopSelf;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channel = getPackageName() + ".upns";
			getSystemService(NotificationManager.class).createNotificationChannel(
					new NotificationChannel(channel, "Push", NotificationManager.IMPORTANCE_MIN));
			builder = new Notification.Builder(this, channel);
		} else {
			builder = new Notification.Builder(this);
		}
		startForeground(NOTIFICATION_ID, builder.setSmallIcon(getApplicationInfo().icon)
				.setContentTitle(getApplicationInfo().loadLabel(getPackageManager())).build());
		UPNSJobService.getInstance().setIsForegroundService(true);
		PushLog.i("UPNSConnectService", "connect " + (intent == null ? "" : intent.getAction()));

		mHandler.removeCallbacks(mStop);
		mHandler.postDelayed(mStop, PushUtils.getIntFromStorage("KEY_FOREGROUND_SERVICE_RUN_TIME", this, 30 * 1000));
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mStop);
		UPNSJobService.getInstance().setIsForegroundService(false);
		UPNSJobService.getInstance().setScreenLock(false, this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
