/*
 * Runs as a WorkManager job that reports one push-related event to a server, chosen by the "key"
 * input value: register, received or alive. doWork builds a matching request object from the input
 * data and sends it through NetworkClient over Retrofit. A thrown exception logs network
 * diagnostics and asks WorkManager to retry, while a received response is judged by response().
 * From the fourth run on, the Retrofit path is skipped and the same request goes to a Firebase
 * callable function instead. All diagnostics and events go through ToastMessage.
 */
package com.jt.alimee.nhn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.FirebaseFunctionsException;
import com.google.firebase.functions.HttpsCallableResult;
import com.jt.alimee.BuildConfig;
import com.jt.alimee.nhn.network.CallType;
import com.jt.alimee.nhn.network.NetworkClient;
import com.jt.alimee.nhn.network.RequestData;
import com.jt.alimee.nhn.request.AppAliveData;
import com.jt.alimee.nhn.request.LoginData;
import com.jt.alimee.nhn.request.ReceivedData;
import com.jt.alimee.nhn.response.ResponseDataClass;

import java.util.HashMap;
import java.util.Map;

import m.client.push.library.utils.PushUtils;

import retrofit2.Response;

/*
---retrofit 정보---
REGISTER,
RECEIVED,
ALIVE

----firebase function 정보---
register,
received,
alive
 */

public class BackgroundWork extends Worker {

  /**
   * Shared Firebase client used by the three callable helpers at the end of the class, which run
   * only on the fallback path after repeated Retrofit failures.
   */
  private final FirebaseFunctions mFunctions = FirebaseFunctions.getInstance();

  public BackgroundWork (@NonNull Context context, @NonNull WorkerParameters workerParams) {
    super(context, workerParams);
  }

  @NonNull
  @Override
  public Result doWork () {
    // The no-argument overload decides, by run attempt count, whether this run uses Retrofit or
    // Firebase.
    return send_data();
  }

  private Result send_data (RequestData data) {
    Response<ResponseDataClass> response = null;
    try {
      response = NetworkClient.instance().call(data, false);
    } catch (Exception e) {
      ToastMessage.instance(getApplicationContext()).log("try retrofit change error: " + e);
      ToastMessage.instance(getApplicationContext()).error(e);

      try {
        response = NetworkClient.instance().call(data, true);
      } catch (Exception e2) {
        ToastMessage.instance(getApplicationContext()).log("retry retrofit error: " + e2);
        ToastMessage.instance(getApplicationContext()).error(e2);

        return Result.failure();
      }
    }
    return response(response);
  }

  /**
   * Reads every value from the WorkManager input map and casts it to String, so each input value
   * must be a String or absent; absent fields reach the request object as null.
   */
  private Result send_data () {
    Result result = null;

    Data data = getInputData();
    Map<String, Object> data_map = data.getKeyValueMap();

    String key = (String) data_map.get("key");

    CallType type = null;
    RequestData requestData = null;

    // Each key fills a different request class from its own set of input names; any other key
    // leaves type and requestData null.
    switch (key) {
      case "register":
        type = CallType.REGISTER;
        requestData = new LoginData(
            (String) data_map.get("userToken"),
            (String) data_map.get("uuid"),
            (String) data_map.get("token"),
            (String) data_map.get("app_ver"),
            (String) data_map.get("phone_number"),
            (String) data_map.get("os_ver"),
            (String) data_map.get("device_type"),
            (String) data_map.get("device_model"),
            (String) data_map.get("carrier")
        );
        break;
      case "received":
        type = CallType.RECEIVED;
        requestData = new ReceivedData(
            (String) data_map.get("userToken"),
            (String) data_map.get("messageId"),
            (String) data_map.get("sentDateTime"),
            (String) data_map.get("pushType")
        );
        break;
      case "alive":
        type = CallType.ALIVE;
        requestData = new AppAliveData(
            (String) data_map.get("userToken"),
            (String) data_map.get("phone_number")
        );
        break;
    }

    // An unrecognised key returns failure rather than retry, so WorkManager does not run this job
    // again.
    if (type == null) return Result.failure();

    //retrofit호출
    Response<ResponseDataClass> response = null;
    // The attempt count starts at 0 and rises by one after each Result.retry(), so runs 0, 1 and 2
    // try Retrofit and run 3 onward goes to Firebase.
    int count = getRunAttemptCount();
    if (count < 3) {
      try {
        response = NetworkClient.instance().call(type, requestData, false);
      } catch (Exception e) {
        // Only writes diagnostics to the log; it has no effect on the result returned next.
        networkState();
        ToastMessage.instance(getApplicationContext()).log("retrofit request type: " + key);
        ToastMessage.instance(getApplicationContext()).log("retrofit retry count: " + getRunAttemptCount());
        // Retry makes WorkManager schedule this worker again under its backoff policy, which
        // raises getRunAttemptCount for the next run.
        return Result.retry();
      }
      result = response(response);
    } else {
      //워크매니저를 종료하고 펑션호출을 실행함
      sendFirebaseFunction(key, requestData);
      return Result.success();
    }
    return result;
  }

  /**
   * Success needs all three checks to pass: a 2xx status, a status of exactly 200 and a body
   * resultcode of 0. For example, 204 fails the second check, and 200 with resultcode 3 fails the
   * third; every failure returns failure, never retry.
   */
  private Result response (Response<ResponseDataClass> response) {
    Result result;
    if (response.isSuccessful()) {
      if (response.code() == 200) {
        ResponseDataClass res_data = response.body();
        int error_code = res_data.getResultcode();
        if (error_code == 0) {
          //등록성공
          String type = res_data.getResponse() == null ? null : res_data.getResponse().getType();
          if (type != null && type.equals("register")) {
            // Saves the server token that DailyWorker later reads, and records that first login is
            // done along with the current build's version code.
            PushUtils.setStringToStorage("SAVE_NHN_TOKEN", res_data.getResponse().getToken(), getApplicationContext());
            PushUtils.setBoolToStorage("NHN_LOGIN_FIRST", false, getApplicationContext());
            PushUtils.setIntToStorage("APP_VERSION", BuildConfig.VERSION_CODE, getApplicationContext());
          }
          ToastMessage.instance(getApplicationContext()).event("RETROFIT", "success", response.toString());
          result = Result.success();
        } else {
          //요청오류
          ToastMessage.instance(getApplicationContext()).log("retrofit api error code: " + error_code);
          ToastMessage.instance(getApplicationContext()).log("retrofit api error message: " + res_data.getResultmessage());
          result = Result.failure();
        }
      } else {
        //잘못된 요청
        ToastMessage.instance(getApplicationContext()).log("retrofit api error code: " + response.code());
        ToastMessage.instance(getApplicationContext()).log("retrofit api error message: " + response.message());
        result = Result.failure();
      }
    } else {
      //응답실패 500,400 에러
      ToastMessage.instance(getApplicationContext()).log("retrofit api error code: " + response.code());
      ToastMessage.instance(getApplicationContext()).log("retrofit api error message: " + response.errorBody());
      result = Result.failure();
    }
    return result;
  }

  /**
   * Collects connection details for the log only: bandwidth and transport need API 23, Data Saver
   * status needs API 24, and the connected and metered flags use the older calls on every level.
   */
  private void networkState () {
    ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      Network nw = cm.getActiveNetwork();
      NetworkCapabilities actNw = cm.getNetworkCapabilities(nw);

      try {
        int down = actNw.getLinkDownstreamBandwidthKbps();
        int up = actNw.getLinkUpstreamBandwidthKbps();
        ToastMessage.instance(getApplicationContext()).log("retrofit internet speed: " + "download: " + down + " upload: " + up);
      } catch (Exception e) {
        e.printStackTrace();
        ToastMessage.instance(getApplicationContext()).error(e);
      }

      // no capabilities when there is no active network
      if (actNw != null) {
        // The else-if chain logs only the first matching transport, checked in the order wifi,
        // cellular, ethernet, bluetooth.
        if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
          ToastMessage.instance(getApplicationContext()).log("retrofit internet wifi");
        } else if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
          ToastMessage.instance(getApplicationContext()).log("retrofit internet cellular");
        } else if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
          ToastMessage.instance(getApplicationContext()).log("retrofit internet ethernet");
        } else if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
          ToastMessage.instance(getApplicationContext()).log("retrofit internet bluetooth");
        }
      }
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      if (cm.isActiveNetworkMetered()) {
        int restrict = cm.getRestrictBackgroundStatus();
        switch (restrict) {
          // Both statuses mean Data Saver is on; WHITELISTED means this app is exempt from it. The
          // DISABLED status logs nothing.
          case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED:
          case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED:
            ToastMessage.instance(getApplicationContext()).log("retrofit 데이터절약 모드 설정됨");
            break;
        }
      }
    }

    boolean isConnected = false;
    // Null when there is no active network, which leaves isConnected false.
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    if (activeNetwork != null) {
      isConnected = activeNetwork.isConnectedOrConnecting();
    }
    ToastMessage.instance(getApplicationContext()).log("retrofit internet connected: " + isConnected);
    ToastMessage.instance(getApplicationContext()).log("retrofit internet 네트워크 제한: " + cm.isActiveNetworkMetered());
  }

  /**
   * Each cast is safe only because send_data built requestData from the same key. Exceptions
   * thrown while starting a call are caught here; failures after the call starts arrive only in
   * the listeners.
   */
  private void sendFirebaseFunction (String key, RequestData data) {
    try {
      if (key.equals("register")) {
        LoginData req = (LoginData) data;
        regPushToken(
            req.getUserToken(),
            req.getCarrier(),
            req.getOs_ver(),
            req.getDevice_model(),
            req.getApp_ver(),
            req.getPhone_number(),
            req.getDevice_type(),
            req.getUuid(),
            key,
            req.getToken()
        ).addOnCompleteListener(new OnCompleteListener<String>() {
          @Override
          public void onComplete (@NonNull Task<String> task) {
            // Code and details are logged only for FirebaseFunctionsException; any other failure
            // shows up only as false in the completion event below.
            if (!task.isSuccessful()) {
              Exception e = task.getException();
              if (e instanceof FirebaseFunctionsException) {
                FirebaseFunctionsException ffe = (FirebaseFunctionsException) e;
                FirebaseFunctionsException.Code code = ffe.getCode();
                Object details = ffe.getDetails();
                ToastMessage.instance(getApplicationContext()).log("firebase function register error: " + code);
                ToastMessage.instance(getApplicationContext()).log("firebase function register error detail: " + details);
              }
            }
            // Logged whether or not the task succeeded, with the success flag as text.
            ToastMessage.instance(getApplicationContext()).event("FIRFUN", "register complete", "" + task.isSuccessful());
          }
        });
      } else if (key.equals("received")) {
        ReceivedData req = (ReceivedData) data;
        regPushRcvResult(
            req.getUserToken(),
            req.getMessageId(),
            req.getSentDateTime(),
            req.getPushType()
        ).addOnCompleteListener(new OnCompleteListener<String>() {
          @Override
          public void onComplete (@NonNull Task<String> task) {
            if (!task.isSuccessful()) {
              Exception e = task.getException();
              if (e instanceof FirebaseFunctionsException) {
                FirebaseFunctionsException ffe = (FirebaseFunctionsException) e;
                FirebaseFunctionsException.Code code = ffe.getCode();
                Object details = ffe.getDetails();
                ToastMessage.instance(getApplicationContext()).log("firebase function received error: " + code);
                ToastMessage.instance(getApplicationContext()).log("firebase function received error detail: " + details);
              }
            }
            ToastMessage.instance(getApplicationContext()).event("FIRFUN", "received complete", "" + task.isSuccessful());
          }
        });
      } else if (key.equals("alive")) {
        AppAliveData req = (AppAliveData) data;
        appAlive(
            req.getUserToken(),
            req.getPhone_number()
        ).addOnCompleteListener(new OnCompleteListener<String>() {
          @Override
          public void onComplete (@NonNull Task<String> task) {
            if (!task.isSuccessful()) {
              Exception e = task.getException();
              if (e instanceof FirebaseFunctionsException) {
                FirebaseFunctionsException ffe = (FirebaseFunctionsException) e;
                FirebaseFunctionsException.Code code = ffe.getCode();
                Object details = ffe.getDetails();
                ToastMessage.instance(getApplicationContext()).log("firebase function alive error: " + code);
                ToastMessage.instance(getApplicationContext()).log("firebase function alive error detail: " + details);
              }
            }
            ToastMessage.instance(getApplicationContext()).event("FIRFUN", "alive complete", "" + task.isSuccessful());
          }
        });
      }
    } catch (Exception e) {
      ToastMessage.instance(getApplicationContext()).log("firebase function error: " + e);
      ToastMessage.instance(getApplicationContext()).error(e);
    }
  }

  /**
   * Packs the fields into a map under the same names send_data read them from, calls the
   * regPushTokenApi function and turns its result into a String.
   */
  private Task<String> regPushToken (String userToken, String carrier,
                                    String os_ver, String device_model,
                                    String app_ver, String phone_number,
                                    String device_type, String uuid, String key, String token) {
    Map<String, Object> data = new HashMap<>();
    data.put("userToken", userToken);
    data.put("carrier", carrier);
    data.put("os_ver", os_ver);
    data.put("device_model", device_model);
    data.put("app_ver", app_ver);
    data.put("phone_number", phone_number);
    data.put("device_type", device_type);
    data.put("uuid", uuid);
    // Always "register" here, since this helper is reached only from that branch.
    data.put("key", key);
    data.put("token", token);

    return mFunctions.getHttpsCallable("regPushTokenApi").call(data).continueWith(new Continuation<HttpsCallableResult, String>() {
      @Override
      public String then (@NonNull Task<HttpsCallableResult> task) throws Exception {
        // If the callable failed, getResult throws and the returned task fails too; a non-String
        // result fails it with a ClassCastException.
        return (String) task.getResult().getData();
      }
    });
  }

  /**
   * Same pattern as regPushToken, sending the four receipt fields to regPushRcvResultApi.
   */
  private Task<String> regPushRcvResult (String userToken, String messageId, String sentDateTime, String pushType) {

    Map<String, Object> data = new HashMap<>();
    data.put("userToken", userToken);
    data.put("messageId", messageId);
    data.put("sentDateTime", sentDateTime);
    data.put("pushType", pushType);

    return mFunctions.getHttpsCallable("regPushRcvResultApi").call(data).continueWith(new Continuation<HttpsCallableResult, String>() {
      @Override
      public String then (@NonNull Task<HttpsCallableResult> task) throws Exception {
        return (String) task.getResult().getData();
      }
    });
  }

  /**
   * Same pattern, sending the user token and phone number to appAliveApi.
   */
  private Task<String> appAlive (String userToken, String phone_number) {

    Map<String, Object> data = new HashMap<>();
    data.put("userToken", userToken);
    data.put("phone_number", phone_number);

    return mFunctions.getHttpsCallable("appAliveApi").call(data).continueWith(new Continuation<HttpsCallableResult, String>() {
      @Override
      public String then (@NonNull Task<HttpsCallableResult> task) throws Exception {
        return (String) task.getResult().getData();
      }
    });
  }
}
