/*
 * Handles Firebase push traffic for two push back-ends at once: the Toast push receiver this class
 * extends, and a UPNS/GCM library whose token and state live in PushUtils storage. Token refreshes
 * are compared against both stored tokens, and each side is updated only when its own copy
 * differs. Incoming messages are routed by the PUSHTYPE data key: "N" messages are de-duplicated
 * through ToastMessage and shown either inside the web view or as a system notification, while "A"
 * messages carry control commands. The remaining helpers drive the UPNS connection by decrypting
 * and rebroadcasting payloads, cancelling a silent doze notification, scheduling alarms and
 * restarting the connection service.
 */
package com.jt.alimee.nhn;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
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
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.jt.alimee.BaseActivity;
import com.jt.alimee.R;
import com.jt.alimee.Startup;
import com.jt.alimee.notification.NotificationDeleteReceiver;
import com.jt.alimee.notification.UpnsNotifyHelper;
import com.dorvadex.a.utility.Utility;
import com.toast.android.application.ActivityLifecycleTracker;
import com.toast.android.push.fcm.FirebaseMessageReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import m.client.android.library.core.managers.ActivityHistoryManager;
import m.client.android.library.core.utils.CommonLibUtil;
import m.client.android.library.core.view.MainActivity;
import m.client.push.library.PushHandler;
import m.client.push.library.common.Logger;
import m.client.push.library.common.PushLog;
import m.client.push.library.receiver.UpnsActionReceiver;
import m.client.push.library.seed.SEED;
import m.client.push.library.service.GCMIntentService;
import m.client.push.library.service.UPNSConnectService;
import m.client.push.library.service.UPNSJobService;
import m.client.push.library.utils.PushAESUtil;
import m.client.push.library.utils.PushUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields. Everything it relies on lives in PushUtils storage, the ToastMessage singleton
 * or CommonLibUtil variables, so each callback re-reads that state rather than caching it.
 */
public class ToastFirebaseReceiver extends FirebaseMessageReceiver {

    @Override
    public void onNewToken(final String token) {
        // The token stored under SAVE_NHN_TOKEN is compared for the Toast side and GCM_PSID for
        // the UPNS side. Both default to empty, so a first-ever token counts as new for both.
        String PSID = PushUtils.getStringFromStorage("SAVE_NHN_TOKEN", getApplicationContext(), "");
        String PUSH_PSID = PushUtils.getStringFromStorage("GCM_PSID", getApplicationContext(), "");
        // Skips super and update_token when the token is unchanged, so a repeated callback with
        // the same token does not register with Toast again.
        if (!token.equals(PSID)) {
            super.onNewToken(token);
            ToastMessage.instance(getApplicationContext()).update_token(token);
        }

        // The UPNS side is checked independently, because a token can be new to one back-end and
        // already known to the other.
        if (!token.equals(PUSH_PSID)) {
            PushUtils.newToken(getApplicationContext());
            // The upstream registration runs one second later on the main looper, after
            // PushUtils.newToken. At that point xmppRegistTokenUpStream re-reads GCM_PSID and does
            // nothing if it already equals this token.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    xmppRegistTokenUpStream(token);
                }
            }, 1000);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        if(message != null) {
            // PUSHTYPE decides the route: "N" is a user-visible push and "A" is a control message.
            // Any other value, or a missing key, drops the message without any action.
            String PUSHTYPE = message.getData().get("PUSHTYPE");
            if (PUSHTYPE != null && PUSHTYPE.equals("N")) {
                // When the user has disabled notifications, the message is neither acknowledged
                // with RECEIVED_PUSH nor shown.
                if(NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                    ToastMessage.instance(getApplicationContext()).call("RECEIVED_PUSH", null, message, null);
                    try {
                        String customKey = message.getData().get("customKey");
                        // save_ids acts as the duplicate filter, and the message is displayed only
                        // when it returns true. customKey is preferred as the id, and messageId is
                        // used when customKey is absent or empty.
                        if (customKey != null && !customKey.isEmpty()) {
                            if (ToastMessage.instance(getApplicationContext()).save_ids(customKey)) {
                                notification(message);
                            }
                        } else {
                            if (ToastMessage.instance(getApplicationContext()).save_ids(message.getData().get("messageId"))) {
                                notification(message);
                            }
                        }

                    } catch (Exception e) {
                        // Any exception while de-duplicating or displaying hands the message to
                        // the Toast base class instead.
                        super.onMessageReceived(message);
                    }
                }
            } else if (PUSHTYPE != null && PUSHTYPE.equals("A")) {
                // For control messages the "type" key selects the command. An unrecognised type
                // does nothing, while a missing type is answered with APP_ALIVE.
                String cmd = message.getData().get("type");
                if (cmd != null) {
                    if (cmd.equals("register")) {
                        // Passes null rather than a token, leaving ToastMessage to decide what to
                        // register.
                        ToastMessage.instance(getApplicationContext()).update_token(null);
                    } else if (cmd.equals("received")) {
                        // 메시지 수신 유무
                        ToastMessage.instance(getApplicationContext()).call("RECEIVED_PUSH", null, message, null);
                    } else if (cmd.equals("delete")) {
                        // 토큰 삭제
                        try {
                            // deleteInstanceId is a blocking call that invalidates the current
                            // instance token. A token generated afterwards arrives through
                            // onNewToken.
                            FirebaseInstanceId.getInstance().deleteInstanceId();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // 어플 포그라운드 유무
                    ToastMessage.instance(getApplicationContext()).call("APP_ALIVE", null, null, null);
                }
            }
        }
    }

    @Override
    public void onMessageSent(String msgId){
        super.onMessageSent(msgId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent){
        super.onTaskRemoved(rootIntent);
        // Restarts GCMIntentService when the task is removed. It does this by re-targeting the
        // same root Intent, so its action and extras are reused and the passed Intent object
        // itself is modified.
        startService(rootIntent.setComponent(new ComponentName(getPackageName(), GCMIntentService.class.getName())));
    }

    /**
     * Displays one accepted "N" message. In the foreground it only injects the data into the
     * current MainActivity web view; otherwise it builds a system notification. Both paths first
     * parse mps.ext, a pipe-separated string whose third and fourth fields become bcd and sno.
     */
    private void notification(final RemoteMessage message) {

        String BCD = "";
        String SNO = "";
        String SIMG = "";

        if(ActivityLifecycleTracker.isForeground()){
            try {
                // mps arrives as a JSON string inside the data map. A missing or malformed mps or
                // ext falls into the empty catch, which leaves bcd, sno and the image empty while
                // the message is still delivered.
                JSONObject mps = new JSONObject(message.getData().get("mps"));
                String EXT = mps.getString("ext");
                if (!EXT.equals("")) {
                    ArrayList extFields = callbackEXTData(EXT);
                    if(extFields.size() > 3) {
                        BCD = (String) extFields.get(2);
                        SNO = (String) extFields.get(3);
                    }
                    if(extFields.size() > 4) {
                        SIMG = (String) extFields.get(4);
                    } else if(extFields.size() == 2) {
                        // A two-field ext whose second field is "test" suppresses the message
                        // entirely. The same check exists in the background branch.
                        if (extFields.get(1).equals("test")) return;
                    }
                }
            } catch (Exception e) {}

            Activity activity = ActivityHistoryManager.getInstance().getTopActivity();
            // If the top activity is not a MainActivity, or is null, a foreground message produces
            // no visible output at all.
            if(activity instanceof MainActivity) {
                final String finalBcd = BCD;
                final String finalSno = SNO;
                final String finalImage = SIMG;
                // WebView calls must run on the UI thread, so the script is posted through
                // runOnUiThread rather than run on the messaging thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject JSON = new JSONObject();
                            JSON.put("title", message.getData().get("title"));
                            JSON.put("MESSAGE", message.getData().get("body"));
                            JSON.put("bcd", finalBcd);
                            JSON.put("sno", finalSno);
                            JSON.put("imgUrl", finalImage);
                            // run is true on this live foreground path. The background path stores
                            // the same kind of JSON with run set to false.
                            JSON.put("run", true);
                            ((MainActivity)activity).getCurrentMPWebView()
                                    .loadUrl("javascript:pushReceiver(" + JSON.toString() + ")");
                        } catch (Exception e){}
                    }
                });
            }


        } else {
            // EXT is declared outside the try because the JSON stored further down includes the
            // raw ext string.
            String EXT = "";
            try {
                JSONObject mps = new JSONObject(message.getData().get("mps"));
                EXT = mps.getString("ext");
                if (!EXT.equals("")) {
                    ArrayList extFields = callbackEXTData(EXT);
                    if(extFields.size() > 3) {
                        BCD = (String) extFields.get(2);
                        SNO = (String) extFields.get(3);
                    } else if(extFields.size() > 4) {
                        SIMG = (String) extFields.get(4);
                    } else if(extFields.size() == 2) {
                        if (extFields.get(1).equals("test")) return;
                    }
                }
            } catch (Exception e) { }

            // A value of -100 is treated as meaning no custom sound resource. Any other value is
            // used as a raw resource id wherever the sound is chosen below.
            int resourceId = Utility.getInstance(getApplicationContext()).getResourceId();
            Intent intent = new Intent(getApplicationContext(), Startup.class);
            // By default a tap launches Startup. On API 17+, where Activity.isDestroyed exists, a
            // tap opens BaseActivity instead when the app is in the background and the top
            // activity is still alive. A null top activity throws NullPointerException, which
            // keeps Startup as the target.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    Activity topV = ActivityHistoryManager.getInstance().getTopActivity();
                    if (ActivityLifecycleTracker.isBackground() && !topV.isDestroyed()) {
                        intent = new Intent(getApplicationContext(), BaseActivity.class);
                        try {
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        } catch(NullPointerException e){}
                    }
                } catch (NullPointerException e) {

                }
            }
            // SINGLE_TOP keeps a second copy from stacking when the target activity is already on
            // top.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = null;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
                // PendingIntent, which is updated in place. FLAG_IMMUTABLE is added only from API
                // 23, where that flag exists.
                pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // DELETE
            Intent move = new Intent(getApplicationContext(), NotificationDeleteReceiver.class);
            move.setAction("notification_cancelled");
            try {
                JSONObject JSON = new JSONObject();
                JSON.put("EXT", EXT);
                JSON.put("title", message.getData().get("title"));
                JSON.put("bcd", BCD);
                JSON.put("sno", SNO);
                JSON.put("run", false);
                // The message details go into the shared jsonMessage variable rather than into
                // Intent extras. Each new background message overwrites it, so only the most
                // recent one is available afterwards.
                CommonLibUtil.setVariable("jsonMessage",JSON.toString());
            } catch (Exception e) { }


            PendingIntent pi = null;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // When the user dismisses the notification, this broadcast reaches
                // NotificationDeleteReceiver with the action notification_cancelled.
                pi = PendingIntent.getBroadcast(getApplicationContext(),0, move,PendingIntent.FLAG_IMMUTABLE);
            } else {
                pi = PendingIntent.getBroadcast(getApplicationContext(),0, move,0);
            }

            if(resourceId != -100) {
                // A custom sound is addressed as an android.resource URI built from the package
                // name and the numeric resource id.
                defaultSoundUri = Uri.parse("android.resource://com.jt.alimee/" + resourceId);
            }

            // The builder's channel id is the package name, which matches the single channel
            // recreated below on API 26+.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), getApplicationContext().getPackageName())
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setDeleteIntent(pi)
                    .setSmallIcon(R.drawable.noti_icon4)
                    .setLargeIcon((BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher)))
                    .setContentTitle(message.getData().get("title"))
                    .setContentText(message.getData().get("body"))
                    .setPriority(NotificationCompat.PRIORITY_MAX);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                if (notificationManager != null) {
                    // A channel's sound and importance cannot be changed after it is created. So
                    // on every notification, each existing channel is deleted and the one channel
                    // is recreated with the current settings.
                    for (NotificationChannel notificationChannel : notificationManager.getNotificationChannels()) {
                        try {
                            notificationManager.deleteNotificationChannel(notificationChannel.getId());
                        } catch (Exception ee){}
                    }
                }
                NotificationChannel notificationChannel = new NotificationChannel(getApplicationContext().getPackageName(), "아이알리미", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("아이 알리미 3.0 Push");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[] { 100, 100, 100, 100 });

                // The channel itself is silent. On API 26+ a custom sound is played directly by
                // UpnsNotifyHelper, and without one the notification plays no channel sound.
                notificationChannel.setSound(null, null);

                if(resourceId != -100) {
                    UpnsNotifyHelper.exWNplayAudio(getApplicationContext(), resourceId);
                }

                notificationBuilder.setChannelId(getApplicationContext().getPackageName());
                notificationManager.createNotificationChannel(notificationChannel);

            } else {
                // Before API 26 there are no channels, so the sound is set on the notification
                // itself.
                notificationBuilder.setSound(defaultSoundUri);
            }
            Notification notification = notificationBuilder.build();
            // These legacy sound and vibrate fields take effect only before API 26; on later
            // versions the channel controls sound and vibration. Without a custom resource, the
            // user's current default notification sound is read at this moment.
            if(resourceId != -100) {
                notification.sound = Uri.parse("android.resource://com.jt.alimee/" + resourceId);
            } else {
                notification.sound = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
            }
            notification.vibrate = new long[]{ 100, 100, 100, 100 };
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // The fixed id 0 replaces any previous notification posted here, so at most one of
            // them is shown at a time.
            notificationManager.notify(0, notification);
        }
    }

    /**
     * Splits on a literal pipe, escaped because split takes a regex. A null EXT returns null,
     * which makes the caller's size() throw into its catch. split drops trailing empty fields, so
     * "a|test||" yields two fields and triggers the test check.
     */
    private static ArrayList callbackEXTData(String EXT) {
        ArrayList extFields = null;
        if (EXT != null) {
            String[] arrs = EXT.split("\\|");
            extFields = new ArrayList(Arrays.asList(arrs));
        }
        return extFields;
    }

    /**
     * Processes a raw UPNS payload on the main looper. A payload containing DOZ_DUMMY is a wake-up
     * signal that restarts the UPNS connection. Any other payload is de-duplicated by seqNo,
     * decrypted when marked, and rebroadcast as .GCM_MESSAGE_ARRIVED.
     */
    private void generateNotification(String JsonString, String seqNo) {
        PushLog.i("notificatoin", JsonString);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if(TextUtils.isEmpty(JsonString)){
                        PushLog.d("GCMIntentService", "JsonString::: " + JsonString);
                        return;
                    }

                    if (JsonString.contains("DOZ_DUMMY")) {
                        Logger.i("UPNS START : true");
                        // Clears UPNS_STOP first, even when the sequence number turns out to be a
                        // repeat.
                        PushUtils.setBoolToStorage("UPNS_STOP", false, getApplicationContext());

                        // This branch only checks the stored sequence numbers; nothing in it
                        // records seqNo.
                        if (PushUtils.isSavedSeqNos(getApplicationContext(), seqNo)) {
                            Logger.i("UPNS is already received ");
                            return;
                        }
                        PushLog.d("GCM IntentService", "[IntentService] DOZ_DUMMY received.");
                        try {
                            // scheduleAlarms and setAlarmManager swallow their own errors. An
                            // exception from setScreenLock, however, skips setConnectService.
                            scheduleAlarms(getApplicationContext());
                            setAlarmManager();
                            UPNSJobService.getInstance().setScreenLock(true, getApplicationContext());
                            setConnectService();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // new Handler() binds to the current thread's looper, which is the main
                        // looper because this code runs inside a Runnable posted there.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PushLog.i("GCM IntentService", "[IntentService] doze.");
                                NotificationManager notificationManager = (NotificationManager) getBaseContext().getSystemService(NOTIFICATION_SERVICE);
                                // Removes the silent placeholder that createGcmNotification posts
                                // under the same tag and id.
                                notificationManager.cancel(".DOZE_DUMMY_STRING", 0);
                                PushLog.d("GCM IntentService", "[IntentService] DOZE NOTIFICATION CANCEL");

                                boolean doze_delay = PushUtils.getBoolFromStorage("KEY_IS_DOZEMODE_DELAY_CONNECTION", getApplicationContext(), true);
                                Logger.i("doze delay :" + doze_delay);
                                // The stored flag defaults to true, so unless it is set otherwise
                                // the main thread pauses here for three seconds before logging.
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

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Five seconds after the doze signal, the screen lock is released
                                // and taken again. It is released for good fifteen seconds later,
                                // about twenty seconds after the signal.
                                UPNSJobService.getInstance().setScreenLock(false, getApplicationContext());
                                UPNSJobService.getInstance().setScreenLock(true, getApplicationContext());
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        UPNSJobService.getInstance().setScreenLock(false, getApplicationContext());
                                    }
                                }, 15 * 1000);
                            }
                        }, 5000);
                    } else {
                        // The sequence number is recorded before the payload is parsed. A second
                        // delivery with the same seqNo is therefore dropped even if the first one
                        // failed to parse.
                        if (!PushUtils.isSavedFCMSeqNos(getApplicationContext(), seqNo)) {
                            PushUtils.setFCMSeqNos(getApplicationContext(),seqNo);
                        } else {
                            PushLog.d("fcm multi push", "============== multiple fcm message seqno [ " + seqNo + "] exception =============");
                            return;
                        }

                        JSONObject payload = new JSONObject(JsonString);
                        JSONObject aps = payload.optJSONObject("aps");
                        JSONObject mps = payload.optJSONObject("mps");
                        // mps is null when the payload has no "mps" object; the payload is then
                        // passed on unchanged.
                        PushUtils.getJsonString(mps, "appid", "");
                        String packageName = getApplicationContext().getPackageName();
                        // For a package named com.jt.alimee, the action is
                        // com.jt.alimee.GCM_MESSAGE_ARRIVED.
                        String broadcastName = packageName + ".GCM_MESSAGE_ARRIVED";

                        Intent intent = new Intent(broadcastName);
                        String enc = PushUtils.getJsonString(mps, "enc", "");

                        // enc selects the key. PBK uses the key held by PushAESUtil, PVK uses the
                        // stored GCM_PSID, and any other value leaves the payload as received.
                        if (enc.equals("PBK")) {

                            String seckey = "";
                            try {
                                PushAESUtil aes = PushAESUtil.getInstance(getApplicationContext());
                                seckey = aes.decrypt(aes.getkey());
                                // A 16-character key is doubled to 32 characters before SEED uses
                                // it. Other lengths are used unchanged, and a failure leaves the
                                // key empty.
                                if (seckey.length() == 16) {
                                    seckey = seckey + seckey;
                                }
                            } catch (Exception e) {

                            }

                            // alert and ext are decrypted separately, so one can fail and stay
                            // encrypted while the other is replaced.
                            String encryptedData = PushUtils.getJsonString(aps, "alert", "");
                            String plantext = "";
                            try {
                                plantext = new String(SEED.decryptFromBase64(encryptedData, seckey));
                                aps.put("alert", plantext);
                                // aps and mps are written back as JSON strings rather than nested
                                // objects, so readers of the JSON extra see them as string values.
                                payload.put("aps", aps.toString());
                                Logger.w(plantext);
                            } catch (Exception e) {
                                Logger.e("[IntentService] alert decrypt error");
                            }

                            encryptedData = PushUtils.getJsonString(mps, "ext", "");
                            try {
                                plantext = new String(SEED.decryptFromBase64(encryptedData, seckey));
                                mps.put("ext", plantext);
                                payload.put("mps", mps.toString());
                                Logger.w(plantext);
                            } catch (Exception e) {
                                Logger.e("[IntentService] ext decrypt error");
                            }
                        } else if (enc.equals("PVK")) {
                            String encryptedData = PushUtils.getJsonString(aps, "alert", "");
                            String plantext = "";
                            // The PVK key is the stored UPNS token itself, read with no default
                            // value.
                            String seckey = PushUtils.getStringFromStorage("GCM_PSID", getApplicationContext());
                            try {
                                plantext = new String(SEED.decryptFromBase64(encryptedData, seckey));
                                aps.put("alert", plantext);
                                payload.put("aps", aps.toString());
                                Logger.w(plantext);
                            } catch (Exception e) {
                                Logger.e("[IntentService] alert decrypt error");
                            }

                            encryptedData = PushUtils.getJsonString(mps, "ext", "");
                            try {
                                plantext = new String(SEED.decryptFromBase64(encryptedData, seckey));
                                mps.put("ext", plantext);
                                payload.put("mps", mps.toString());
                                Logger.w(plantext);
                            } catch (Exception e) {
                                Logger.e("[IntentService] ext decrypt error");
                            }

                        }
                        // Receivers get the processed JSON alongside the untouched original, both
                        // as a String and as bytes in the platform default charset.
                        intent.putExtra("JSON", payload.toString());
                        intent.putExtra("PSID", PushUtils.getStringFromStorage("GCM_PSID", getApplicationContext()));
                        intent.putExtra("ORIGINAL_PAYLOAD_STRING", JsonString);
                        intent.putExtra("ORIGINAL_PAYLOAD_BYTES", JsonString.getBytes());

                        // KEY_USE_SCREEN_LOCK defaults to true, so unless it is turned off the
                        // screen lock is held for 15 seconds around the broadcast.
                        boolean isUseScreenLock = PushUtils.getBoolFromStorage("KEY_USE_SCREEN_LOCK", getApplicationContext(), true);
                        if (isUseScreenLock) {
                            UPNSJobService.getInstance().setScreenLock(true, getApplicationContext());
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    UPNSJobService.getInstance().setScreenLock(false, getApplicationContext());
                                }
                            }, 15 * 1000);
                        }

                        PushUtils.registerAndBroadCastForAndroidManifest(getApplicationContext(), ".GCM_MESSAGE_ARRIVED", intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Returns the label from the application's label resource. It returns DUMMY when labelRes is 0
     * (no label resource) or when the lookup throws.
     */
    private static String getApplicationName(Context context) {
        String appName;
        try {
            int resId = context.getApplicationInfo().labelRes;
            appName = resId == 0 ? "DUMMY" : context.getString(resId);
        } catch (Exception e) {
            appName = "DUMMY";
        }
        return appName;
    }

    /**
     * Posts an empty, silent, max-priority notification under the tag .DOZE_DUMMY_STRING and id 0.
     * The doze path in generateNotification cancels it using the same pair.
     */
    private void createGcmNotification(Context context) throws Exception {

        Intent pushIntent = new Intent();

        PendingIntent contentIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_NO_CREATE returns null unless a matching PendingIntent already exists, in which
            // case the notification has no tap action.
            contentIntent = PendingIntent.getActivity(context, 0, pushIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = PendingIntent.getActivity(context, 0, pushIntent, PendingIntent.FLAG_NO_CREATE);
        }

        String icon = "doze";
        // The small icon is looked up by the drawable name doze. getIdentifier returns 0 when no
        // such drawable exists.
        int iconID = this.getResources().getIdentifier(icon, "drawable", getPackageName());
        String packagename = context.getPackageName();

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context.getApplicationContext());

        // A pattern of a single 0 means no delay and no vibration segments, so the notification
        // does not vibrate.
        mBuilder.setVibrate(new long[] { 0 });

        mBuilder.setSmallIcon(iconID)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setTicker("")
                .setContentTitle("")
                .setContentText("");

        mNotificationManager.notify(".DOZE_DUMMY_STRING", 0, mBuilder.build());
    }

    /**
     * Starts UPNSConnectService with the .RESTART_PUSHSERVICE action and takes the screen lock.
     * KEY_IS_DUMMY_RECONNECT (default false) chooses between an immediate, unconditional start and
     * a cancelled reconnect followed by a delayed start.
     */
    private void setConnectService(){
        boolean useForeground = PushUtils.getBoolFromStorage("KEY_IS_DUMMY_RECONNECT", getApplicationContext(), false);
        if(useForeground) {
            UPNSJobService.getInstance().cancelReconnect(getApplicationContext());

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After 100 ms the start is skipped if UPNSJobService already reports a
                    // foreground service.
                    if (!UPNSJobService.getInstance().getIsForegroundService()) {
                        Intent i = new Intent(getApplicationContext(), UPNSConnectService.class);
                        i.setAction(".RESTART_PUSHSERVICE");
                        // ContextCompat uses startForegroundService on API 26+ and startService
                        // before that. On 26+ the started service must call startForeground
                        // promptly.
                        ContextCompat.startForegroundService(getApplicationContext(), i);
                        UPNSJobService.getInstance().setScreenLock(true, getApplicationContext());
                    }
                }
            }, 100);
        }else {
            Intent i = new Intent(this, UPNSConnectService.class);
            i.setAction(".RESTART_PUSHSERVICE");
            ContextCompat.startForegroundService(this, i);
            UPNSJobService.getInstance().setScreenLock(true, this);
        }
    }

    /**
     * Sets an exact alarm two seconds ahead on the elapsed-realtime clock, allowed to fire during
     * doze idle. It delivers the .ACTION_UPNS broadcast with BUNDLE set to .ALARM_ON. Request code
     * 0 with FLAG_UPDATE_CURRENT makes each call replace the alarm still pending from the previous
     * one.
     */
    private void setAlarmManager(){
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent mIntent = new Intent(this, UpnsActionReceiver.class);
                mIntent.setAction(getApplicationContext().getPackageName() + ".ACTION_UPNS");
                mIntent.putExtra("BUNDLE", ".ALARM_ON");

                PendingIntent mPendingIntent = PendingIntent.getBroadcast(this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                AlarmManager mAlarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
                long triggerTime = 2 * 1000;
                mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + triggerTime, mPendingIntent);
            }
        }catch (Exception e){
        }
    }

    /**
     * Schedules an alarm clock 500 ms ahead on the wall clock, with no show intent. Its Intent has
     * no action, so it is distinct from setAlarmManager's alarm and both can be pending at once.
     * Errors and devices below API 23 are ignored.
     */
    static void scheduleAlarms(Context context) {
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);

                Intent intent = new Intent(context, UpnsActionReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
                AlarmManager.AlarmClockInfo info =
                        new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + 500, null);

                alarmManager.setAlarmClock(info, pendingIntent);
            }
        }catch (Exception e){
        }
    }

    private void xmppRegistTokenUpStream(String token) {
        String old_token = PushUtils.getStringFromStorage("GCM_PSID", getApplicationContext(), "");
        if (!TextUtils.isEmpty(old_token)) {
            if (old_token.equals(token)) {
                Logger.e("TOKEN IS SAME");
                return;
            }
        }
        try{
            String  senderID    = PushHandler.getInstance().getPushConfigInfo(getApplicationContext()).getGcmSenderId();
            String CUID = PushUtils.getStringFromStorage("CUID", getApplicationContext());

            if(TextUtils.isEmpty(CUID)){
                Log.i("CustomIntentService", "CUID IS NULL");
                return;
            }

            String CNAME = PushUtils.getStringFromStorage("CNAME", getApplicationContext());
            String PHONENUM = PushUtils.getPhoneNumber(getApplicationContext());
            String DEVICEID = PushUtils.getDeviceId(getApplicationContext());
            FirebaseMessaging mFirebaseMessaging = FirebaseMessaging.getInstance();
            RemoteMessage msg = new RemoteMessage.Builder(senderID + "@fcm.googleapis.com")
                    .setMessageId(System.currentTimeMillis() + "")
                    .addData("MSGKIND", "refreshToken")
                    .addData("DEVICEID", DEVICEID)
                    .addData("CUID", "GUEST")
                    .addData("CNAME", "GUEST")
                    .addData("PNSID", "GCM")
                    .addData("PHONENUM", PHONENUM)
                    .build();
            Logger.i(msg.getData().toString());
            Logger.i(msg.getSenderId());
            mFirebaseMessaging.send(msg);
        } catch (Exception e) {
            // Failures are reported through ToastMessage rather than thrown to the caller.
            ToastMessage.instance(getApplicationContext()).error(e);
        }
    }
}
