// Stand-in for the UPNS push client's UPNSJobService: the wake lock held while a push is handled, UPNSConnectService's foreground state and its delayed reconnect.
package m.client.push.library.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import m.client.push.library.utils.PushUtils;

public class UPNSJobService {
	public static final long				RECONNECT_DELAY	= 1000;
	private static final UPNSJobService		sInstance		= new UPNSJobService();
	private PowerManager.WakeLock			mWakeLock;
	private volatile boolean				mForeground;
	private Runnable						mReconnect;

	public static UPNSJobService getInstance() {
		return sInstance;
	}

	public synchronized void setScreenLock(boolean lock, Context context) {
		if (lock && mWakeLock == null) {
			PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "upns:push");
			mWakeLock.acquire();
		} else if (!lock && mWakeLock != null) {
			if (mWakeLock.isHeld())
				mWakeLock.release();
			mWakeLock = null;
		}
	}

	public boolean getIsForegroundService() {
		return mForeground;
	}

	void setIsForegroundService(boolean foreground) {
		mForeground = foreground;
	}

	/** Starts UPNSConnectService after RECONNECT_DELAY unless it runs already or UPNS_STOP is set. */
	public synchronized void actionReconnect(Context context) {
		cancelReconnect(context);
		if (PushUtils.getBoolFromStorage("UPNS_STOP", context, false))
			return;
		final Context app = context.getApplicationContext();
		mReconnect = () -> {
			if (mForeground)
				return;
			Intent intent = new Intent(app, UPNSConnectService.class).setAction(".RESTART_PUSHSERVICE");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				app.startForegroundService(intent);
			else
				app.startService(intent);
		};
		new Handler(Looper.getMainLooper()).postDelayed(mReconnect, RECONNECT_DELAY);
	}

	public synchronized void cancelReconnect(Context context) {
		if (mReconnect != null)
			new Handler(Looper.getMainLooper()).removeCallbacks(mReconnect);
		mReconnect = null;
	}
}
