/*
 * Foreground service that starts registration with the push server and stays up until the result
 * arrives or ten seconds pass. onStartCommand registers a local broadcast receiver once and enters
 * the foreground with a sync notification. It then either stops at once when no cached device ID
 * exists, or starts registration: with the device UUID on the first run and as GUEST afterwards.
 * The receiver records a "200" result and stops the service. A delayed main-thread task stops it
 * after ten seconds if the receiver is still registered, and onDestroy unregisters the receiver
 * and clears the field.
 */
package com.jt.alimee.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jt.alimee.R;
import com.dorvadex.a.utility.Utility;

import m.client.push.library.PushHandler;
import m.client.push.library.PushManager;
import m.client.push.library.common.Logger;
import m.client.push.library.utils.PushUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Registers the service and user with the push server.
 */
public class RegistService extends Service {


    public static Intent serviceIntent;

    public static final String KEY_TOKEN_UPDATE = "KEY_TOKEN_UPDATE";

    /**
     * Set by registerReceiver and cleared by onDestroy; the ten-second timeout checks it to tell
     * whether this instance has already been destroyed.
     */
    private BroadcastReceiver mLoginBroadcastReceiver;

    /**
     *  Register Push Broadcast Receive.
     */
    public void registerReceiver() {
        // This guard means repeated start commands on the same instance register only one
        // receiver.
        if(mLoginBroadcastReceiver != null){
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        // The action name is the package name plus ".ACTION_COMPLETED", and only broadcasts sent
        // through LocalBroadcastManager in this process reach the receiver.
        intentFilter.addAction(getPackageName() + ".ACTION_COMPLETED");

        mLoginBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.e(intent.getAction());
                String bundle = intent.getExtras().getString("BUNDLE");
                // Only the service-and-user registration result is handled; other BUNDLE values
                // are logged and ignored.
                if (bundle.equals(".REG_SERVICE_AND_USER")) {
                    String data = intent.getExtras().getString("RESULT");
                    try {
                        JSONObject resultJson = new JSONObject(data);
                        String result = resultJson.optString("RESULT_CODE");
                        // Success means RESULT_CODE is exactly "200", and then the token-update
                        // key is marked with setAppAliveUpdate; a missing or different code, or a
                        // RESULT that fails to parse, skips this.
                        if (!TextUtils.isEmpty(result) && result.equals("200")) {
                            PushUtils.setAppAliveUpdate(getApplicationContext(), KEY_TOKEN_UPDATE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Stops the service whatever the outcome, so a failed registration also ends
                    // it.
                    foreGroundStop();
                    Logger.i("REG SERVICE AND USER COMPLETED");
                }
            }
        };

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mLoginBroadcastReceiver, intentFilter);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        registerReceiver();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,"default01");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText("데이터를 동기화 중입니다.");
        Intent notificationIntent = new Intent();
        PendingIntent pendingIntent = null;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        }else{
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        }
        builder.setContentIntent(pendingIntent);
        builder.setPriority(NotificationCompat.PRIORITY_MIN);

        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Channel "default01" is created only on Android O and later. If that throws, it is
        // created again with IMPORTANCE_NONE and then with IMPORTANCE_UNSPECIFIED.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            try {
                NotificationChannel channel = new NotificationChannel("default01","데이터 동기화",NotificationManager.IMPORTANCE_UNSPECIFIED);
                notificationManager.createNotificationChannel(channel);
            }catch (Exception e){
                e.printStackTrace();
                NotificationChannel channel = new NotificationChannel("default01","데이터 동기화",NotificationManager.IMPORTANCE_NONE);
                notificationManager.createNotificationChannel(channel);
                NotificationChannel channel2 = new NotificationChannel("default01","데이터 동기화",NotificationManager.IMPORTANCE_UNSPECIFIED);
                notificationManager.createNotificationChannel(channel2);
            }
        }
        // The service enters the foreground before the device ID check, so even a start that stops
        // at once first shows notification 9.
        startForeground(9, notification);
        Logger.e("fore ground command");



        // An empty or absent CacheDeviceID in the default shared preferences leaves nothing to
        // register, so the service stops immediately.
        String id = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("CacheDeviceID", "");

        if(TextUtils.isEmpty(id)) {
            foreGroundStop();
        }else{
            // The flag is written right after the UUID registration call returns, so it is set
            // even if that registration later fails.
            boolean isFirst = PushUtils.getBoolFromStorage("IS_FIRST_UPDATE", getApplicationContext(), false);
            if (!isFirst) {
                // 최초 1회는 디바이스 UUID로 서비스와 사용자 등록
                String uuid = Utility.getDeviceUUID(getApplicationContext());
                PushManager.getInstance().registerServiceAndUser(getApplicationContext(), uuid, uuid);
                PushUtils.setBoolToStorage("IS_FIRST_UPDATE", true, getApplicationContext());
            } else {
                // 푸시 설정값을 불러온 후 GUEST로 등록
                PushHandler.getInstance().initPushConfigInfo(getApplicationContext());
                PushHandler.getInstance().registerGcmServiceAndUser(getApplicationContext(), "GUEST", "GUEST");
            }
            //10초 후 서비스에서 내림
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If onDestroy has already run, the field is null and the timeout does
                    // nothing; otherwise the service is stopped 10000 ms after registration began.
                    if(mLoginBroadcastReceiver != null){
                        // 등록서비스 종료
                        foreGroundStop();
                        Logger.i("STOP FORE GROUND");
                    }
                }
            }, 10000);
        }
        // The system may recreate the service after killing it, which runs this method again,
        // including a new registration.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering and clearing the field also disarms the pending ten-second timeout.
        if(mLoginBroadcastReceiver != null){
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mLoginBroadcastReceiver);
            mLoginBroadcastReceiver = null;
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

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * On Android O and later the notification is removed before stopSelf, and any exception raised
     * while stopping is swallowed.
     */
    private void foreGroundStop(){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
                stopForeground(Service.STOP_FOREGROUND_REMOVE);
                stopSelf();
            } else {
                stopSelf();
            }
        }catch (Exception we){
            // 종료 중 발생한 예외는 무시
        }
    }
}
