// Stand-in for the UPNS push client's GCMIntentService: started when the app's task is removed, it schedules the push connection again and stops.
package m.client.push.library.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GCMIntentService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		UPNSJobService.getInstance().actionReconnect(this);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
