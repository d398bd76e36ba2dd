/*
 * Worker that reads the token saved by BackgroundWork after a successful register, using an empty
 * string if none is stored, and passes it to ToastMessage.update_token. It then logs the token and
 * the current time as events. Any exception is logged and returns failure, so WorkManager does not
 * retry this run.
 */
package com.jt.alimee.nhn;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import m.client.push.library.utils.PushUtils;

public class DailyWorker extends Worker {

  public DailyWorker (@NonNull Context context, @NonNull WorkerParameters workerParams) {
    super(context, workerParams);
  }

  @NonNull
  @Override
  public Result doWork () {
    try {
      String token = PushUtils.getStringFromStorage("SAVE_NHN_TOKEN", getApplicationContext(), "");
      ToastMessage.instance(getApplicationContext()).update_token(token);

      // Uses the device's default locale and time zone, year first, with a colon between date and
      // time.
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd:HH.mm.ss", Locale.getDefault());
      String now = formatter.format(new Date());
      ToastMessage.instance(getApplicationContext()).event("DAILY", "update: " + token, "");
      ToastMessage.instance(getApplicationContext()).event("DAILY", "update time: " + now, "");
    } catch (Exception e) {
      ToastMessage.instance(getApplicationContext()).log("error daily update: " + e);
      ToastMessage.instance(getApplicationContext()).error(e);
      return Result.failure();
    }
    return Result.success();
  }
}
