/*
 * Runs a foreground service whose lifetime depends on a stored on/off flag. Each start command
 * reads the KEY_STATUS flag into mService, shows a minimum-priority notification built from the
 * stored foreground message, and enters the foreground. If the flag is off, the service stops
 * itself again; either way it then asks the push library's job service to reconnect. When the
 * service is destroyed with the flag on, onDestroy schedules a wake-up broadcast to AlarmReceiver
 * one second later.
 */
package com.jt.alimee.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.jt.alimee.R;
import com.jt.alimee.Startup;
import com.jt.alimee.receiver.AlarmReceiver;
import com.jt.alimee.samples.utils.Define;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import m.client.push.library.common.Logger;
import m.client.push.library.service.UPNSJobService;
import m.client.push.library.utils.PushUtils;

public class RealService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Cached copy of the stored KEY_STATUS flag, refreshed on every onStartCommand and read by
     * onDestroy and setAlarmTimer, so it reflects the last start rather than later storage
     * changes.
     */
    boolean mService = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The default is false, so when nothing is stored the service stops itself right after
        // going foreground.
        mService = PushUtils.getBoolFromStorage(Define.KEY_STATUS,getApplicationContext(),false);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,"default");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        String foreGroundMsg = PushUtils.getStringFromStorage(Define.KEY_FOREGROUND_MSG, this.getApplicationContext());
        if(!TextUtils.isEmpty(foreGroundMsg)){
            // A message with '|' is split into title and text, e.g. "Alert|Running" gives title
            // "Alert" and text "Running" ("Alert|" gives an empty text); without '|' the whole
            // message becomes the text.
            if(foreGroundMsg.indexOf('|')>-1) {
                String[] foreMsgTmp = foreGroundMsg.split("\\|", -1);
                ArrayList<String> msgTmp = new ArrayList<>(Arrays.asList(foreMsgTmp));
                builder.setContentTitle(msgTmp.get(0));
                builder.setContentText(msgTmp.get(1));
            }else{
                builder.setContentText(foreGroundMsg);
            }
        }
        // Tapping the notification opens the Startup activity, using request code 0, with
        // FLAG_MUTABLE from Android M and no flags before it.
        Intent notificationIntent = new Intent(this, Startup.class);
        PendingIntent pendingIntent = null;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_MUTABLE);
        }else{
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        }
        builder.setContentIntent(pendingIntent);
        builder.setPriority(NotificationCompat.PRIORITY_MIN);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(""));

        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O. If creating channel "default" throws,
        // it is created again with IMPORTANCE_NONE and then once more with IMPORTANCE_UNSPECIFIED
        // under the same id.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O){
            try {
                NotificationChannel channel = new NotificationChannel("default","서비스 채널",NotificationManager.IMPORTANCE_UNSPECIFIED);
                notificationManager.createNotificationChannel(channel);
            }catch (Exception e){
                e.printStackTrace();
                NotificationChannel channel = new NotificationChannel("default","서비스 채널",NotificationManager.IMPORTANCE_NONE);
                notificationManager.createNotificationChannel(channel);
                NotificationChannel channel2 = new NotificationChannel("default","서비스 채널",NotificationManager.IMPORTANCE_UNSPECIFIED);
                notificationManager.createNotificationChannel(channel2);
            }
        }
        // The service enters the foreground before the flag check, so every start, even one that
        // stops right after, first shows notification 9.
        startForeground(9, notification);

        if(!mService){
            foreGroundStop();
        }

        Logger.e("fore ground command");

        // This runs whether or not foreGroundStop was just called, since stopSelf does not end
        // this method.
        UPNSJobService.getInstance().actionReconnect(this);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a service whose last start saw the flag on schedules the one-second alarm; one
        // stopped with the flag off ends here without it.
        if(mService){
            setAlarmTimer();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


    /**
     * Posts to the application's main looper, so it may be called from any thread while the toast
     * is still shown on the main thread.
     */
    public void showToast(final Application application, final String msg) {
        Handler h = new Handler(application.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(application, msg, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Schedules a one-shot alarm broadcast one second from now to restart the service
     */
    protected void setAlarmTimer() {

        // Repeats the onDestroy check, so direct callers also do nothing when the flag is off.
        if(!mService){
            return;
        }

        Logger.i("alarm restart");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        c.add(Calendar.SECOND, 1);

        Intent intent = new Intent(this, AlarmReceiver.class);
        PendingIntent sender = null;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_MUTABLE);
        }else{
            sender = PendingIntent.getBroadcast(this, 0, intent, 0);
        }
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Schedules a single RTC_WAKEUP alarm at the current wall-clock time plus one second;
        // calling again with the same PendingIntent replaces the pending alarm.
        am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), sender);
    }

    /**
     * On Android O and later, stopForeground removes the notification before stopSelf; older
     * versions only call stopSelf.
     */
    private void foreGroundStop(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            stopForeground(true);
            stopForeground(Service.STOP_FOREGROUND_REMOVE);
            stopSelf();
        }else{
            stopSelf();
        }
    }


}
