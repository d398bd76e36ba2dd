/*
 * Turns a received push Intent, whose extras carry the payload JSON and sometimes PSID and
 * message_encrypt, into something the user sees: a notification, a toast or the PushAlertActivity
 * popup. createNotification sends UPNS pushes to UpnsNotifyHelper and every other type to
 * createGcmNotification. createGcmNotification reads the nested aps and mps objects, posts one
 * notification and then confirms receipt through PushManager. The ext value is a pipe-separated
 * string whose third and fourth parts become bcd and sno. Static state is shared across calls:
 * lastestSeqNo suppresses a repeat of the previous toast, and the channel id and name are reset on
 * every GCM push.
 */
package com.jt.alimee.notification;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.jt.alimee.R;
import com.jt.alimee.Startup;
import com.dorvadex.a.activity.PushAlertActivity;
import com.dorvadex.a.utility.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import m.client.android.library.core.utils.CommonLibUtil;
import m.client.push.library.PushManager;

import org.json.JSONObject;

public class PushNotificationManager {
	/**
	 * Holds the seqno of the last toast shown for a non-UPNS push. Only the immediately previous
	 * value is kept, so the sequence A, B, A shows all three.
	 */
	private static String lastestSeqNo = "";
	private static final String TAG = "PushNotificationManager";
	private static Utility util;

	/**
	 * Set to the package name, and name to the app name plus 3.0 Push, at the start of each
	 * createGcmNotification call. Both stay empty until that first call.
	 */
	public static String NOTIFICATION_CHANNEL_ID ="";
	public static CharSequence name = "";


	// 노티바 정보 변환
	public static void createNotification(Context context, Intent intent, String pushType, boolean run) {
		// Any pushType other than exactly UPNS takes the GCM path. Every exception, including a
		// NullPointerException from a null pushType, is printed and swallowed, so callers never
		// learn whether anything was shown.
		try {
			if(pushType.equals("UPNS")) {
				createUpnsNotification(context, intent, run);
			}else{
				createGcmNotification(context, intent, run);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	public static boolean isRestrictedScreen(Context context){
		KeyguardManager myKM = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
		// Returns true while the lock screen is in restricted input mode.
		return myKM.inKeyguardRestrictedInputMode();
	}
	// 사용자 정의 토스트 메시지
	public static void showToast(Context context, Intent intent, String pushType) throws Exception{
			// Throws if the intent has no extras or if the JSON extra is missing or malformed, so
			// the caller must handle the Exception.
			String jsonData = intent.getExtras().getString("JSON");

			JSONObject jsonObject = new JSONObject(jsonData);

			String title = "";
			String ext = "";

			if("UPNS".equals(pushType)) {

				if (jsonObject.has("EXT")){
					ext = jsonObject.getString("EXT");
				}
				// MESSAGE is required for UPNS and throws JSONException when absent. EXT is
				// optional and otherwise stays empty.
				title = jsonObject.getString("MESSAGE");
			}else{								// 구글 푸시
				// aps and mps are read with getString and parsed again, so they may arrive either
				// as JSON strings or as nested objects.
				JSONObject jsonApsObject = new JSONObject(jsonObject.getString("aps"));
				JSONObject jsonMpsObject = new JSONObject(jsonObject.getString("mps"));

				if (jsonApsObject.has("alert")) {
					title = jsonApsObject.getString("alert");
				}

				if (jsonMpsObject.has("ext")) {
					ext = jsonMpsObject.getString("ext");
				}

				if (jsonMpsObject.has("seqno")) {
					String seqNo = jsonMpsObject.getString("seqno");

					// A seqno equal to the last one returns with no toast.
					if (lastestSeqNo.equals(seqNo))
						return;
					else
						lastestSeqNo = seqNo;
				}
			}

			// Shows the title, a colon and ext, so an alert of Hello with ext 1|x gives Hello:
			// 1|x.
			Toast.makeText(context, title + ": " + ext, Toast.LENGTH_SHORT).show();
	}

	// 새로운 액티비티 화면에 정보 출력
	public static void showNotificationPopupDialog(Context context, Intent intent, String pushType, boolean run) throws Exception{

			String jsonMessage  = intent.getExtras().getString("JSON");
			String psid = intent.getExtras().getString("PSID");
		JSONObject jsonObject = new JSONObject(jsonMessage);

			String title = "";
			String bcdStr = "";
			String ext = "";
			String snoStr = "";
			String imgUrl = "";

			if("UPNS".equals(pushType)) {

				if (jsonObject.has("EXT")){
					ext = jsonObject.getString("EXT");
				}

				title = jsonObject.getString("MESSAGE");
			}else{							// 구글 푸시

				JSONObject jsonApsObject = new JSONObject(jsonObject.getString("aps"));
				JSONObject jsonMpsObject = new JSONObject(jsonObject.getString("mps"));

				if (jsonApsObject.has("alert")) {
					title = jsonApsObject.getString("alert");
				}

				if (jsonMpsObject.has("ext")) {
					ext = jsonMpsObject.getString("ext");
				}

				if (jsonMpsObject.has("seqno")) {
					String lastseqno = jsonMpsObject.getString("seqno");

					// UPNS일 경우는 로컬 변수로 lastestseqno 체크
					if(pushType.equals("UPNS")) {
						if(lastestSeqNo.equals(lastseqno)) {
							return;
						} else {
							lastestSeqNo = lastseqno;
						}
					}
				}
			}

			// test 제거..
			try{
				// ext is split on literal pipes. Java's split drops trailing empty parts, so 1|x||
				// yields only two parts.
				if (ext != null && !ext.equals("")){

                    ArrayList<String> mSplitString = new ArrayList<>(Arrays.asList(ext.split("\\|")));
                    // With four or more parts, the third and fourth become bcd and sno. A first
                    // part of 3 also takes the fifth part as the image URL, so 3|a|B01|S9|img.png
                    // gives bcd B01, sno S9 and imgUrl img.png.
                    if (mSplitString.size() > 3){ //추가 데이터 존재시[BCD, SNO]
                        bcdStr = mSplitString.get(2);
                        snoStr = mSplitString.get(3);

						if (mSplitString.get(0).equals("3")) {
							imgUrl = mSplitString.get(4);
						}

                    }else {
                        // Exactly two parts with test as the second, such as 1|test, returns
                        // before the popup opens. With three parts and a leading 3, the third part
                        // becomes the image URL.
                        if (mSplitString.size() == 2){
                            if(mSplitString.get(1).equals("test")) {
                                return;
                            }
                        } else if(mSplitString.get(0).equals("3")) {
							imgUrl = mSplitString.get(2);
						}
                    }
				}

			}catch (Exception e) {
				// A failure here is only printed, and the popup still opens with whatever values
				// were set before it.
				e.printStackTrace();
			}

			Intent pushAlertIntent = new Intent(context, PushAlertActivity.class);
			// NEW_TASK is needed to start an activity from a non-activity Context. Together with
			// it, CLEAR_TASK clears any existing task for PushAlertActivity before the popup
			// starts.
			pushAlertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			pushAlertIntent.putExtra("title", "");
			pushAlertIntent.putExtra("msg", title);
			pushAlertIntent.putExtra("bcd", bcdStr);
			pushAlertIntent.putExtra("sno", snoStr);
			pushAlertIntent.putExtra("run", run);
			pushAlertIntent.putExtra("pushType", pushType);
			pushAlertIntent.putExtra("imgUrl", imgUrl);

			pushAlertIntent.putExtra("jsonMsg", jsonObject.toString());
			context.startActivity(pushAlertIntent);
	}

	public static void createUpnsNotification(Context context, Intent intent, boolean run) throws Exception {
		String upnsMessage_tmp = intent.getExtras().getString("JSON");
		String upnsMessage = intent.getExtras().getString("message_encrypt");


		if(upnsMessage_tmp != null) {
			// Below Android 10 every backslash becomes a slash, then each double slash is
			// collapsed, so a\/b becomes a//b and then a/b. Any double slash already in the
			// payload is collapsed too.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
				upnsMessage_tmp = upnsMessage_tmp.replaceAll("\\\\", "/");
				upnsMessage_tmp = upnsMessage_tmp.replaceAll("//", "/");
			}

		}

		Log.i(TAG, "createUpnsNotification, data[" + upnsMessage_tmp + "]");

		try {
			// The cleaned JSON, the PSID and the unchanged message_encrypt extra go to
			// UpnsNotifyHelper. Any parse or display failure is printed and swallowed here.
			UpnsNotifyHelper.showNotification(context, new JSONObject(upnsMessage_tmp), intent.getExtras().getString("PSID"), upnsMessage, run);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void createGcmNotification(Context context, Intent intent, boolean run) throws Exception {

        //oreo version channel 생성
        NOTIFICATION_CHANNEL_ID = context.getPackageName();
        name = context.getString(R.string.app_name) + "3.0 Push";

		util = Utility.getInstance(context);


		// A result of -100 makes the code fall back to the default notification sound. Any other
		// value is used as a raw resource id in the sound URI.
		int id = util.getResourceId();

		String jsonData = intent.getExtras().getString("JSON");

		String psid = intent.getExtras().getString("PSID");

		JSONObject jsonObject = new JSONObject(jsonData);
		// 복호화된 푸시는 aps, mps 를 JSON 문자열로 담아 온다
		JSONObject jsonApsObject = new JSONObject(jsonObject.getString("aps"));
		JSONObject jsonMpsObject = new JSONObject(jsonObject.getString("mps"));
		// aps.alert and mps.seqno are both required. A missing one throws JSONException up to
		// createNotification, which swallows it, so no notification appears.
		String message = jsonApsObject.getString("alert");

		String seqNo = jsonMpsObject.getString("seqno");
		String ext = "";
		if (jsonMpsObject.has("ext")) ext = jsonMpsObject.getString("ext");

		String title = context.getString(R.string.app_name);
		String bcdStr = "";
		String snoStr = "";
		try{
			if (ext != null && !ext.equals("")){
				ArrayList<String> mSplitString = callbackEXTData(ext);
				// Only bcd and sno are taken from ext here. A two-part ext ending in test, such as
				// 1|test, returns before any notification or receipt confirmation.
				if (mSplitString.size() > 3){ //추가 데이터 존재시[BCD, SNO]
					bcdStr = mSplitString.get(2);
					snoStr = mSplitString.get(3);
				}else {
					if (mSplitString.size() == 2){
						if(mSplitString.get(1).equals("test")) { return; }
					}
				}
			}

		}catch (Exception e) {
			e.printStackTrace();
		}

		JSONObject pushMessage = new JSONObject();
		pushMessage.put("title", title);
		pushMessage.put("bcd", bcdStr);
		pushMessage.put("sno", snoStr);
		pushMessage.put("run", run);

		// bcd, sno and run are stored under jsonMessage in CommonLibUtil, because the Startup
		// intent itself carries no extras.
		CommonLibUtil.setVariable("jsonMessage", pushMessage.toString());

		Log.i(TAG, "createGcmNotification, data[" + pushMessage.toString() + "]");

		Intent myIntent = new Intent(context, Startup.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent pendingIntent;
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every GCM
		// notification. From Android 6 it is also marked mutable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			pendingIntent = PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		} else{
			pendingIntent = PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}


		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


		if (id != -100) {

			soundUri = Uri.parse("android.resource://com.jt.alimee/"+ id);

		}

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context.getApplicationContext(), NOTIFICATION_CHANNEL_ID)
				.setAutoCancel(true)
				.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.ic_notification)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification))
				.setContentTitle(title)
				.setContentText(message)
				.setPriority(Notification.PRIORITY_MAX);


		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ){
			// Deletes every channel the app owns, not just this one, before creating the single
			// high-importance channel used below.
			if (notificationManager != null) {  //channel 기존 삭제
				List<NotificationChannel> list = notificationManager.getNotificationChannels();
				for (int i = 0; (list != null) && (i < list.size()); i++) {
					try{
						notificationManager.deleteNotificationChannel(list.get(i).getId());
					}catch (Exception e){
						e.printStackTrace();
					}

				}
			}


			AudioAttributes att = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_NOTIFICATION)
					.build();
			NotificationChannel mChannel = new NotificationChannel(
					NOTIFICATION_CHANNEL_ID, name,
					NotificationManager.IMPORTANCE_HIGH);

			mChannel.setDescription("아이알리미 3.0 Push");
			mChannel.enableLights(true);

			mChannel.setLightColor(Color.RED);
			mChannel.enableVibration(true);
			// The pattern waits 100 ms, then alternates 100 ms of vibration with 100 ms of pause.
			mChannel.setVibrationPattern(new long[]{100, 100, 100, 100});
			mChannel.setSound(soundUri, att);

			notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);

			notificationManager.createNotificationChannel(mChannel);

		} else{

			notificationBuilder.setSound(soundUri);
		}

		Notification builderNoti = notificationBuilder.build();
		// The sound and vibrate fields set directly on the built Notification are the ones used
		// before Android 8. The default branch reads the user's current notification sound
		// setting.
		if (id != -100) {// 알림 선택시

			builderNoti.sound = Uri.parse("android.resource://com.jt.alimee/"+ id);

		}  else //기본 알람 이면
		{

			builderNoti.sound = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);

		}

		builderNoti.vibrate = new long[]{100, 100, 100, 100};
		builderNoti.flags |= Notification.FLAG_AUTO_CANCEL;

		// The fixed id 0 makes each GCM push replace the previous notification rather than add
		// another.
		notificationManager.notify(0, builderNoti);

		PushManager pushMgr = PushManager.getInstance();
		// Receipt is confirmed to PushManager with the full payload, and only after notify has
		// run.
		pushMgr.pushMessageReceiveConfirm(context, jsonObject.toString());
	}

	/**
	 * Returns null for a null EXT, otherwise the pipe-separated parts as a list, so 1|x|B01|S9
	 * gives [1, x, B01, S9].
	 */
	private static ArrayList<String> callbackEXTData(String EXT) {
		String[] splitString = null;
		ArrayList<String> dataSplitString = null;
		if (EXT != null) {
			splitString = EXT.split("\\|");
			dataSplitString = new ArrayList<String>(Arrays.asList(splitString));
		}
		return dataSplitString;
	}

}
