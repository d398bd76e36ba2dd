/*
 * Startup setup: initializes the library, clears a lingering notification, stops notification
 * audio and stores a foreground-service run time. On Android O and later it also registers a
 * high-importance notification channel. It resolves any Firebase Dynamic Link in the launching
 * intent, wraps the link's full URL and page parameter in JSON, and passes that to the current web
 * view's runUrlScheme function. When no MainActivity or web view is available, the JSON is parked
 * in the urlSchemeMessage library variable instead. A battery-exemption result, if one arrives,
 * runs the setup again.
 */
package com.jt.alimee;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.jt.alimee.nhn.ToastMessage;
import com.jt.alimee.notification.UpnsNotifyHelper;

import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.customview.MPWebView;
import m.client.android.library.core.managers.ActivityHistoryManager;
import m.client.android.library.core.utils.CommonLibUtil;
import m.client.android.library.core.view.MainActivity;
import m.client.library.addon.net.NetDefine;
import m.client.push.library.utils.PushUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Startup extends Activity {
	private String CLASS_TAG = "Startup";
	private CommonLibHandler commLibHandle = CommonLibHandler.getInstance();
	
	// 배터리 최적화 예외 허용에 사용됨.
	private int IsBatteryOptimizeResultCode = 1234;  
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {
		Log.e(CLASS_TAG, "onCreate(Bundle savedInstanceState) = " + savedInstanceState);
         
		super.onCreate(savedInstanceState);  

    	// Setup, including the asynchronous dynamic-link lookup, starts before the channel is
    	// created; a channel failure is only shown as a toast and does not stop startup.
    	nextProcess();

    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    		try{
    			NotificationManager mangr = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    			// The channel id is the package name, so creating it on every launch reuses the
    			// same channel rather than adding a new one.
    			NotificationChannel notificationChannel = new NotificationChannel(getApplicationContext().getPackageName(),"아이알리미",NotificationManager.IMPORTANCE_HIGH);
    			notificationChannel.setDescription("아이 알리미 3.0 Push");
    			mangr.createNotificationChannel(notificationChannel);
    		}catch(Exception e){
    			ToastMessage.instance(this).error(e);
    		}
    	}
	}

	/**
	 * Not called in this app; when used, accepting the dialog sends the user to the system
	 * exemption prompt, answered in onActivityResult.
	 */
	private void alertOfBatteryOptimize(Context ctx) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			final String packageName = ctx.getPackageName();
			PowerManager pm = (PowerManager) ctx.getSystemService(POWER_SERVICE);
			// The dialog appears only on Android M or later and only while the app is not yet
			// exempt; otherwise the method does nothing.
			if (!pm.isIgnoringBatteryOptimizations(packageName)) {
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(ctx);
				alt_bld.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						
						Intent intent = new Intent();
						final String packageName = ctx.getPackageName();
						intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
						intent.setData(Uri.parse("package:" + packageName));
						// The answer returns to onActivityResult under this request code, which
						// repeats nextProcess.
						startActivityForResult(intent, IsBatteryOptimizeResultCode);
					}
				});
				
				alt_bld.setMessage("안정적으로 자녀의 등하교 알림 서비스를 받기 위해, 배터리 최적화 예외 허용이 필요합니다. \n"
						+ "\"배터리 최적화 적용 안 됨\" 팝업이 뜨는 경우,  \"예\" 를 선택해 주시기 바랍니다.");
				
				alt_bld.show();
			}
		}
	}	
	
	/**
	 * Called from onCreate and again after the battery-exemption result, so a second run repeats
	 * every step, including a fresh dynamic-link lookup.
	 */
	private void nextProcess(){
		// 앱 인트 작업
		commLibHandle.processAppInit(this);
		
		// 디버그 테스트
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(false);
		}
		
		// 타임아웃 제거
		NetDefine.useTimeout = false;
		
		// 현재 푸시 노티가 나타나 있다면 제거.
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the notification posted with id 0 is removed; notifications posted under other ids
		// stay visible.
		notificationManager.cancel(0);
		UpnsNotifyHelper.exWNstopAudio();
		
        // Stores 30*1000 = 30000 under KEY_FOREGROUND_SERVICE_RUN_TIME in push storage,
        // overwriting the value on each run.
        PushUtils.setIntToStorage("KEY_FOREGROUND_SERVICE_RUN_TIME", 30*1000, this);
		
		// 다이나믹 링크
		checkFirebaseDynamicLink();
	}
	
	private void checkFirebaseDynamicLink(){
		// The lookup completes asynchronously; because the listeners are scoped to this activity,
		// they are dropped if the activity stops before the result arrives.
		FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
				.addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
					@Override
					public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
						// Get deep link from result (may be null if no link is found)
						Log.e(CLASS_TAG, "onSuccess(PendingDynamicLinkData pendingDynamicLinkData) = " + pendingDynamicLinkData);
						
						// A normal launch with no pending link, or a link without a URI, ends here
						// without any delivery.
						if(pendingDynamicLinkData == null)
							return;
						
						Uri deepLink = pendingDynamicLinkData.getLink();
						Log.e(CLASS_TAG, "deepLink = " + deepLink);
						
						if(deepLink == null)
							return;
						
						// 처리 루틴 위임
						callbackFirebaseDynamicLink(deepLink);
					}
				})
				.addOnFailureListener(this, new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						Log.w(CLASS_TAG, "getDynamicLink:onFailure", e);
					}
				});
	}
	
	private void callbackFirebaseDynamicLink(Uri deepLink){
		String full = deepLink.toString();
		// The value is null when the link has no page parameter, and JSONObject.put with null
		// removes the key, so the JSON then holds only full; a link ending in ?page=notice gives
		// page "notice".
		String page = deepLink.getQueryParameter("page");
		
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("full",full);
			jsonObj.put("page",page);
			
			final String json = jsonObj.toString();
			
			Log.i(CLASS_TAG, "json =" + json);
				
			final Activity topActivity = ActivityHistoryManager.getInstance().getTopActivity();
			// Delivery needs the top tracked activity to be a MainActivity; any other case goes to
			// the else branch, which keeps the JSON for later.
			if (topActivity != null && topActivity instanceof  MainActivity) {
				topActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MPWebView wv = ((MainActivity) topActivity).getCurrentMPWebView();

						if(wv != null){
							// The JSON text is inserted unquoted, so runUrlScheme receives it as
							// an object literal.
							wv.loadUrl("javascript:runUrlScheme("+json+")");
						} else {
							// 뷰가 없을 시 전역변수에 집어 넣어 놓고 해당 뷰가 나오면 그걸이용하여 처리하자.
							CommonLibUtil.setVariable("urlSchemeMessage", json);
						}
					}
				});
			} else {
				Log.e(CLASS_TAG, "top activity not found!");
				CommonLibUtil.setVariable("urlSchemeMessage", json);	
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only the battery-exemption request re-runs setup, and resultCode is not checked, so a
		// declined exemption also proceeds.
		if(requestCode == IsBatteryOptimizeResultCode){
			nextProcess();
		}
	}
}
