/*
 * Receives alarm broadcasts and records a time-setting start or end as a stored boolean. It then
 * starts RealService for every action it receives.
 */
package com.jt.alimee.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jt.alimee.samples.utils.Define;
import com.jt.alimee.service.RealService;

import m.client.push.library.utils.PushUtils;

/**
 * RealService 재시작 알람과 TimeSetService 의 시작/종료 알람을 받는다.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, RealService.class);
        // END stores false under Define.KEY_STATUS and START stores true. Any other action, such
        // as the RealService restart alarm, leaves the stored flag unchanged.
        if ("TIME_SETTING_END".equals(intent.getAction())) {
            PushUtils.setBoolToStorage(Define.KEY_STATUS, false, context);
        }
        if ("TIME_SETTING_START".equals(intent.getAction())) {
            PushUtils.setBoolToStorage(Define.KEY_STATUS, true, context);
        }
        // From Android O onward, RealService is started as a foreground service. Earlier versions
        // use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
    }
}
