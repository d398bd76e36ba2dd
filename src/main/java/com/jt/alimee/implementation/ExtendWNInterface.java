/*
 * Bridges calls from a hybrid web page to native Android features: app preferences, device and
 * push identifiers, notification sounds, phone permissions, multipart upload, image cropping and a
 * data-saver check after login. Each constructor call stores the new bridge in the static
 * _instance, so getInstance returns the latest one, or null before any. The static sound fields
 * are shared by every instance: mPlayer plays the default ringtone, while soundPool with resSound
 * and soundId plays raw resources, and the running stream ID is kept in the CommonLibUtil variable
 * "playSoundId" so a later call can stop it. Cropping takes two steps: exWNMediaCrop records the
 * callback name and starts UCrop, then onActivityResult reads that name to report the outcome.
 * Results go back to the page by running "callback(json);" in the WebView on the UI thread.
 */
package com.jt.alimee.implementation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jt.alimee.R;
import com.jt.alimee.nhn.ToastMessage;
import com.loopj.android.http.RequestParams;
import com.dorvadex.a.utility.Upload;
import com.dorvadex.a.utility.Utility;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import m.client.android.library.core.bridge.InterfaceJavascript;
import m.client.android.library.core.managers.ActivityHistoryManager;
import m.client.android.library.core.utils.CommonLibUtil;
import m.client.android.library.core.utils.IOUtils;
import m.client.android.library.core.utils.Logger;
import m.client.android.library.core.utils.PLog;
import m.client.android.library.core.view.AbstractActivity;
import m.client.android.library.core.view.MainActivity;
import m.client.push.library.utils.PushUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtendWNInterface extends InterfaceJavascript{

	/**
	 * Sample ID returned by soundPool.load for the last raw sound; stays -1 until one is loaded,
	 * and the load listener plays it.
	 */
	public static int resSound = -1;
	/**
	 * Each play path releases both the pool and the player before creating a new one, so at most
	 * one of them is alive at a time.
	 */
	public static SoundPool soundPool;
	public static MediaPlayer mPlayer;
	/**
	 * Stream ID returned by soundPool.play; also stored as text in "playSoundId".
	 */
	static int soundId;
	private static ExtendWNInterface _instance;
	/**
	 * Set by exWNMediaCrop and read by onActivityResult; because it is static, a second crop
	 * request made before the first result arrives replaces the callback name.
	 */
	static String mCrop_callback;
	/**
	 * Destination exactly as the caller passed it, before it is resolved to a real path.
	 */
	static String mCrop_ori_destination;

	public static ExtendWNInterface getInstance() {
		return _instance;
	}

	public ExtendWNInterface(AbstractActivity context, WebView webView) {
		super(context, webView);
		_instance = this;
	}

	public String exWNTestReturnString(String input) {
		return "I received [" + input + "]";
	}

	public void onExtendPageStarted(WebView view, String url, Bitmap favicon) {
		PLog.i("", ">>> 여기는 ExtendWNInterface onPageStarted입니다!!!");
	}

	public void onExtendPageFinished(WebView view, final String url) {
		PLog.i("", ">>> 여기는 ExtendWNInterface onPageFinished!!!");
	}

	public void onExtendActivityResult(Integer requestCode, Integer resultCode, Intent data) {
		PLog.i("", ">>> 여기는 ExtendWNInterface onExtendActivityResult!!!  requestCode => [ " + requestCode
				+ " ], resultCode => [ " + resultCode + " ]");
	}

	/**
	 * Writes to the app preferences held by Utility; exWNGetData reads the same key back.
	 */
	public void exWNSetData(String key, String value) {
		Utility.getInstance(callerObject.getApplicationContext()).setAppPreferences(key, value);
	}

	public String exWNGetData(String key) {
		// A key that was never set yields an empty string, not null.
		return Utility.getInstance(callerObject.getApplicationContext()).getAppPreferences(key, "");
	}

	public String exWNGetDeviceUUID() {
		return Utility.getDeviceUUID(callerObject);
	}

	public String exWnGetSoundIds() {
		Utility utility = Utility.getInstance(callerObject.getApplicationContext());
		return utility.getSoundIds();
	}

	public String exWnGetDirPath(String dirName) {
		return Utility.getInstance(callerObject.getApplicationContext()).getDirPath(dirName);
	}

	/**
	 * Loads the named raw resource into a SoundPool and plays it once loading completes,
	 * if the phone state is idle. "default" or an empty name plays the notification ringtone with a MediaPlayer.
	 * @param soundIdString raw resource name, or "default"
	 */
	@SuppressWarnings("deprecation")
	public void exWNplayAudio(final String soundIdString)
	{
		//If using only default ringtone, SoundPool instance is not necessary.

		if("default".equals(soundIdString) || soundIdString.isEmpty()) {
			// Stops and releases any earlier player and pool first, so the new sound never
			// overlaps an older one.
			if(mPlayer != null) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}

			if (soundPool != null) {
				// The stored stream ID is parsed as an int, so "playSoundId" must hold a number
				// whenever a pool exists or parseInt throws.
				soundPool.stop(Integer.parseInt(CommonLibUtil.getVariable("playSoundId")));
				soundPool.release();
				soundPool = null;
			}

			mPlayer = new MediaPlayer();

			// Starts from the system default notification ringtone; on Android O and later it is
			// replaced by the sound of the first notification channel, if any channel exists,
			// which may be null when that channel has no sound.
			Uri alarmSound = RingtoneManager.getActualDefaultRingtoneUri(callerObject.getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
			NotificationManager notificationManager = (NotificationManager) callerObject.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				List<NotificationChannel> list = notificationManager.getNotificationChannels();
				if (list != null && list.size() > 0) {
					alarmSound = list.get(0).getSound();
				}
			}
			PLog.i("exWNplayAudio","ringtone uri="+alarmSound);
			// With no URI the data source is never set, but start is still called further down.
			if (alarmSound != null) {
				try {
					mPlayer.setDataSource(callerObject.getApplicationContext(), alarmSound);
					// Lollipop and later use AudioAttributes with notification usage; older
					// versions use the notification stream type for the same routing.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
						mPlayer.setAudioAttributes(audioAttributes);
					} else {
						mPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
					}
					// Prepares synchronously; an IOException is only printed and start still runs.
					mPlayer.prepare();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				PLog.i("exWNplayAudio","Invalid ringtone uri");
			}

			PLog.i("exWNplayAudio","Mediaplayer start().");
			mPlayer.start();
		} else {

			if(mPlayer != null) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}

			if (soundPool != null) {
				PLog.i("exWNplayAudio", "soundPool is allocated already, call soundPool.stop().");
				soundPool.stop(Integer.parseInt(CommonLibUtil.getVariable("playSoundId")));
				soundPool.release();
				soundPool = null;
			}

			// A fresh pool is built for every call; the legacy constructor allows one stream on
			// the notification stream.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				AudioAttributes audioAttributes = new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_NOTIFICATION)
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
						.build();
				soundPool = new SoundPool.Builder().setAudioAttributes(audioAttributes).build();
			} else {
				soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
			}

			// Finds the raw resource by name in the app package; getIdentifier returns 0 when no
			// resource has that name.
			int resId = callerObject.getResources().getIdentifier(soundIdString, "raw", callerObject.getApplicationContext().getPackageName());
			PLog.i("exWNplayAudio", "soundPool.load() res=");
			// Loading is asynchronous, so the sample ID is saved and playback waits for the
			// listener below.
			resSound = soundPool.load(callerObject.getApplicationContext(), resId, 1);
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool pool, int sampleId, int status) {
					// Plays only while Utility.PHONE_STATUS is CALL_STATE_IDLE, so nothing sounds
					// during a ringing or active call; play uses full left and right volume,
					// priority 0, no loop and normal rate 1.0.
					if(Utility.PHONE_STATUS == TelephonyManager.CALL_STATE_IDLE) {
						PLog.i("exWNplayAudio", "SoundPoll::OnLoadCompleteListener::Phone state is not idle, skipped the playing~");
						soundId = soundPool.play(resSound, 1.0f, 1.0f, 0, 0, 1.0f);
						// Keeps the stream ID so the next exWNplayAudio call can stop this sound.
						CommonLibUtil.setVariable("playSoundId",String.valueOf(soundId));
					} else {
						PLog.i("exWNplayAudio", "SoundPoll::OnLoadCompleteListener::Phone state is not idle, skipped the playing~");
					}
				}
			});
		}

	}

	/**
	 * The argument must be a numeric stream ID, such as the value kept in "playSoundId"; parseInt
	 * throws otherwise, but only when a pool exists. Both sources are released, so the next play
	 * builds new ones.
	 */
	public void exWNstopAudio(final String soundIdString)
	{
		if(mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}

		if(soundPool != null) {
			soundPool.stop(Integer.parseInt(soundIdString));
			soundPool.release();
			soundPool = null;
		}
	}

	public void exWnOpenAttachment(String filePath, String mimeType)
	{
		Utility.getInstance(callerObject.getApplicationContext()).openAttachment(filePath, mimeType);
	}

	/**
	 * Returns 1 when the phone permission is missing and 0 when it is granted; Android 11 (R) and
	 * later check READ_PHONE_NUMBERS, and earlier versions check READ_PHONE_STATE.
	 */
	public int exWNCheckPermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			if (ContextCompat.checkSelfPermission(callerObject, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
				// Permission is not granted
				return 1;
			} else {
				return 0;
			}
		} else {
			if (ContextCompat.checkSelfPermission(callerObject, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				// Permission is not granted
				return 1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Requests the missing permission with request code 5; when it is already granted, it calls
	 * the page's onRequestPermissionsResult() at once.
	 */
	public void exWNCheckPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			if (ContextCompat.checkSelfPermission(callerObject, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
				// Should we show an explanation?
				if (ActivityCompat.shouldShowRequestPermissionRationale(callerObject, Manifest.permission.READ_PHONE_NUMBERS)) {
					ActivityCompat.requestPermissions(callerObject, new String[]{Manifest.permission.READ_PHONE_NUMBERS}, 5);
				} else {
					// No explanation needed, we can request the permission.
					ActivityCompat.requestPermissions(callerObject, new String[]{Manifest.permission.READ_PHONE_NUMBERS}, 5);
				}
			} else {
				// The top activity is cast to MainActivity outside the try, so another activity
				// type on top throws ClassCastException here.
				MainActivity activity = (MainActivity) ActivityHistoryManager.getInstance().getTopActivity();
				callerObject.runOnUiThread(new Runnable() {
					public void run() {
						try {
							// Runs on the UI thread because WebView calls need it; any failure is
							// only logged.
							activity.getWebView().loadUrl("javascript:" + "onRequestPermissionsResult();");
						} catch(NullPointerException ne) {
							PLog.d("ERROR", "error["+ne.getMessage());
						} catch(Exception e) {
							PLog.d("ERROR", "error["+e.getMessage());
						}
					}
				});

			}
		} else {
			if (ContextCompat.checkSelfPermission(callerObject, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				// Should we show an explanation?
				if (ActivityCompat.shouldShowRequestPermissionRationale(callerObject, Manifest.permission.READ_PHONE_STATE)) {
					ActivityCompat.requestPermissions(callerObject, new String[]{Manifest.permission.READ_PHONE_STATE}, 5);
				} else {
					// No explanation needed, we can request the permission.
					ActivityCompat.requestPermissions(callerObject, new String[]{Manifest.permission.READ_PHONE_STATE}, 5);
				}
			} else {
				MainActivity activity = (MainActivity) ActivityHistoryManager.getInstance().getTopActivity();
				callerObject.runOnUiThread(new Runnable() {
					public void run() {
						try {
							activity.getWebView().loadUrl("javascript:" + "onRequestPermissionsResult();");
						} catch(NullPointerException ne) {
							PLog.d("ERROR", "error["+ne.getMessage());
						} catch(Exception e) {
							PLog.d("ERROR", "error["+e.getMessage());
						}
					}
				});
			}
		}
	}

	/**
	 * Reads the push token saved under "GCM_PSID" in push library storage.
	 */
	public String exWNGetPushToken()
	{
		return PushUtils.getStringFromStorage("GCM_PSID", callerObject.getApplicationContext());
	}
	public void exWNBadgeInit()
	{
		Utility.getInstance(callerObject.getApplicationContext()).showBadgeCountInit(callerObject.getApplicationContext());
	}

	/**
	 * 단말 소리 상태를 N(일반), V(진동), S(그 외) 문자열로 반환
	 * @return
	 */
	public String exWNAudioStatus()
	{

		Utility utility = Utility.getInstance(callerObject.getApplicationContext());

		// Maps the ringer mode: NORMAL gives "N", VIBRATE gives "V", and any other mode gives "S";
		// getPhoneAudioStatus may be called twice.
		String audioStatus = "S";
		if(utility.getPhoneAudioStatus() == AudioManager.RINGER_MODE_NORMAL)
			audioStatus = "N"; // 소리
		else if(utility.getPhoneAudioStatus() == AudioManager.RINGER_MODE_VIBRATE)
			audioStatus = "V"; // 진동
		else
			audioStatus = "S"; // 무음

		return audioStatus;
	}

	// 비동기 파일업로드
	public void exWNUpload(String upData, String callbackFunc)
	{
		try {
			// upData must be a JSON object, e.g. {"title":"a","image1":"x"} puts title in dataKey
			// and image1 in imageKey; a JSONException ends the upload with a stack trace and no
			// callback.
			JSONObject json_object = new JSONObject(upData);

			ArrayList<String> imageKey = new ArrayList<String>();
			ArrayList<String> dataKey = new ArrayList<String>();

			Iterator<String> keys = json_object.keys();

			while (keys.hasNext()) {
				String key = keys.next();
				// Any key that contains lowercase "image" anywhere counts as an image field, e.g.
				// "backimage"; the match is case-sensitive.
				if (key.indexOf("image") > -1) {
					imageKey.add(key);
				} else {
					dataKey.add(key);
				}
				Log.d("sok", "key = " + key);
			}

			Utility utility = Utility.getInstance(callerObject.getApplicationContext());

			RequestParams params = new RequestParams();
			boolean isError = false;
			for (int i = 0; i < dataKey.size(); i++) {
				String key = dataKey.get(i);
					// Plain fields are sent with their JSON values as they are.
					params.put(key, json_object.get(key));
			}
			Log.d("sok", "dataKey setting");

			try {
				for (int i = 0; i < imageKey.size(); i++) {
					String key = imageKey.get(i);
					params.put(key, json_object.get(key));

					// base64 to file
					String imgData = CommonLibUtil.getVariable(key);
					File imageFile = utility.base64ToFile(imgData, key);

					// A failed conversion is raised as FileNotFoundException so the catch below
					// handles it; one bad image cancels the whole upload.
					if(imageFile == null) throw new FileNotFoundException();
					params.put(key, imageFile, "image/jpeg");
				}
				Log.d("sok", "imageKey setting");
			} catch (FileNotFoundException | IllegalArgumentException e) {
				e.printStackTrace();
				isError = true;
			}

			if (isError) {
				// Errors are reported through the page's errorCallBack('-1', message) on the top
				// MainActivity, not through callbackFunc.
				MainActivity activity = (MainActivity) ActivityHistoryManager.getInstance().getTopActivity();
				callerObject.runOnUiThread(new Runnable() {
					public void run() {
						try {
							activity.getWebView().loadUrl("javascript:errorCallBack('-1', '파일 변환에 실패하였습니다.');");
						} catch (Exception e) {
							PLog.d("ERROR", "error["+e.getMessage());
						}
					}
				});
			} else {
				// Forces a multipart body, then Upload sends the request with the callbackFunc
				// name.
				params.setForceMultipartEntityContentType(true);

				Upload uploadUtil = new Upload(callerObject);

				uploadUtil.reqUpload(params, callbackFunc);
				Log.d("sok", "complete");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Handles only UCrop results: success needs RESULT_OK together with REQUEST_CROP, while
		// RESULT_ERROR is matched by result code alone; all other results are ignored.
		if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
			final Uri resultUri = UCrop.getOutput(data);

			Logger.e(resultUri.getPath());
			String resultfile = resultUri.getPath();
			File f_save = new File(resultfile);
			try {
				JSONObject json_output = new JSONObject();
				json_output.put("status", "SUCCESS");
				// path, source and fullpath all get the same absolute path of the cropped file.
				json_output.put("path", f_save.getAbsolutePath());
				// alias is the scheme form that IOUtils derives from the file path.
				json_output.put("alias",  IOUtils.getSchemeFromFullpath(f_save.getPath()));
				json_output.put("source", f_save.getAbsolutePath());
				json_output.put("fullpath", f_save.getAbsolutePath());
				callJavaScript(mCrop_callback, json_output.toString(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (resultCode == UCrop.RESULT_ERROR) {
			// The failure JSON carries the message of the error UCrop stored in the result intent.
			final Throwable cropError = UCrop.getError(data);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("status", "FAIL");
				jsonObject.put("message", cropError.getMessage());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			callJavaScript(mCrop_callback, jsonObject.toString(), 1);
		}
	}

	public void wnCBSecurityKeyboard(Intent intent) {

	}

	public boolean extendShouldOverrideKeyEvent(WebView webView, KeyEvent event) {
		return false;
	}

	public int extendShouldOverrideUrlLoading(WebView view, String url) {
		return -1;
	}

	/**
	 * Parses on the UI thread; missing fields default to a 1:1 ratio and a 600x600 maximum, e.g.
	 * ratioX 4 and ratioY 3 give a 4:3 crop no larger than 600x600.
	 */
	public void exWNMediaCrop(final String params_json_string) {
		callerObject.runOnUiThread(new Runnable() {
			public void run() {
				try {
					JSONObject json_object = new JSONObject(params_json_string);
					Logger.e(json_object.toString(2));
					String source_path = json_object.optString("source");
					String destination = json_object.optString("destination");
					mCrop_callback = json_object.optString("callback");
					mCrop_ori_destination = destination;

					Double ratioX = json_object.optDouble("ratioX", 1.0);
					Double ratioY = json_object.optDouble("ratioY", 1.0);
					int maxWidth = json_object.optInt("maxWidth", 600);
					int maxHeight = json_object.optInt("maxHeight", 600);

					// Both paths are resolved to file system paths by IOUtils.getRealPath before
					// use.
					String realPath_source = IOUtils.getRealPath(callerObject, source_path);

					String realPath_destination = IOUtils.getRealPath(callerObject, destination);

					// Keeps the folder part including the last slash, e.g. "/a/crop/x.jpg" gives
					// "/a/crop/"; a path with no slash gives an empty string.
					String f_name = realPath_destination.substring(0, realPath_destination.lastIndexOf("/") + 1);
					Logger.e("------ 폴더 경로 " + f_name);
					File f_path = new File(f_name);
					File f_checker = new File(realPath_destination);

					try {
						// Creates missing folders; the second existence check only logs, and
						// exceptions are only printed.
						if (!f_path.exists()) {
							f_path.mkdirs();
							Logger.e("------ 폴더 없음");
						} else {
							Logger.e("------ 폴더 있음");
						}

						if (f_path.exists()) {
							Logger.e("------ 폴더 생성 완료");
						} else {
							Logger.e("------ 폴더 생성 실패");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// An empty source or destination fails at once; when both are empty the
					// message names the source.
					if (TextUtils.isEmpty(realPath_source) || TextUtils.isEmpty(realPath_destination)) {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("status", "FAIL");
							if(!TextUtils.isEmpty(realPath_source)) jsonObject.put("message","destination is empty");
							else jsonObject.put("message","source file is empty");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						callJavaScript(mCrop_callback, jsonObject.toString(), 1);
						return;
					} else if (!(new File(realPath_source).exists())) {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("status", "FAIL");
							jsonObject.put("message", "source file is empty");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						callJavaScript(mCrop_callback, jsonObject.toString(), 1);
						return;
					}
					// Deletes an existing destination file so the crop output replaces it.
					if (f_checker.exists()) {
						f_checker.delete();
					}
					// Launches UCrop from callerObject with file URIs; the result arrives in
					// onActivityResult.
					UCrop.of(Uri.fromFile(new File(realPath_source)), Uri.fromFile(new File(realPath_destination)))
							.withAspectRatio(ratioX.floatValue(), ratioY.floatValue())
							.withMaxResultSize(maxWidth, maxHeight)
							.start(callerObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Builds "javascript:callback(json);", e.g. callback onCrop and json {"status":"FAIL"} give
	 * javascript:onCrop({"status":"FAIL"}); with the JSON passed as an object literal. An empty
	 * callback sends nothing, and this bridge's own webView is used, not the top activity.
	 */
	private void callJavaScript(final String callback, final String json, final int flag) {
		callerObject.runOnUiThread(new Runnable() {
			public void run() {
				try {
					String javascript = "javascript:" + callback + "(" + json + ");";

					if (!TextUtils.isEmpty(callback)) {
						// KitKat and later use evaluateJavascript; older versions load the
						// javascript: URL.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							webView.evaluateJavascript(javascript, null);
						} else {
							webView.loadUrl(javascript);
						}
						Logger.i(javascript);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}
	public void exWNLoginComplete(final String paramsJson) {
		try {
			JSONObject json_object = new JSONObject(paramsJson);
			String callback = json_object.optString("callback");
			String token = json_object.optString("userToken");
			// Passes userToken to ToastMessage, then replies {"token":"success"} to the page
			// callback; a JSONException is shown through ToastMessage.error instead.
			ToastMessage.instance(callerObject).login_complete(token);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("token", "success");
			callJavaScript(callback, jsonObject.toString(), 1);
		} catch (JSONException e) {
			ToastMessage.instance(callerObject).error(e);
		}

		// The data-saver check runs after the callback, whether parsing succeeded or not.
		ConnectivityManager cm = (ConnectivityManager) callerObject.getSystemService(Context.CONNECTIVITY_SERVICE);
		// isActiveNetworkMetered is checked before the version test; the dialog appears only on a
		// metered network, on Android N or later, with background data restricted for this app.
		if(cm.isActiveNetworkMetered() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			int val = cm.getRestrictBackgroundStatus();
			if(val == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED) {

				// The dialog cannot be cancelled by touch or back; "이동" opens the app's data-saver
				// exception settings, and "취소" only closes it.
				final AlertDialog.Builder bp_builder = new AlertDialog.Builder(callerObject, R.style.AlertDialog);
				bp_builder.setCancelable(false);
				bp_builder.setTitle("데어터 절약모드 권한 설정");
				bp_builder.setMessage("데어터 절약모드를 사용중일 시에는 알림 수신이 원할하지 않을 수 있습니다. 원할한 앱 사용을 위해 설정으로 이동하여 '데이터 절약모드 사용 중일 때 데이터 사용 허용'을 켜주세요");
				bp_builder.setPositiveButton("이동", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						Intent launch_intent = new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS);
						// The "package:" URI points the settings screen at this app.
						launch_intent.setData(Uri.parse("package:" + callerObject.getPackageName()));
						launch_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						callerObject.startActivity(launch_intent);
					}
				});
				bp_builder.setNegativeButton("취소", null);
				callerObject.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The dialog is built here but shown on the UI thread.
						bp_builder.show();
					}
				});

			}
		}
	}

	public int exWNVersionCode() {
		try {
			// Returns this package's integer versionCode; on any failure it shows the error and
			// returns 0.
			return callerObject.getPackageManager().getPackageInfo(callerObject.getPackageName(), 0).versionCode;
		} catch(Exception e) {
			ToastMessage.instance(callerObject).error(e);
		}
		return 0;
	}
}
