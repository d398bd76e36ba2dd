// Stand-in for the UPNS push client's UpnsActionReceiver: the push alarms (<package>.ACTION_UPNS with BUNDLE ".ALARM_ON", or none) reconnect the push service.
package m.client.push.library.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import m.client.push.library.common.PushLog;
import m.client.push.library.service.UPNSJobService;

public class UpnsActionReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		PushLog.d("UpnsActionReceiver", intent.getAction() + " " + intent.getStringExtra("BUNDLE"));
		UPNSJobService.getInstance().actionReconnect(context);
	}
}
