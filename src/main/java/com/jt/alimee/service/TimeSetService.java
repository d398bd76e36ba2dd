/*
 * Schedules or cancels a daily pair of AlarmReceiver alarms based on service hours read from a
 * bundled XML asset. getServiceTime parses the asset into a JSON object, and onStartCommand checks
 * its USE_SERVICE value to either stop the service or call regServiceTime. regServiceTime parses
 * the asset again and builds today's start and end times from it. When the current time lies
 * between them, it sets two daily repeating alarms with actions TIME_SETTING_START and
 * TIME_SETTING_END; otherwise it cancels both.
 */
package com.jt.alimee.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.jt.alimee.R;
import com.jt.alimee.receiver.AlarmReceiver;

import java.io.InputStream;
import java.util.Calendar;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TimeSetService extends Service {
    /**
     * One request code for both alarms. The two PendingIntents differ by action,
     * TIME_SETTING_START or TIME_SETTING_END, and by mutability (START mutable from M on, END
     * immutable); each cancel passes the same mutability, so it matches its alarm.
     */
    private final int ALARM_MANAGER_CODE = 5000;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("KDS","TimeSetService onStartCommand");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,"default");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(null);
        builder.setContentText(null);
        Intent notificationIntent = new Intent();
        PendingIntent pendingIntent = null;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_MUTABLE);
        }else{
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        }
        builder.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android O and later, channel "default" is created with IMPORTANCE_UNSPECIFIED. If
        // that throws, it is created again with IMPORTANCE_NONE and then with
        // IMPORTANCE_UNSPECIFIED.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            try {
                NotificationChannel channel = new NotificationChannel("default","데이터 동기화",NotificationManager.IMPORTANCE_UNSPECIFIED);
                notificationManager.createNotificationChannel(channel);
            }catch (Exception e){
                e.printStackTrace();
                NotificationChannel channel = new NotificationChannel("default","데이터 동기화",NotificationManager.IMPORTANCE_NONE);
                notificationManager.createNotificationChannel(channel);
                NotificationChannel channel2 = new NotificationChannel("default","데이터 동기화",NotificationManager.IMPORTANCE_UNSPECIFIED);
                notificationManager.createNotificationChannel(channel2);
            }
        }

        Notification notification = builder.build();

        // A missing asset, a parse failure before USE_SERVICE or any value other than "Y" gives
        // "N", so the service stops without touching the alarms.
        if (!getServiceTime(getApplicationContext()).optString("USE_SERVICE", "N").equals("Y")) {
            foreGroundStop();
        } else {
            regServiceTime(getApplicationContext());
        }
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public void regServiceTime(Context context) {
        // Parses the asset a second time and repeats the USE_SERVICE check, so a direct caller
        // with the service off only stops the service.
        JSONObject json = getServiceTime(context);
        String useService = json.optString("USE_SERVICE", "N");

        // Missing fields stay -1 and go to Calendar.set unchanged, and the default lenient
        // Calendar rolls them over, e.g. hour -1 becomes 23:00 of the previous day.
        int startHour = json.optInt("START_HOUR", -1);
        int startMinute = json.optInt("START_MINUTE", -1);
        int startSecond = json.optInt("START_SECOND", -1);

        int endHour = json.optInt("END_HOUR", -1);
        int endMinute = json.optInt("END_MINUTE", -1);
        int endSecond = json.optInt("END_SECOND", -1);

        // Both calendars keep today's date and replace only hour, minute and second; milliseconds
        // stay from the current time.
        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(System.currentTimeMillis());
        startCal.set(Calendar.HOUR_OF_DAY, startHour);
        startCal.set(Calendar.MINUTE, startMinute);
        startCal.set(Calendar.SECOND, startSecond);

        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(System.currentTimeMillis());
        endCal.set(Calendar.HOUR_OF_DAY, endHour);
        endCal.set(Calendar.MINUTE, endMinute);
        endCal.set(Calendar.SECOND, endSecond);

        if (useService.equals("Y")) {
            Intent startIntent = new Intent(context, AlarmReceiver.class);
            Intent endIntent = new Intent(context, AlarmReceiver.class);

            // Alarms are set only when now is strictly after today's start and before today's end.
            // For example, with start 09:00:00 and end 18:00:00, a call at 10:00 qualifies, while
            // a range like 22:00 to 06:00 never passes this check.
            if(Calendar.getInstance().after(startCal) == true
                    && Calendar.getInstance().before(endCal) == true){
                // Inside the window the start time has always passed, so the first start alarm
                // moves to tomorrow, e.g. 09:00 tomorrow when set at 10:00 today.
                if (startCal.before(Calendar.getInstance())) {
                    startCal.add(Calendar.DATE, 1);
                }
                startIntent.setAction("TIME_SETTING_START");
                PendingIntent sender = null;
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // FLAG_UPDATE_CURRENT reuses the PendingIntent for this action and request
                    // code instead of creating another.
                    sender = PendingIntent.getBroadcast(context, ALARM_MANAGER_CODE, startIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                }else{
                    sender = PendingIntent.getBroadcast(context, ALARM_MANAGER_CODE, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // With setInexactRepeating the system may batch delivery, so the start broadcast
                // fires near startCal and then roughly once a day.
                am.setInexactRepeating(AlarmManager.RTC_WAKEUP, startCal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);

                // Inside the window the end time is normally still ahead today, so the end alarm
                // first fires later today, e.g. 18:00 when set at 10:00.
                if (endCal.before(Calendar.getInstance())) {
                    endCal.add(Calendar.DATE, 1);
                }
                endIntent.setAction("TIME_SETTING_END");
                PendingIntent sender2 = PendingIntent.getBroadcast(context, ALARM_MANAGER_CODE, endIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager am2 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                am2.setInexactRepeating(AlarmManager.RTC_WAKEUP, endCal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender2);

            }else{
                // Outside the window both daily alarms are cancelled, using PendingIntents rebuilt
                // with the same request code, actions and mutability so that AlarmManager matches
                // them.
                startIntent.setAction("TIME_SETTING_START");
                endIntent.setAction("TIME_SETTING_END");
                ((AlarmManager)(context.getSystemService(Context.ALARM_SERVICE))).cancel(PendingIntent.getBroadcast(context, ALARM_MANAGER_CODE, startIntent, PendingIntent.FLAG_CANCEL_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_MUTABLE : 0)));
                ((AlarmManager)(context.getSystemService(Context.ALARM_SERVICE))).cancel(PendingIntent.getBroadcast(context, ALARM_MANAGER_CODE, endIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
        } else {
            // When USE_SERVICE is not "Y", the service stops and existing alarms are left as they
            // are.
            foreGroundStop();
        }
    }

    /**
     * Returns whatever keys were read before any failure. A missing asset gives an empty object,
     * and a non-numeric time value throws a NumberFormatException that is swallowed, ending
     * parsing at that tag.
     */
    public JSONObject getServiceTime(Context context) {
        JSONObject json = new JSONObject();
        try {
            AssetManager assetMag  = context.getResources().getAssets();
            InputStream is =  assetMag.open("res/www/xml/time_set.xml");
            XmlPullParserFactory parserFactory = null;
            parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserFactory.newPullParser();
            parser.setInput (is, "UTF-8");

            int parserEvent = parser.getEventType();
            // startTag holds the most recent start tag and is not reset at end tags, so text is
            // credited to the last opened element; whitespace-only text between tags trims to
            // empty and is skipped.
            String startTag = "";
            String text = "";
            while (parserEvent != XmlPullParser.END_DOCUMENT) {

                switch (parserEvent) {
                    case XmlPullParser.START_TAG:   // 파싱하기 시작.
                        startTag = parser.getName();        // 태그의 이름을 얻어오는 함수
                        break;
                    case XmlPullParser.TEXT:        // 태그의 실질적 데이터는 TEXT로 들어옴.
                        text = parser.getText();    // 데이터를 가져올뿐.
                        text = text.trim();         // 앞뒤 공백 삭제.
                        if(!text.equals("")) {
                            // Each time value is parsed with Integer.valueOf, e.g. "09" in
                            // START_HOUR stores 9, and a repeated tag overwrites the earlier
                            // value.
                            if(startTag.equals("START_HOUR"))   json.put("START_HOUR", Integer.valueOf(text));
                            if(startTag.equals("START_MINUTE")) json.put("START_MINUTE", Integer.valueOf(text));
                            if(startTag.equals("START_SECOND")) json.put("START_SECOND", Integer.valueOf(text));

                            if(startTag.equals("END_HOUR"))     json.put("END_HOUR", Integer.valueOf(text));
                            if(startTag.equals("END_MINUTE"))   json.put("END_MINUTE", Integer.valueOf(text));
                            if(startTag.equals("END_SECOND"))   json.put("END_SECOND", Integer.valueOf(text));

                            if(startTag.equals("USE_SERVICE"))   json.put("USE_SERVICE", text);
                        }
                        break;
                }
                parserEvent = parser.next();        // 끊임없이.. 다음거 읽기..
            }
            is.close();
        } catch (Exception e) {
        }
        return json;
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
