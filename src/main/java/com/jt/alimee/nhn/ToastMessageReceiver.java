/*
 * Receives pushes through the Toast push library and routes each one by its payload. When the
 * extras carry a non-empty "message" string, it is logged and passed with a sequence number to
 * generateNotification. That method, on the main thread, treats a DOZ_DUMMY payload as a wake-up
 * signal: it restarts the UPNS connect service, arms an alarm and holds the screen lock for a
 * while. Any other payload is checked against saved sequence numbers, its PBK/PVK fields are
 * decrypted with SEED, and the result is broadcast as GCM_MESSAGE_ARRIVED. Without a "message"
 * string, the pipe-separated ext field of the "mps" extra supplies bcd, sno and an image URL,
 * which are shown in the web view or PushAlertActivity in the foreground, or as a system
 * notification that opens Startup in the background.
 */
package com.jt.alimee.nhn;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.jt.alimee.R;
import com.jt.alimee.Startup;
import com.jt.alimee.notification.NotificationDeleteReceiver;
import com.jt.alimee.notification.UpnsNotifyHelper;
import com.dorvadex.a.activity.PushAlertActivity;
import com.dorvadex.a.utility.Utility;
import com.toast.android.push.ToastPushMessageReceiver;
import com.toast.android.push.message.ToastPushMessage;
import com.toast.android.push.message.ToastRemoteMessage;

import java.util.ArrayList;
import java.util.Arrays;

import m.client.android.library.core.managers.ActivityHistoryManager;
import m.client.android.library.core.utils.CommonLibUtil;
import m.client.android.library.core.view.MainActivity;
import m.client.push.library.common.Logger;
import m.client.push.library.common.PushLog;
import m.client.push.library.receiver.UpnsActionReceiver;
import m.client.push.library.seed.SEED;
import m.client.push.library.service.UPNSConnectService;
import m.client.push.library.service.UPNSJobService;
import m.client.push.library.utils.PushAESUtil;
import m.client.push.library.utils.PushUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; flags, sequence numbers and keys are read from and written to PushUtils
 * storage, and screen lock state lives in the UPNSJobService singleton.
 */
public class ToastMessageReceiver extends ToastPushMessageReceiver {
    /**
     * Log tag shared by the payload logging at the start of onMessageReceived.
     */
    private static final String TAG = "onMessageReceived";

    /**
     * Picks one of three paths: a "message" payload goes to generateNotification, and otherwise
     * the push is shown in-app when isAppForeground() is true or posted as a notification when it
     * is false. Both display paths parse the same "mps"/"ext" data but fill different fields from
     * it.
     */
    @Override
    public void onMessageReceived(final Context context, ToastRemoteMessage remoteMessage) {
        ToastPushMessage message = remoteMessage.getMessage();
        // Clears the badge count to 0 for every push, before any branch is chosen.
        Utility.getInstance(context).showBadgeCount(context, 0);
        // A missing or empty "message" extra sends the push to the display paths below instead of
        // to generateNotification.
        String JsonString = message.getExtras().get("message");

        if (!TextUtils.isEmpty(JsonString)) {
            try {
                // Inside the outer check the string is never empty, so this branch is taken only
                // for DOZ_DUMMY payloads. These are logged raw because they need not be JSON.
                if (TextUtils.isEmpty(JsonString) || JsonString.contains("DOZ_DUMMY")) {
                    if (!TextUtils.isEmpty(JsonString)) {
                        PushLog.i(TAG, JsonString);
                    } else
                        JsonString = "DOZ_DUMMY";
                } else {
                    // Pretty-prints with an indent of 1. A payload that is not valid JSON throws
                    // here and is logged raw by the catch, yet it still reaches
                    // generateNotification below.
                    PushLog.i(TAG, new JSONObject(JsonString).toString(1));
                }
            } catch (JSONException e) {
                if (!TextUtils.isEmpty(JsonString)) {
                    PushLog.i(TAG, JsonString.toString());
                } else {
                    PushLog.i(TAG, "data is null");
                }
            }
            // If the extras hold no "SEQNO" key, the lookup yields null rather than throwing, so
            // the message id fallback is used only when the lookup throws.
            String seqNo = "SEQNO";
            try {
                seqNo = message.getExtras().get("SEQNO");
            } catch (Exception e1) {
                seqNo = message.getMessageId();
            }
            generateNotification(context, JsonString, seqNo);
        } else {
            // The two display paths differ only in presentation. Foreground pushes go to the web
            // view or an alert activity, and background pushes become a system notification.
            if (isAppForeground()) {
                String EXT = "",
                        bcd = "",
                        sno = "",
                        imgUrl = "",
                        jsonMsg = "";
                try {
                    // Any failure here, such as a missing "mps" extra, bad JSON or no "ext" key,
                    // is swallowed and leaves every field empty, so the push is still shown with
                    // blank bcd, sno and imgUrl.
                    JSONObject messageObj = new JSONObject(message.getExtras().get("mps"));
                    EXT = messageObj.getString("ext");
                    if (!EXT.equals("")) {
                        ArrayList extFields = callbackEXTData(EXT);
                        // At least four fields are needed before bcd and sno are read, so
                        // "a|b|B01" leaves both empty.
                        if (extFields.size() > 3) {

                            bcd = (String) extFields.get(2);
                            sno = (String) extFields.get(3);
                        }
                        if (extFields.size() > 4) {
                            imgUrl = (String) extFields.get(4);
                        } else if (extFields.size() == 2) {
                            // A two-field ext whose second field is "test", such as "x|test",
                            // makes the method return without showing anything.
                            if (((String) extFields.get(1)).equals("test")) {
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                }

                // On API 28 and above the push goes into the current web view through JavaScript.
                // On older versions a separate alert activity is started.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                    // If the top activity is not a MainActivity, this path shows nothing at all.
                    Activity activity = ActivityHistoryManager.getInstance().getTopActivity();

                    if(activity instanceof MainActivity) {
                        // bcd, sno and imgUrl are reassigned above, so final copies are needed
                        // before the anonymous Runnable can capture them.
                        final String finalBcd = bcd;
                        final String finalSno = sno;
                        final String finalImage = imgUrl;

                        // loadUrl on the web view has to run on the UI thread, which is why it is
                        // posted through runOnUiThread.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    JSONObject param = new JSONObject();
                                    param.put("title", message.getTitle());
                                    param.put("MESSAGE", message.getBody());
                                    param.put("bcd", finalBcd);
                                    param.put("sno", finalSno);
                                    param.put("imgUrl", finalImage);
                                    // "run" is read again inside the Runnable, so it reflects
                                    // foreground state at the moment the UI thread runs it.
                                    param.put("run", isAppForeground());

                                    ((MainActivity) activity).getCurrentMPWebView().loadUrl("javascript:pushReceiver(" + param.toString() + ")");
                                } catch (Exception e) {
                                }
                            }
                        });

                    }

                } else {
                    Intent intent = new Intent(context, PushAlertActivity.class);

                    // NEW_TASK is required to start an activity from a receiver context.
                    // CLEAR_TASK together with it removes the existing task before
                    // PushAlertActivity is launched.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    intent.putExtra("title", message.getTitle());
                    intent.putExtra("msg", message.getBody());
                    intent.putExtra("bcd", bcd);
                    intent.putExtra("sno", sno);
                    intent.putExtra("run", isAppForeground());
                    intent.putExtra("pushType", message.getPushType());
                    intent.putExtra("imgUrl", imgUrl);
                    // jsonMsg is never filled on this path, so the extra is always an empty
                    // string.
                    intent.putExtra("jsonMsg", jsonMsg);

                    context.startActivity(intent);
                }
            } else {
                // Background path: the same ext parsing as above, followed by a system
                // notification.
                String EXT = "", bcd = "", sno = "", imgUrl = "";
                try {
                    JSONObject messageObj = new JSONObject(message.getExtras().get("mps"));
                    EXT = messageObj.getString("ext");
                    if (!EXT.equals("")) {
                        ArrayList extFields = callbackEXTData(EXT);
                        // Four or more fields give bcd and sno. Two fields with "test" second
                        // suppress the notification, as on the foreground path.
                        if (extFields.size() > 3) {

                            bcd = (String) extFields.get(2);
                            sno = (String) extFields.get(3);
                        } else if (extFields.size() > 4) {
                            imgUrl = (String) extFields.get(4);
                        } else if (extFields.size() == 2) {
                            if (((String) extFields.get(1)).equals("test")) {
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                }

                // Tapping the notification opens Startup. SINGLE_TOP reuses an instance already at
                // the top, and FLAG_UPDATE_CURRENT with request code 0 makes each new push refresh
                // the same PendingIntent's extras.
                int pendingFlag = PendingIntent.FLAG_UPDATE_CURRENT;
                Intent activity = new Intent(context, Startup.class);
                activity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                Utility utility = Utility.getInstance(context);
                int soundResourceId = utility.getResourceId();

                PendingIntent contentIntent;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // Apps targeting Android 12 and later must state mutability explicitly, so
                    // FLAG_MUTABLE is added here.
                    contentIntent = PendingIntent.getActivity(context, 0, activity, pendingFlag | PendingIntent.FLAG_MUTABLE);
                } else {
                    contentIntent = PendingIntent.getActivity(context, 0, activity, pendingFlag);
                }

                NotificationManager notiMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                // When the user dismisses the notification, this broadcast reaches
                // NotificationDeleteReceiver with the action "notification_cancelled".
                Intent notificationDeleteIntent = new Intent(context, NotificationDeleteReceiver.class);

                notificationDeleteIntent.setAction("notification_cancelled");


                try {
                    // The push contents are kept as a JSON string under "jsonMessage" in
                    // CommonLibUtil's variables. For example it may hold
                    // {"EXT":"a|b|B01|77","title":"T","MESSAGE":"M","bcd":"B01","sno":"77","run":false}.
                    // Failures are ignored, and the notification is posted either way.
                    JSONObject param = new JSONObject();
                    param.put("EXT", EXT);
                    param.put("title", message.getTitle());
                    param.put("MESSAGE", message.getBody());
                    param.put("bcd", bcd);
                    param.put("sno", sno);
                    param.put("run", isAppForeground());

                    CommonLibUtil.setVariable("jsonMessage", param.toString());
                } catch (Exception e) {
                }





                PendingIntent deleteIntent;

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // This uses the same request code 0 as the content intent, but through
                    // getBroadcast, so the two PendingIntents do not collide.
                    deleteIntent = PendingIntent.getBroadcast(context, 0, notificationDeleteIntent, PendingIntent.FLAG_MUTABLE);
                } else {
                    deleteIntent = PendingIntent.getBroadcast(context, 0, notificationDeleteIntent, 0);
                }

                // -100 means no custom sound resource is set
                Uri uri = null;
                if (soundResourceId != -100) {
                    uri = Uri.parse("android.resource://com.jt.alimee/" + soundResourceId);
                } else {
                    uri = notificationSound;
                }

                    // The channel id is the package name, the same id as the channel created
                    // below, so on API 26 and above the notification is bound to that channel.
                    NotificationCompat.Builder b = new NotificationCompat.Builder(context, context.getPackageName())
                            .setAutoCancel(true) // 클릭 후 삭제
                            .setContentIntent(contentIntent)
                            .setDeleteIntent(deleteIntent) // 알림 삭제 버튼을 눌렀을 경우 이벤트 생성
                            .setSmallIcon(R.drawable.noti_icon4)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                            .setContentTitle(message.getTitle())
                            .setContentText(message.getBody())
                            .setPriority(Notification.PRIORITY_MAX);

                // Every existing channel of the app is deleted before the package-name channel is
                // created. A notiMgr of null only skips the deletion loop.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                    if (notiMgr != null) {
                        for (NotificationChannel channel : notiMgr.getNotificationChannels()) {
                            try {
                                notiMgr.deleteNotificationChannel(channel.getId());
                            } catch (Exception e) {
                            }
                        }
                    }

                    String channelName = "아이알리미";
                    String description = "아이 알리미 3.0 Push";
                    int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
                    NotificationChannel mChannel = new NotificationChannel(context.getPackageName(), channelName, importance);
                    mChannel.setDescription(description);
                    mChannel.enableLights(true);
                    mChannel.setLightColor(Color.RED);
                    mChannel.enableVibration(true);
                    mChannel.setVibrationPattern(new long[]{100, 100, 100, 100});
                    // The channel carries no sound. On API 26 and above a custom sound is played
                    // directly through exWNplayAudio instead, and only when soundResourceId is not
                    // -100.
                    mChannel.setSound(null, null);

                    //push sound play
                    if (soundResourceId != -100) {
                        UpnsNotifyHelper.exWNplayAudio(context, soundResourceId);
                    }

                    b.setChannelId(context.getPackageName());
                    notiMgr.createNotificationChannel(mChannel);
                } else {
                    // Before API 26 the sound is set on the builder, either the custom resource
                    // URI or the default notification sound.
                    b.setSound(uri);
                }

                android.app.Notification notification = b.build();
                // The legacy sound field is set again after build. When there is no custom sound,
                // it uses the ringtone the device actually has configured for notifications rather
                // than the default URI.
                if (soundResourceId != -100) {
                    notification.sound = Uri.parse("android.resource://com.jt.alimee/" + soundResourceId);
                } else {
                    notification.sound = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
                }
                // Vibration pattern: wait 100 ms, vibrate 100 ms, wait 100 ms, vibrate 100 ms,
                // since the first entry of an Android pattern is an initial delay.
                notification.vibrate = new long[]{100, 100, 100, 100};
                notification.flags |= android.app.Notification.FLAG_AUTO_CANCEL;


                // Every notification from this path uses id 0.
                notify(context, 0, notification);
            }
        }
    }


    /**
     * Splits on a literal '|', escaped because split takes a regex, and returns null for null
     * input. String.split drops trailing empty fields, so "a|b||" yields two elements, and the
     * size checks in the callers count only up to the last non-empty field.
     */
    private static ArrayList callbackEXTData(String msgData) {
        ArrayList ar = null;
        if (msgData != null) {
            String[] data = msgData.split("\\|");
            ar = new ArrayList(Arrays.asList(data));
        }
        return ar;
    }

    /**
     * Every step runs inside a Runnable on the main looper, including storage access, service
     * starts and the Handlers created inside it.
     */
    private void generateNotification(final Context context, final String JsonString, final String seqNo) {
        // [[ Handle message logic.
        PushLog.i("notificatoin", JsonString);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                try {
                    if (TextUtils.isEmpty(JsonString)) {
                        return;
                    }

                    // DOZ_DUMMY is a wake-up signal. It carries no content to show and only
                    // restarts the push connection and screen lock.
                    if (JsonString.contains("DOZ_DUMMY")) {
                        Logger.i("UPNS START : true");
                        // UPNS_STOP is cleared before the duplicate check, so even a repeated
                        // dummy message turns the service back on.
                        PushUtils.setBoolToStorage("UPNS_STOP", false, context.getApplicationContext());

                        // A dummy whose seqNo is already among the saved sequence numbers stops
                        // here, before any alarm or service restart.
                        if (PushUtils.isSavedSeqNos(context.getApplicationContext(), seqNo)) {
                            Logger.i("UPNS is already received ");
                            return;
                        }
                        PushLog.d("GCM IntentService", "[IntentService] DOZ_DUMMY received.");

                        try {
                            // The alarm is armed first and the connect service restarted last. An
                            // exception in any step is printed, and the timed steps below still
                            // run.
                            scheduleAlarms(context.getApplicationContext());
                            setAlarmManager(context);

                            // onCreate를 실행하지 않기때문에 따로 설정해서 스크린락acquire를 해준다.
                            UPNSJobService.getInstance().setScreenLock(true, context);

                            setConnectService(context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // new Handler() with no looper binds to the main looper, because this code
                        // already runs there.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PushLog.i("GCM IntentService", "[IntentService] doze.");
                                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                // Cancels the notification with tag ".DOZE_DUMMY_STRING" and id 0,
                                // 100 ms after the dummy message.
                                notificationManager.cancel(".DOZE_DUMMY_STRING", 0);
                                PushLog.d("GCM IntentService", "[IntentService] DOZE NOTIFICATION CANCEL");
                                // KEY_IS_DOZEMODE_DELAY_CONNECTION defaults to true when it has
                                // never been stored, and then the Runnable pauses for 3 s before
                                // its last log line.
                                boolean doze_delay = PushUtils.getBoolFromStorage("KEY_IS_DOZEMODE_DELAY_CONNECTION", context.getApplicationContext(), true);
                                Logger.i("doze delay :" + doze_delay);
                                if (doze_delay) {
                                    try {
                                        Thread.sleep(3000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                PushLog.d("GCM IntentService", "[IntentService] DOZE MODE GCM Received :: [UPNSCallback] connectionLost:: UPNSService Reconnect");
                            }
                        }, 100);

                        // Screen lock timeline from the dummy message: acquired at 0 ms by the
                        // call above, released and re-acquired at 5000 ms, and released at 5000 +
                        // 15000 = 20000 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                UPNSJobService.getInstance().setScreenLock(false, context);
                                UPNSJobService.getInstance().setScreenLock(true, context);

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        UPNSJobService.getInstance().setScreenLock(false, context);
                                    }
                                }, 15000);
                            }
                        }, 5000);
                    } else {
                        // Duplicate check for normal payloads. The seqNo is recorded before the
                        // JSON is parsed, so a payload that later fails to parse is still treated
                        // as seen.
                        if (PushUtils.isSavedFCMSeqNos(context.getApplicationContext(), seqNo))
                            return;
                        PushUtils.setFCMSeqNos(context.getApplicationContext(), seqNo);

                        // "aps" holds the alert, and "mps" holds appid, enc and ext. Either one
                        // may be missing, which gives null here.
                        JSONObject jo = new JSONObject(JsonString);
                        JSONObject apsextra = jo.optJSONObject("aps");
                        JSONObject mpsextra = jo.optJSONObject("mps");
                        // Without an "mps" object mpsextra is null; the payload is then passed on
                        // unchanged, as with any other enc value.
                        String appId = PushUtils.getJsonString(mpsextra, "appid", "");

                        final Context app = context.getApplicationContext();

                        // The action is the package name followed by ".GCM_MESSAGE_ARRIVED", the
                        // action that receivers of the decoded message listen for.
                        final String strAction = app.getPackageName() + ".GCM_MESSAGE_ARRIVED";
                        Intent intentPush = new Intent(strAction);

                        // enc selects the SEED key. "PBK" uses the key kept by PushAESUtil, and
                        // "PVK" uses the stored GCM_PSID. Any other value leaves the payload as
                        // received.
                        String enc = PushUtils.getJsonString(mpsextra, "enc", "");
                        if (enc.equals("PBK")) {
                            // 공개키로 데이터 암호화시 복호화
                            String alert = PushUtils.getJsonString(apsextra, "alert", "");
                            String ext = PushUtils.getJsonString(mpsextra, "ext", "");

                            String digestKey = "";

                            try {
                                PushAESUtil aesUtil = PushAESUtil.getInstance(context.getApplicationContext());
                                // The stored key is itself decrypted first. A 16-character result
                                // is doubled, so "abcdefghijklmnop" becomes
                                // "abcdefghijklmnopabcdefghijklmnop", and other lengths are used
                                // as they are. If this fails, the key stays empty.
                                digestKey = aesUtil.decrypt(aesUtil.getkey());

                                if(digestKey.length() == 16)
                                    digestKey = digestKey + digestKey;
                            } catch (Exception ex) {

                            }
                            try {
                                // alert and ext are decrypted separately, so a failure in one
                                // still lets the other be replaced.
                                String decodeString = new String(SEED.decryptFromBase64(alert, digestKey));
                                apsextra.put("alert", decodeString);
                                // "aps" is written back into jo as a JSON string rather than an
                                // object, so receivers of the broadcast get it in string form. The
                                // same holds for "mps" below.
                                jo.put("aps", apsextra.toString());
                                Logger.w(decodeString);
                            } catch (Exception e) {
                                Logger.e("[IntentService] alert decrypt error");
                            }
                            try {
                                String decodeString = new String(SEED.decryptFromBase64(ext, digestKey));
                                mpsextra.put("ext", decodeString);
                                jo.put("mps", mpsextra.toString());
                                Logger.w(decodeString);
                            } catch (Exception e) {
                                Logger.e("[IntentService] ext decrypt error");
                            }

                        } else if (enc.equals("PVK")) {
                            // 비밀키로 데이터 암호화시 복호화
                            String alert = PushUtils.getJsonString(apsextra, "alert", "");
                            String ext = PushUtils.getJsonString(mpsextra, "ext", "");
                            // For PVK the stored GCM_PSID is the key for both fields.
                            String psid = PushUtils.getStringFromStorage("GCM_PSID", app);

                            try {
                                String decodeString = new String(SEED.decryptFromBase64(alert, psid));
                                apsextra.put("alert", decodeString);
                                jo.put("aps", apsextra.toString());
                                Logger.w(decodeString);
                            } catch (Exception e) {
                                Logger.e("[IntentService] alert decrypt error");
                            }
                            try {
                                String decodeString = new String(SEED.decryptFromBase64(ext, psid));
                                mpsextra.put("ext", decodeString);
                                jo.put("mps", mpsextra.toString());
                                Logger.w(decodeString);
                            } catch (Exception e) {
                                Logger.e("[IntentService] ext decrypt error");
                            }
                        }

                        // The broadcast carries the possibly decrypted JSON, the stored PSID, and
                        // the payload exactly as received, both as a string and as bytes in the
                        // platform default charset.
                        intentPush.putExtra("JSON", jo.toString());
                        intentPush.putExtra("PSID", PushUtils.getStringFromStorage("GCM_PSID", context.getApplicationContext()));
                        // 서버에서 전송받은 원본페이로드 전달
                        intentPush.putExtra("ORIGINAL_PAYLOAD_STRING", JsonString);
                        intentPush.putExtra("ORIGINAL_PAYLOAD_BYTES", JsonString.getBytes());

                        // KEY_USE_SCREEN_LOCK defaults to true, and the screen lock is then held
                        // for 15 s after each delivered message.
                        if (PushUtils.getBoolFromStorage("KEY_USE_SCREEN_LOCK", context.getApplicationContext(), true)) {
                            UPNSJobService.getInstance().setScreenLock(true, context.getApplicationContext());
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    UPNSJobService.getInstance().setScreenLock(false, context);
                                }
                            }, 15000);
                        }
                        // Delivery goes through PushUtils using the ".GCM_MESSAGE_ARRIVED" suffix
                        // and the intent built above.
                        PushUtils.registerAndBroadCastForAndroidManifest(context.getApplicationContext(), ".GCM_MESSAGE_ARRIVED", intentPush);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Restarts UPNSConnectService as a foreground service. The way it does so depends on
     * KEY_IS_DUMMY_RECONNECT, which defaults to false.
     */
    private void setConnectService(Context ctxt) {
        final Context context = ctxt;
        // With the flag set, any scheduled reconnect is cancelled first. 100 ms later the service
        // is started only if UPNSJobService does not report a foreground service already running.
        if (PushUtils.getBoolFromStorage("KEY_IS_DUMMY_RECONNECT", ctxt.getApplicationContext(), false)) {

            // 예약된 재연결 작업 취소
            UPNSJobService.getInstance().cancelReconnect(ctxt.getApplicationContext());

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 포그라운드 서비스가 실행 중이 아니면 다시 시작
                    if (!UPNSJobService.getInstance().getIsForegroundService()) {
                        Intent intent = new Intent(context, UPNSConnectService.class);
                        intent.setAction(".RESTART_PUSHSERVICE");
                        ContextCompat.startForegroundService(context, intent);
                        UPNSJobService.getInstance().setScreenLock(true, context);
                    }
                }
            }, 100);

        } else {
            // Without the flag, the service is started at once, whatever its current state, and
            // the screen lock is acquired.
            Intent intent = new Intent(context, UPNSConnectService.class);
            intent.setAction(".RESTART_PUSHSERVICE");
            ContextCompat.startForegroundService(context, intent);
            UPNSJobService.getInstance().setScreenLock(true, context);
        }

    }

    /**
     * Arms a one-shot exact alarm 2 s from now that broadcasts ".ALARM_ON" to UpnsActionReceiver.
     * Nothing is scheduled below API 23, and any exception is ignored.
     */
    private void setAlarmManager(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent _intent = new Intent(context, UpnsActionReceiver.class);
                _intent.setAction(context.getPackageName() + ".ACTION_UPNS");
                _intent.putExtra("BUNDLE", ".ALARM_ON");

                PendingIntent pendingIntent;

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on
                    // every call, so AlarmManager replaces a pending alarm instead of adding
                    // another.
                    pendingIntent = PendingIntent.getBroadcast(context, 0, _intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(context, 0, _intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // ELAPSED_REALTIME counts from boot, including time asleep. Called at an elapsed
                // time of 100000 ms, the alarm is due at 102000 ms, and setExactAndAllowWhileIdle
                // lets it run during doze idle.
                am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 2000, pendingIntent);
            }
        } catch (Exception e) {
        }
    }

    static void scheduleAlarms(Context c) {
        try {
            int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        } catch (Exception e) {
        }
    }


}
