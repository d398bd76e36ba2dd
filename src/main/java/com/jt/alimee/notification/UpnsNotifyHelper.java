/*
 * Turns a push message in JSON form into either a system notification or a call into the app's web
 * page. showNotification reads the EXT field; if EXT is a URL, it fetches the text on a worker
 * thread and comes back through a Handler. createNotification then splits the text on "|" and
 * picks a plain notification or a big-picture one. The run flag decides between posting a
 * notification (false) and passing the JSON to the top MainActivity's web view (true). Sound plays
 * through the shared MediaPlayer and SoundPool fields of ExtendWNInterface, and static fields
 * carry the image request across the async download.
 */
package com.jt.alimee.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationCompat;

import com.jt.alimee.R;
import com.jt.alimee.Startup;
import com.jt.alimee.implementation.ExtendWNInterface;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dorvadex.a.utility.Utility;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import m.client.android.library.core.managers.ActivityHistoryManager;
import m.client.android.library.core.utils.CommonLibUtil;
import m.client.android.library.core.view.MainActivity;
import m.client.push.library.common.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * @Description
 *	This class prepare the notification, media player to play the notification's sound. It also initializes the values of each fields of the notification
 * </pre>
 */
public class UpnsNotifyHelper{

    /** Tag.. */
	private static final String TAG = "UpnsNotifyHelper";
    /**
     * Set on every showNotification call and read by both notification builders for the sound
     * resource id, so showNotification must run before either builder.
     */
    private static Utility util;

    /**
     * Stream id returned by the last SoundPool.play call; exWNstopAudio passes it to
     * SoundPool.stop.
     */
    static int soundid = -1;

    /**
     * Reassigned to the package name each time a notification is built, and used both as the
     * builder's channel id and as the id of the channel that is created.
     */
    public static String NOTIFICATION_CHANNEL_ID = "";
    /**
     * Channel display name, rebuilt as the app name plus "3.0 Push" before each channel is
     * created.
     */
    public static CharSequence name = "";

    /**
     * Needs SEQNO in jsonMsg, or getString throws before anything is shown. A missing EXT acts as
     * an empty string, which is not a URL and takes the direct path with ext "".
     */
    public static void showNotification(final Context context, final JSONObject jsonMsg, final String psid,final String encryptData, final boolean run) throws Exception{
        util = Utility.getInstance(context);
        String seqNumber = jsonMsg.getString("SEQNO");
        String ext = "";
        if(jsonMsg.has("EXT")){
            ext = jsonMsg.getString("EXT");
        }
        if(ext.startsWith("http")){
            //EXT가 URL이면 내용을 받아온 뒤 처리
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Only a message with what 0 is handled; its obj is taken as the fetched body,
                    // and other message codes produce no notification.
                    if (msg.what == 0) {
                        String body = (String) msg.obj;
                        // A null body skips the rewriting, and createNotification then gets null
                        // and returns without showing anything.
                        if (body != null) {
                            // Each backslash becomes a forward slash, so "a\b" turns into "a/b"
                            // before the placeholders are substituted.
                            body = body.replaceAll("\\\\","/");
                            try {
                                //html 치환
                                if(jsonMsg.has("TYPE") && jsonMsg.getString("TYPE").equals("R")){
                                    String var = jsonMsg.getString("VAR");
                                    Map<String,String> map = new HashMap<String,String>();
                                    if(var != null){
                                        // VAR values are split on "|" and numbered from 1. For
                                        // example, VAR "A|3" maps %VAR1% to "A" and %VAR2% to "3".
                                        String[] arryVar = var.split("\\|");
                                        for(int j=0; j<arryVar.length;j++){
                                            map.put("%VAR"+(j+1)+"%",arryVar[j]);
                                        }
                                        for(String key : map.keySet()){
                                            // Keys and values are replaced as plain text, so a
                                            // "$" or "\" in a VAR value stays as it is.
                                            body = body.replace(key, map.get(key));
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs whether or not the substitution succeeded; a JSONException only
                        // skips the replacement.
                        createNotification(context, jsonMsg, psid,encryptData, body, run);
                    }
                }
            };
            // The fetch runs on its own thread, and the result comes back only through the handler
            // above.
            HttpGetStringThread htmlText = new HttpGetStringThread(handler, ext);
            htmlText.start();
        }else {
            createNotification(context, jsonMsg, psid, encryptData, ext, run);
        }
    }

    /**
     * Parses the "|"-separated EXT text to pick a layout. A null ext produces no notification, and
     * any exception along the way is printed and swallowed.
     */
    private static void createNotification(Context context, JSONObject jsonMsg, String psid, String encryptData, String ext, boolean run){
        ArrayList<String> arrayList = null;

        if(ext != null){
            String[] arrStr = ext.split("\\|");
            arrayList = new ArrayList<String>(Arrays.asList(arrStr));
        }

        if(arrayList != null){
            if(arrayList.size() > 0){
                try {
                    // Puts the resolved text back under EXT, so after a URL fetch the JSON sent on
                    // carries the fetched body instead of the URL.
                    jsonMsg.remove("EXT");
                    jsonMsg.put("EXT", ext);
                    // A first field of "0" marks plain text. With "0|hello", defaultNotification
                    // gets "hello" as its html argument and the whole ext for the bcd/sno lookup.
                    if(arrayList.get(0).equals("0")){
                        defaultNotification(context,jsonMsg,arrayList.get(1), psid, ext, encryptData, run);
                    }else{
                        // Three or more fields give an image notification. With five or more, the
                        // image path is field 4 ("1|a|b|c|img.png" gives "img.png"); with three or
                        // four, it is field 2 ("1|a|img.png" gives "img.png").
                        if(arrayList.size() > 2){
                            //이미지 노티피케이션
                            if(arrayList.size() >= 5) {
                                showImageNotification(context, jsonMsg, jsonMsg.getString("MESSAGE"), arrayList.get(4), psid, ext, run);
                            }else{
                                showImageNotification(context, jsonMsg, jsonMsg.getString("MESSAGE"), arrayList.get(2), psid, ext, run);
                            }
                        }else{
                            // One or two fields with a first field other than "0", such as "1|x",
                            // fall back to a plain notification and pass the whole ext as html.
                            defaultNotification(context,jsonMsg,ext, psid, ext, encryptData, run);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same split as createNotification: returns null for a null ext, otherwise every "|"-separated
     * field in order.
     */
    private static ArrayList callbackEXTData(String ext) {
        ArrayList<String> arrayList = null;
        if(ext != null){
            String[] arrStr = ext.split("\\|");
            arrayList = new ArrayList<String>(Arrays.asList(arrStr));
        }
        return arrayList;
    }

    /**
     * <pre>
     * This function is used to:
     *  - prepare values to send as the notification message
     * </pre>
     * @param context
     * @param jsonMsg
     * @throws Exception
     */
    private static void defaultNotification(Context context, JSONObject jsonMsg, String html, String psid, String ext, String encryptData, boolean run) throws Exception {

        // Fixed description text for the channel; the channel's visible name comes from the static
        // name field.
        final String NOTIFICATION_CHANNEL_NAME = "아이알리미 3.0 Push";
        NOTIFICATION_CHANNEL_ID = context.getPackageName();
        name = context.getString(R.string.app_name) + "3.0 Push";
        int resId = util.getResourceId();
        String title = jsonMsg.getString("MESSAGE");
        // This local shadows the static name field; it becomes the notification title, while the
        // channel below reads UpnsNotifyHelper.name explicitly.
        final String name = context.getString(R.string.app_name);//응용지 이름
        int rowNum = Integer.parseInt(jsonMsg.getString("SEQNO"));

        String bcd = "";
        String sno = "";
        // bcd and sno come from fields 2 and 3 of ext when there are at least four fields. For
        // example, "1|a|B1|S9" gives bcd "B1" and sno "S9"; otherwise both stay empty.
        if(ext != null && !ext.equals("")) {
            try {
                ArrayList list = callbackEXTData(ext);
                if(list.size() > 3){
                    bcd = (String)list.get(2);
                    sno = (String)list.get(3);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        // These keys and run are added to jsonMsg, so both the launch path and the web view path
        // see them.
        jsonMsg.put("bcd",bcd);
        jsonMsg.put("sno",sno);
        jsonMsg.put("run", run);

        // With run false, a system notification is posted that opens Startup. With run true, the
        // JSON goes straight to the page in the foreground MainActivity.
        if(!run) { //푸시 실행
            Intent intent = new Intent(context, Startup.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            jsonMsg.put("title", title);

            // The launch intent carries no extras here; the payload is handed over through
            // CommonLibUtil's "jsonMessage" variable instead.
            CommonLibUtil.setVariable("jsonMessage", jsonMsg.toString());

            PendingIntent contextIntent;
            // FLAG_IMMUTABLE exists only from API 23. Request code 0 with FLAG_UPDATE_CURRENT
            // means every notification reuses one PendingIntent slot.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                contextIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                contextIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Broadcasts the "notification_cancelled" action to NotificationDeleteReceiver when
            // the user dismisses the notification.
            Intent nIntent = new Intent(context, NotificationDeleteReceiver.class);
            nIntent.setAction("notification_cancelled");

            PendingIntent deleteintent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                deleteintent = PendingIntent.getBroadcast(context, 0,
                        nIntent, PendingIntent.FLAG_MUTABLE);
            } else {
                deleteintent = PendingIntent.getBroadcast(context, 0,
                        nIntent, 0);
            }
            // A resource id of -100 means no custom sound was found; any other id becomes an
            // android.resource URI under the app's package.
            if(resId != -100) {
                sound = Uri.parse("android.resource://com.jt.alimee/" + resId);
            }
            else {
                Log.w(TAG, "defaultNotification, Notification-sound not found");
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                    .setAutoCancel(true)
                    .setContentIntent(contextIntent)
                    .setDeleteIntent(deleteintent)
                    .setSmallIcon(R.drawable.noti_icon4)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(name)
                    .setContentText(title)
                    .setPriority(NotificationCompat.PRIORITY_MAX);

            // Android O 이상: 기존 채널 삭제 후 새 채널 생성
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                if(manager != null){
                    List<NotificationChannel> channelList = manager.getNotificationChannels();
                    for (int i = 0; channelList != null && i < channelList.size(); i++) {
                        try {
                            manager.deleteNotificationChannel(channelList.get(i).getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }


                AudioAttributes audioAttrs = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();

                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, UpnsNotifyHelper.name, importance);
                mChannel.setDescription(NOTIFICATION_CHANNEL_NAME);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 100, 100, 100});
                // The channel is silent, and the sound is played by hand through exWNplayAudio,
                // but only when a custom sound resource exists.
                mChannel.setSound(null, null);

                if(resId != -100) {
                    exWNplayAudio(context, resId);
                }
                else {
                    Log.w(TAG, "defaultNotification, Notification-sound not found");
                }

                builder.setChannelId(NOTIFICATION_CHANNEL_ID);
                manager.createNotificationChannel(mChannel);
            } else {
                // Before API 26, the sound is set on the builder instead, since channels do not
                // exist there.
                builder.setSound(sound);
            }

            Notification noti = builder.build();
            // Overrides the built notification's sound on every API level: the custom resource, or
            // else the user's actual default notification sound.
            if(resId != -100) {
                noti.sound = Uri.parse("android.resource://com.jt.alimee/" + resId);
            } else {
                noti.sound = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
            }

            noti.vibrate = new long[]{100, 100, 100, 100};
            noti.flags |= Notification.FLAG_AUTO_CANCEL;
            // Notification id 0 is fixed, so each new push replaces the previous notification
            // instead of adding another.
            manager.notify(0, noti);

        } else {

            // When the app is running, the JSON is delivered to the top activity only if it is a
            // MainActivity; otherwise the message is dropped.
            final Activity activity = ActivityHistoryManager.getInstance().getTopActivity();
            if(activity != null && activity instanceof MainActivity) {

                final String jsonData = jsonMsg.toString();

                // The web view is touched on the UI thread, as WebView calls require, and the
                // page's pushReceiver function receives the JSON object literal.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((MainActivity)activity).getCurrentMPWebView().loadUrl("javascript:pushReceiver("+jsonData+")");
                    }
                });
            }
        }
    }

    /**
     * Plays one notification sound and stops any earlier one first, so at most one MediaPlayer or
     * SoundPool is live in ExtendWNInterface at a time.
     */
    public static void exWNplayAudio(Context context, int resSoundId){
        Log.i(TAG, "exWNplayAudio, resSoundId=" + resSoundId);
        exWNstopAudio();

        // -100 selects the device's default notification sound through MediaPlayer; any other
        // value is treated as a raw resource id for SoundPool.
        if (resSoundId == -100)//기본링톤
        {
            ExtendWNInterface.mPlayer = new MediaPlayer();
            Uri soundUri = RingtoneManager.getActualDefaultRingtoneUri(context.getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);

            if (soundUri != null) {
                try {
                    ExtendWNInterface.mPlayer.setDataSource(context.getApplicationContext(), soundUri);

                    // AudioAttributes exist from API 21; older devices select the notification
                    // stream instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .build();
                        ExtendWNInterface.mPlayer.setAudioAttributes(audioAttributes);
                    } else {
                        ExtendWNInterface.mPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                    }

                    // prepare() is synchronous here, so start() below runs on a player that has
                    // loaded its source when no IOException occurred.
                    ExtendWNInterface.mPlayer.prepare();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            ExtendWNInterface.mPlayer.start();
        }
        else //커스텀링톤
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();

                ExtendWNInterface.soundPool = new SoundPool.Builder()
                        .setAudioAttributes(audioAttributes)
                        .build();
            } else {
                // Before API 21, the SoundPool constructor is used with at most one stream on the
                // notification stream.
                ExtendWNInterface.soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
            }

            Logger.i("sok resSoundId = " + resSoundId);
            // Loading is asynchronous, so playback happens only in the load-complete callback set
            // just below.
            ExtendWNInterface.resSound = ExtendWNInterface.soundPool.load(context, resSoundId, 1);
            ExtendWNInterface.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // The sound plays only when Utility.PHONE_STATUS equals CALL_STATE_IDLE, so
                    // nothing plays during a ringing or active call.
                    if(Utility.PHONE_STATUS == TelephonyManager.CALL_STATE_IDLE) {
                        try {
                            soundid = ExtendWNInterface.soundPool.play(ExtendWNInterface.resSound, 1.0f, 1.0f, 0, 0, 1.0f);
                            // The stream id is also published under "playSoundId" through
                            // CommonLibUtil, next to the static soundid.
                            CommonLibUtil.setVariable("playSoundId", String.valueOf(soundid));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Releases both players and nulls the shared fields so the next exWNplayAudio call starts
     * fresh. Any exception is printed and swallowed, and a failure on the MediaPlayer skips the
     * SoundPool cleanup.
     */
    public static void exWNstopAudio(){
        try {
            if (ExtendWNInterface.mPlayer != null) {
                ExtendWNInterface.mPlayer.stop();
                ExtendWNInterface.mPlayer.release();
                ExtendWNInterface.mPlayer = null;
            }

            if(ExtendWNInterface.soundPool != null) {
                ExtendWNInterface.soundPool.stop(soundid);
                ExtendWNInterface.soundPool.release();
                ExtendWNInterface.soundPool = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies of the latest showImageNotification arguments, kept for DownloadFileTask, whose
     * onPostExecute reads them after the fallback download.
     */
    private static String mImg, mStrMessage, title;
    private static JSONObject mJsonMsg;
    private static Context mContext;
    private static int icon;
    private static String mPsid,  mExt;
    private static boolean mRun;

    /**
     * 푸시 왔을때 이미지 있는지 확인 후
     * @param ctx
     * @param jsonMsg
     * @param strMessage
     * @param img - 이미지 url(path)
     * @param psid
     * @param ext
     * @param run
     */
    private static void showImageNotification(Context ctx, final JSONObject jsonMsg, String strMessage, String img, String psid, String ext, boolean run) {

        // These statics must be set before the image load starts, because the failure path reads
        // them later from DownloadFileTask.
        mContext = ctx;
        mJsonMsg = jsonMsg;
        mStrMessage = strMessage;
        mImg = img;
        mPsid = psid;
        mExt = ext;
        mRun = run;

        icon = R.drawable.noti_icon4;
        title = ctx.getString(R.string.app_name);//응용지 이름

        // A trailing text "/n" is removed from the path, so a path segment starting with "n"
        // stays. Backslashes are normalized only for paths containing "https".
        mImg = mImg.replaceAll("(/n)+$","");
        // For example, "img.png/n/n" becomes "img.png"; when the path contains "https", "\" is
        // also turned into "/".
        if (mImg.contains("https")) {
            mImg = mImg.replaceAll("\\\\","/");
        }

        // Universal Image Loader is initialized with default settings before every load, and then
        // the shared singleton is used.
        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(ctx).build();
        ImageLoader.getInstance().init(imageLoaderConfiguration);
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.loadImage(mImg, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                try {
                    notificationWithBigPicture(ctx, jsonMsg, title, strMessage, icon, loadedImage, psid, ext, run, mImg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                if(mImg.startsWith("http://")) {
                    mImg = "https://" + mImg.substring("http://".length());
                }
                DownloadFileTask downloadFiles = new DownloadFileTask();
                downloadFiles.execute(mImg);
            }
        });
    }

    /**
     * Builds the same kind of notification as defaultNotification, with the bitmap as both the
     * large icon and the expanded big picture. No delete intent is set here.
     */
    private static void notificationWithBigPicture(Context context,  JSONObject jsonMsg, String title, String message, int icon, Bitmap bitmap, String psid, String ext, boolean run, String oriImg) throws Exception  {

        final String NOTIFICATION_CHANNEL_NAME = "아이알리미 3.0 Push";
        NOTIFICATION_CHANNEL_ID = context.getPackageName();
        name = context.getString(R.string.app_name) + "3.0 Push";
        int resId = util.getResourceId();

        String bcd = "";
        String sno = "";
        if(ext != null && !ext.equals("")) {
            try {
                ArrayList list = callbackEXTData(ext);
                if(list.size() > 3){
                    bcd = (String)list.get(2);
                    sno = (String)list.get(3);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        jsonMsg.put("bcd",bcd);
        jsonMsg.put("sno",sno);
        jsonMsg.put("run", run);
        // oriImg records the image path that was actually loaded, which may be the https-rewritten
        // one.
        jsonMsg.put("oriImg", oriImg);

        if(!run) { //푸시 실행
            Intent intent = new Intent(context, Startup.class);
            // Unlike defaultNotification, the payload is also passed as intent extras;
            // FLAG_UPDATE_CURRENT on request code 0 replaces the extras of any earlier pending
            // intent.
            intent.putExtra("JSON", jsonMsg.toString());
            intent.putExtra("PSID", psid);
            intent.putExtra("TITLE", message);
            intent.putExtra("EXT", ext);
            intent.putExtra("PUSH_TYPE", "UPNS");
            intent.putExtra("bcd",bcd);
            intent.putExtra("sno", sno);
            intent.putExtra("run", run);

            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            CommonLibUtil.setVariable("jsonMessage", jsonMsg.toString());

            int rowNum = 0;

            // A non-numeric or missing SEQNO is printed and left at 0 instead of stopping the
            // notification.
            try {
                rowNum = Integer.parseInt(jsonMsg.getString("SEQNO"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            PendingIntent contextIntent;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                contextIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                contextIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            if(resId != -100) {
                sound = Uri.parse("android.resource://com.jt.alimee/" + resId);
            }
            else {
                Log.w(TAG, "notificationWithBigPicture, Notification-sound not found");
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(icon)
                    .setLargeIcon(bitmap)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX);

            // The expanded view repeats the title and uses the message as its summary line under
            // the picture.
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.setBigContentTitle(title);
            bigPictureStyle.setSummaryText(message);
            bigPictureStyle.bigPicture(bitmap);
            builder.setStyle(bigPictureStyle);

            builder.setContentIntent(contextIntent);
            // Default vibration is asked for here, and the fixed pattern set on the notification
            // below also applies.
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Android O 이상: 기존 채널 삭제 후 새 채널 생성
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                if(manager != null){
                    List<NotificationChannel> channelList = manager.getNotificationChannels();
                    for (int i = 0; channelList != null && i < channelList.size(); i++) {
                        try {
                            manager.deleteNotificationChannel(channelList.get(i).getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }


                AudioAttributes audioAttrs = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();

                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
                mChannel.setDescription(NOTIFICATION_CHANNEL_NAME);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 100, 100, 100});
                mChannel.setSound(null, null);

                if(resId != -100) {
                    exWNplayAudio(context, resId);
                }
                else {
                    Log.w(TAG, "defaultNotification, Notification-sound not found");
                }

                builder.setChannelId(NOTIFICATION_CHANNEL_ID);
                manager.createNotificationChannel(mChannel);
            } else {
                builder.setSound(sound);
            }

            Notification noti = builder.build();
            if(resId != -100) {
                noti.sound = Uri.parse("android.resource://com.jt.alimee/" + resId);
            } else {
                noti.sound = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
            }

            noti.vibrate = new long[]{100, 100, 100, 100};
            noti.flags |= Notification.FLAG_AUTO_CANCEL;

            // Uses the same fixed id 0 as defaultNotification, so image and plain notifications
            // replace one another.
            manager.notify(0, noti);
        } else {

            final Activity activity = ActivityHistoryManager.getInstance().getTopActivity();
            if(activity != null && activity instanceof MainActivity) {

                final String jsonData = jsonMsg.toString();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((MainActivity)activity).getCurrentMPWebView().loadUrl("javascript:pushReceiver("+jsonData+")");
                    }
                });
            }
        }
    }

    /**
     * Fallback image download that runs when Universal Image Loader fails. It relies on the static
     * fields set by showImageNotification for everything except the image path.
     */
    public static class DownloadFileTask extends AsyncTask<String,String,Bitmap> {

        String img = null;

        @Override
        protected Bitmap doInBackground(String... params) {
            try{
                // Records the requested path so that onPostExecute can pass it on as oriImg.
                img = params[0];
                URL url = new URL(params[0]);
                URLConnection conn = url.openConnection();
                conn.connect();

                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());//Input-stream 생성
                Bitmap bm = BitmapFactory.decodeStream(bis);//이미지 파일로 부터 비트맵 생성
                bis.close();//FiIE-Io close
                return bm;
            }catch(Exception e){
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            try {
                // Runs on the main thread after the download and builds the notification from the
                // static copies of the original arguments.
                notificationWithBigPicture(mContext, mJsonMsg, title, mStrMessage, icon, bitmap, mPsid, mExt, mRun, img);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
