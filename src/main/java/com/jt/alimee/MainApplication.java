/*
 * Runs once when the process starts. It initializes the Toast SDK, then configures FCM push with
 * the build's app key, the REAL zone and the device locale's country and language. It then
 * registers the user through ToastMessage, schedules DailyWorker once a day and starts
 * RegistService and TimeSetService.
 */
package com.jt.alimee;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.jt.alimee.nhn.DailyWorker;
import com.jt.alimee.nhn.ToastMessage;
import com.jt.alimee.service.RegistService;
import com.jt.alimee.service.TimeSetService;
import com.toast.android.ServiceZone;
import com.toast.android.ToastSdk;
import com.toast.android.push.PushType;
import com.toast.android.push.ToastPush;
import com.toast.android.push.ToastPushConfiguration;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 앱 시작: 토스트 SDK 와 푸시 초기화, 사용자 등록, 일일 토큰 갱신 예약, 등록/시간설정 서비스 시작.
 */
public class MainApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		ToastSdk.initialize(this);
		ToastPushConfiguration configuration = new ToastPushConfiguration.Builder(this, BuildConfig.NHN_KEY)
				.setServiceZone(ServiceZone.REAL)
				.setCountry(Locale.getDefault().getCountry())
				.setLanguage(Locale.getDefault().getLanguage())
				.build();
		ToastPush.initialize(PushType.FCM, configuration);
		ToastMessage.instance(this).register_user();

		// KEEP leaves an existing "DailyWorker" schedule untouched, so running this on every app
		// start does not restart its one-day period.
		WorkManager.getInstance(this).enqueueUniquePeriodicWork("DailyWorker", ExistingPeriodicWorkPolicy.KEEP,
				new PeriodicWorkRequest.Builder(DailyWorker.class, 1, TimeUnit.DAYS).build());

		Intent regist = new Intent(this, RegistService.class);
		// From Android O onward, this service is started as a foreground service. Older versions
		// use a plain start.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundService(regist);
		} else {
			startService(regist);
		}
		// TimeSetService is started plainly on every version.
		startService(new Intent(this, TimeSetService.class));
	}
}
