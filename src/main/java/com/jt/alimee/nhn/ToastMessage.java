/*
 * Keeps one shared helper that ties a device to a push token and reports push events to a backend
 * over HTTP, while also sending identity, logs and events to Firebase Crashlytics and Analytics.
 * login_complete and update_token decide between a fresh ToastPush token registration and a check
 * of a saved token, and each route ends in call(), which builds a parameter map and passes it to
 * api() for a Volley POST. The call_type field is set by call() and read by the api() that
 * follows, and a failed request is handed to WorkManager through fail_load_url for a retry once
 * the network is connected. save_ids separately keeps a per-day list of message ids in its own
 * preferences file to tell a message it has not yet seen that day.
 */
package com.jt.alimee.nhn;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.jt.alimee.nhn.messagevo.MessageDatas;
import com.jt.alimee.nhn.messagevo.Messages;
import com.jt.alimee.nhn.network.CallType;
import com.dorvadex.a.utility.Utility;
import com.toast.android.ToastSdk;
import com.toast.android.application.ActivityLifecycleTracker;
import com.toast.android.push.PushResult;
import com.toast.android.push.QueryTokenInfoCallback;
import com.toast.android.push.RegisterTokenCallback;
import com.toast.android.push.ToastPush;
import com.toast.android.push.TokenInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import m.client.push.library.utils.PushUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ToastMessage {

    /**
     * Built by the first instance() call; the Context passed to any later call is ignored.
     */
    private static ToastMessage singleton;
    /**
     * App preferences file named after the package, read for the stored user token and phone
     * number.
     */
    private SharedPreferences preferences;
    private Context context;
    private String device_uuid;
    /**
     * Empty until a login token is known; update_token only stores tokens while this is empty, and
     * every request sends it as userToken.
     */
    private String user_token;
    private FirebaseCrashlytics crashlytics;
    private FirebaseAnalytics analytics;
    private FirebaseFunctions mFunctions;

    /**
     * Written by call() just before it calls api(), which copies it into a local so the failure
     * path sees the type of its own request.
     */
    private CallType call_type;
    /**
     * Built lazily on the first api() call and reused afterwards.
     */
    private RequestQueue requestQueue;

    /**
     * Returns the single shared object, creating it on the first call.
     */
    public static ToastMessage instance(Context context) {

        if (singleton == null) {
            singleton = new ToastMessage(context);
        }

        return singleton;
    }

    /**
     * Reads the saved user token and the device UUID once, so a later change to the stored token
     * is not seen here unless login_complete sets it.
     */
    private ToastMessage(Context context) {

        this.context = context;
        preferences = context.getSharedPreferences(context.getPackageName() + "_shared", Context.MODE_PRIVATE);
        user_token = preferences.getString("SETTING_USERTOKEN", "");
        device_uuid = Utility.getDeviceUUID(context);

        crashlytics = FirebaseCrashlytics.getInstance();
        analytics = FirebaseAnalytics.getInstance(context);
        mFunctions = FirebaseFunctions.getInstance();
    }


    /**
     * Uses the device UUID as the user id for the push SDK, Crashlytics and Analytics; nothing is
     * set when no UUID could be read.
     */
    public void register_user() {

        if (device_uuid == null) return;

        ToastSdk.setUserId(device_uuid);
        crashlytics.setUserId(device_uuid);
        analytics.setUserId(device_uuid);
    }


    /**
     * An empty or null login token is ignored; otherwise it becomes the in-memory user token used
     * by every later request.
     */
    public void login_complete(String loginToken) {

        if (loginToken == null || loginToken.isEmpty()) return;

        String nhn_token = PushUtils.getStringFromStorage("SAVE_NHN_TOKEN", context, "");

        user_token = loginToken;

        // With no saved token the push SDK must issue one first; with one saved, check_token
        // either sends it straight to the server or asks the SDK about it first.
        if (nhn_token == null || nhn_token.isEmpty()) {

            register_token();
        } else {

            check_token(nhn_token, true);
        }

        event("LOGIN", "user: " + loginToken, "");
    }


    /**
     * Takes a new push token; before login it is only saved, so that login_complete can pick it up
     * later instead of registering again.
     */
    public void update_token(String saveToken) {

        if (user_token == null || user_token.isEmpty()) {

            // Stored under the same key login_complete reads, and also the key api() overwrites
            // after the server accepts a registration.
            if (saveToken != null && !saveToken.isEmpty())
                PushUtils.setStringToStorage("SAVE_NHN_TOKEN", saveToken, context);
            return;
        }

        // After login an empty token starts a new SDK registration, and a non-empty one goes
        // through check_token like a saved token would.
        if (saveToken == null || saveToken.isEmpty()) {

            register_token();
        } else {

            check_token(saveToken, true);
        }

        event("UPDATE", "token: " + saveToken, "");
    }


    public void log(String message) {
        crashlytics.log(message);
    }


    public void error(Throwable e) {

        crashlytics.recordException(e);
    }


    /**
     * The message text is used as the Bundle key and param as its value, so the event carries a
     * single parameter whose name is the message.
     */
    public void event(String event, String message, String param) {

        Bundle bundle = new Bundle();
        bundle.putString(message, param);

        analytics.logEvent(event, bundle);
    }

    /**
     * Returns true when the id is new for today and has been saved, or false when today's list
     * already holds it, in which case nothing is written.
     */
    public boolean save_ids(String messageId) throws JSONException {

        String prefkey = context.getPackageName() + ".PUSH_SAVED";

        SharedPreferences shared = context.getSharedPreferences(prefkey, Context.MODE_PRIVATE);

        String json_messages = shared.getString("messages", null);

        SharedPreferences.Editor editor = shared.edit();

        // Day key in device local time; a message id counts as a duplicate only within the same
        // calendar day.
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy.MM.dd");
        String now = dayFormat.format(new Date());
        boolean add = true;

        Gson gson = new Gson();

        if (json_messages != null) {

            MessageDatas messageDatas = gson.fromJson(json_messages, MessageDatas.class);

            List<Messages> list = messageDatas.getMessages();

            Iterator<Messages> iterator = list.iterator();

            while (iterator.hasNext()) {

                com.jt.alimee.nhn.messagevo.Messages item = iterator.next();

                // At most one entry per day is expected: the first entry matching today is
                // searched and the loop then stops.
                if (item.getDate().equals(now)) {

                    List<com.jt.alimee.nhn.messagevo.Message> messages = item.getMessageIds();

                    boolean contain = false;

                    for (com.jt.alimee.nhn.messagevo.Message message : messages) {

                        if (message.getId().equals(messageId)) {

                            contain = true;
                            break;
                        }
                    }

                    if (contain) {

                        // Returns before editor.apply(), so a duplicate leaves the stored JSON
                        // untouched.
                        return false;
                    } else {

                        com.jt.alimee.nhn.messagevo.Message id_vo = new com.jt.alimee.nhn.messagevo.Message();
                        id_vo.setId(messageId);
                        item.getMessageIds().add(id_vo);
                        // Clearing add marks that today's list already took the new id, so the
                        // block below that replaces the list is skipped.
                        add = false;
                    }

                    break;
                }
            }

            if (add) {

                // no entry for today: drop the older days and start a new one
                try {

                    // Removes every stored entry, so after this the list holds only today's entry
                    // and older days are forgotten.
                    Iterator<Messages> iterator2 = list.iterator();

                    while (iterator2.hasNext()) {

                        iterator2.next();
                        iterator2.remove();
                    }
                } catch (Exception e) {

                    error(e);
                }

                Messages messageId_vo = new Messages();
                messageId_vo.setDate(now);
                com.jt.alimee.nhn.messagevo.Message id_vo = new com.jt.alimee.nhn.messagevo.Message();
                id_vo.setId(messageId);
                ArrayList<com.jt.alimee.nhn.messagevo.Message> ids = new ArrayList<>();
                ids.add(id_vo);
                messageId_vo.setMessageIds(ids);

                messageDatas.getMessages().add(messageId_vo);
            }

            // Serializes the whole structure again, including an id added to today's list in
            // place.
            editor.putString("messages", gson.toJson(messageDatas));

        } else {

            // First save ever: builds a list with one day entry holding this single id.
            com.jt.alimee.nhn.messagevo.Message id_vo = new com.jt.alimee.nhn.messagevo.Message();
            id_vo.setId(messageId);
            Messages messageId_vo = new Messages();
            ArrayList<com.jt.alimee.nhn.messagevo.Message> ids = new ArrayList<>();
            ids.add(id_vo);
            messageId_vo.setDate(now);
            messageId_vo.setMessageIds(ids);
            MessageDatas messageDatas = new MessageDatas();
            List<Messages> list = new ArrayList<>();
            list.add(messageId_vo);
            messageDatas.setMessages(list);

            editor.putString("messages", gson.toJson(messageDatas));
        }

        editor.apply();

        return true;
    }


    /**
     * NHN_LOGIN_FIRST stays true until the server accepts a registration in api(); until then the
     * token is sent without asking the push SDK about it.
     */
    private void check_token(String token, boolean error) {

        boolean is_first = PushUtils.getBoolFromStorage("NHN_LOGIN_FIRST", context, true);

        if (is_first) {

            call("REGISTER_TOKEN", token, null, null);
        } else {

            query_token(token, error);
        }
    }


    /**
     * Asks the push SDK whether it knows the token; on success the token is sent to the server,
     * and on failure error_message may register the user or the token again.
     */
    private void query_token(String token, boolean error) {

        ToastPush.queryTokenInfo(context, new QueryTokenInfoCallback() {
            @Override
            public void onQuery(PushResult result, TokenInfo tokenInfo) {

                if (result.isSuccess()) {

                    call("REGISTER_TOKEN", token, null, null);
                    event("QUERY", "token: " + token, "");
                } else {

                    error_message(result.getCode());
                    log("query error: " + result.getCode());
                    log("query message: " + result.getMessage());
                }
            }
        });
    }


    /**
     * Gets a token from the push SDK and forwards the token the SDK returned, not any saved one,
     * to the server.
     */
    private void register_token() {


        ToastPush.registerToken(context, new RegisterTokenCallback() {

            @Override
            public void onRegister(PushResult pushResult, TokenInfo tokenInfo) {

                if (pushResult.isSuccess()) {

                    call("REGISTER_TOKEN", tokenInfo.getToken(), null, null);
                    event("REGISTER", "token: " + tokenInfo.getToken(), "");
                } else {

                    error_message(pushResult.getCode());
                    log("register error: " + pushResult.getCode());
                    log("register message: " + pushResult.getMessage());
                }
            }
        });
    }


    /**
     * Picks the endpoint and parameters from type; an unknown type still posts to the base URL
     * with only userToken set.
     */
    public void call(String type, String token, RemoteMessage msg, String param) {

        String url = "https://app.push-service.example";

        Map<String, String> params = new HashMap<>();
        params.put("userToken", user_token);

        if (type.equals("REGISTER_TOKEN")) { // regist

            call_type = CallType.REGISTER;

            String carrierName = "";
            // The API level number as text, not the release name.
            String version_release = String.format("%s", Build.VERSION.SDK_INT);
            String app_version;
            String deviceName = "";

            try {

                Context ctx = context.getApplicationContext();
                TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

                PackageInfo pi = ctx.getPackageManager().getPackageInfo(context.getPackageName(), 0);

                carrierName = telephonyManager.getNetworkOperatorName();

                deviceName = deviceName();

                app_version = pi.versionName;

            } catch (Exception e) {
                crashlytics.log("parsing error device");
                crashlytics.recordException(e);
                // Fallback used only when reading package info fails; carrier and model stay empty
                // if the failure came earlier.
                app_version = "3.5.9";
            }

            params.put("uuid", device_uuid);
            params.put("token", token);
            params.put("phone_number", preferences.getString("SETTING_PHONENUMBER", ""));
            params.put("os_ver", version_release);
            params.put("device_type", "A");
            params.put("app_ver", app_version);
            params.put("device_model", deviceName);
            params.put("carrier", carrierName);

            url = "https://app.push-service.example" + "/api/token/regPushToken.ajax";
        } else if (type.equals("RECEIVED_PUSH")) {

            String sentDateTime = "";
            String pushType = "";

            call_type = CallType.RECEIVED;

            try {

                String rawDateTime = "";

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

                // The XXX offset pattern letter is only available from API 24, so older devices
                // parse with the pattern that has no offset.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

                SimpleDateFormat sentFormat = new SimpleDateFormat("yyyyMMddHHmmss");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                    if (msg != null) {

                        // Throws if the payload has no messageDeliveryReceiptData; the catch below
                        // then leaves sentDateTime empty, and pushType stays empty too because the
                        // throw comes before it is read.
                        JSONObject object = new JSONObject(Objects.requireNonNull(msg.getData().get("messageDeliveryReceiptData")));

                        rawDateTime = object.optString("sentDateTime");
                        pushType = object.optString("pushType");

                        String customKey = msg.getData().get("customKey");

                        // A non-empty customKey is sent as the message id in place of the
                        // payload's messageId.
                        if (customKey == null || customKey.isEmpty()) {
                            params.put("messageId", msg.getData().get("messageId"));
                        } else {
                            params.put("messageId", customKey);
                        }
                    } else {

                        // Without a RemoteMessage the data comes from param as a JSON string, with
                        // SENDDATE at hour precision and the id in the second "|"-separated piece
                        // of SUB_TITLE.
                        JSONObject object = new JSONObject(param);
                        format = new SimpleDateFormat("yyyyMMddHH");
                        rawDateTime = object.getString("SENDDATE");
                        pushType = "U";
                        // A SUB_TITLE without "|" throws ArrayIndexOutOfBoundsException, which the
                        // catch below records, so no messageId is sent.
                        String messageId = object.getString("SUB_TITLE").split("\\|")[1];
                        if (messageId != null)
                            params.put("messageId", messageId);
                    }
                }

                // The parsed text is taken as Seoul time unless it carries its own offset, while
                // sentFormat writes the result in the device default zone.
                format.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));

                // Below API 19 rawDateTime is still empty, so parse throws and sentDateTime is
                // sent empty.
                sentDateTime = sentFormat.format(format.parse(rawDateTime));
            } catch (Exception e) {

                crashlytics.recordException(e);
            }

            params.put("sentDateTime", sentDateTime);
            params.put("pushType", pushType);

            url = "https://app.push-service.example" + "/api/push/regPushRcvResult.ajax";
        } else if (type.equals("APP_ALIVE")) {

            call_type = CallType.ALIVE;
            params.put("phone_number", preferences.getString("SETTING_PHONENUMBER", ""));
            url = "https://app.push-service.example" + "/api/push/appAlive.ajax";
        }

        api(url, params);

        // Logged after api() is called, so the params shown include any key that fail_load_url has
        // already added.
        log("request type: " + type + " request params: " + params);
    }

    /**
     * Sends the registration fields to the regPushTokenApi callable and maps the result data to a
     * String; a failed call or non-String data surfaces as a failed Task.
     */
    private Task<String> regPushToken(String userToken, String carrier, String os_ver, String device_model, String app_ver,
                                      String phone_number, String device_type, String uuid, String key, String token) {

        Map<String, String> data = new HashMap<>();
        data.put("userToken", userToken);
        data.put("carrier", carrier);
        data.put("os_ver", os_ver);
        data.put("device_model", device_model);
        data.put("app_ver", app_ver);
        data.put("phone_number", phone_number);
        data.put("device_type", device_type);
        data.put("uuid", uuid);
        data.put("key", key);
        data.put("token", token);

        return mFunctions.getHttpsCallable("regPushTokenApi")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    @Override
                    public String then(@NonNull Task<HttpsCallableResult> task) throws Exception {

                        return (String) task.getResult().getData();
                    }
                });
    }


    /**
     * Same pattern as regPushToken for a receipt report through regPushRcvResultApi.
     */
    private Task<String> regPushRcvResult(String userToken, String messageId, String sentDateTime, String pushType) {

        Map<String, String> data = new HashMap<>();
        data.put("userToken", userToken);
        data.put("messageId", messageId);
        data.put("sentDateTime", sentDateTime);
        data.put("pushType", pushType);

        return mFunctions.getHttpsCallable("regPushRcvResultApi")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    @Override
                    public String then(@NonNull Task<HttpsCallableResult> task) throws Exception {

                        // This continuation runs on either success or failure, but if the task
                        // has failed then getResult() will throw an Exception which will be
                        // propagated down.
                        return (String) task.getResult().getData();
                    }
                });
    }


    /**
     * Same pattern for the alive signal through appAliveApi.
     */
    private Task<String> appAlive(String userToken, String phone_number) {

        Map<String, String> data = new HashMap<>();
        data.put("userToken", userToken);
        data.put("phone_number", phone_number);

        return mFunctions.getHttpsCallable("appAliveApi")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    @Override
                    public String then(@NonNull Task<HttpsCallableResult> task) throws Exception {

                        // This continuation runs on either success or failure, but if the task
                        // has failed then getResult() will throw an Exception which will be
                        // propagated down.
                        return (String) task.getResult().getData();
                    }
                });
    }


    /**
     * One RequestQueue with its own 1MB disk cache under getCacheDir() is built and started on the
     * first call, and serves every later call.
     */
    private void api(final String url, final Map<String, String> params) {

        final JSONObject jsonObject = new JSONObject(params);
        // Copied now because call_type can be overwritten by another call() before this request's
        // callbacks run.
        final CallType type = call_type;

        if (requestQueue == null) {
            DiskBasedCache cache = new DiskBasedCache(context.getCacheDir(), 1024 * 1024); // 1MB cap
            BasicNetwork network = new BasicNetwork(new HurlStack());

            requestQueue = new RequestQueue(cache, network);
            requestQueue.start();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                int resultcode = response.optInt("resultcode");
                JSONObject jsonObject = response.optJSONObject("response");
                if (jsonObject == null) jsonObject = new JSONObject();

                // A missing "resultcode" reads as 0 through optInt, so it counts as success. An
                // absent "response" reads as an empty one.
                if (resultcode == 0) {

                    String type = jsonObject.optString("type");
                    String token = jsonObject.optString("token");

                    // Only a register reply changes local state: the returned token is saved and
                    // the first-login flag cleared, so later check_token calls go through
                    // query_token.
                    if (type.equals("register")) {

                        PushUtils.setStringToStorage("SAVE_NHN_TOKEN", token, context);
                        PushUtils.setBoolToStorage("NHN_LOGIN_FIRST", false, context);
                    }

                    // A success with any other reply type is only reported to Analytics.
                    event("VOLLEY", "success", response.toString());
                } else {

                    String message = response.optString("resultmessage");
                    log("volley api response error message: " + message + " code: " + resultcode);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Every Volley failure, including a timeout after retries, is queued for
                // background delivery.
                fail_load_url(url, params, type);

                if (error != null) {

                    error(error);
                }
            }
        });

        // 5000 ms initial timeout with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }


    /**
     * Tags the params with a key for the request type and queues a BackgroundWork job that carries
     * them as its input data.
     */
    private void fail_load_url(String url, Map<String, String> params, CallType type) {

        // type is the call_type that call() set for this request when it was sent, so overlapping
        // calls keep their own keys. If no call has set one yet, the switch on a null enum throws
        // NullPointerException.
        switch (type) {
            case REGISTER:
                params.put("key", "register");
                break;

            case RECEIVED:
                params.put("key", "received");
                break;

            case ALIVE:
                params.put("key", "alive");
                break;

            default:
                break;
        }

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // Runs only with a connected network; if the worker asks for a retry, the delay grows
        // linearly from 10 seconds.
        OneTimeWorkRequest refreshWorkRequest = new OneTimeWorkRequest
                .Builder(BackgroundWork.class) //param 은 Worker 구현체
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10 * 1000, TimeUnit.MILLISECONDS)
                .setInputData(new Data(params))
                .build();

        WorkManager.getInstance(context).enqueue(refreshWorkRequest);

        log("start background api url: " + url + " params: " + params);
    }


    /**
     * Only two result codes get handling; any other code is just logged by the caller.
     */
    private void error_message(int code) {

        switch (code) {

            case PushResult.USER_ID_MISSING:

                register_user();
                break;

            case PushResult.TOKEN_NOT_REGISTERED:

                // Registration again is attempted only while an activity is in the foreground;
                // otherwise nothing happens.
                if (!ActivityLifecycleTracker.isForeground()) return;

                register_token();
                break;
        }
    }


    /**
     * For manufacturer "abc" and model "X1" this gives "Abc X1"; for model "abc X1", which starts
     * with the manufacturer, it gives "Abc X1" without repeating the manufacturer.
     */
    private String deviceName() {

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix check is case-sensitive, so "ABC X1" under manufacturer "abc" gets the
        // manufacturer added in front.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Upper-cases the first letter at the start and after each whitespace; "hello 2world" becomes
     * "Hello 2World" because the digit leaves the flag set for the next letter.
     */
    private String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;

        String phrase = "";
        for (char c : arr) {
            // Only the first letter of each word changes; letters after it keep their case.
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }

        return phrase;
    }
}
