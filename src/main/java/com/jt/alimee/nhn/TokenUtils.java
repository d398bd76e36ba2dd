/*
 * Registers the device with the ToastPush service after a login and passes the issued push token
 * to a web page, an app server and the m.client push library. loginComplete reads the user token
 * and a JavaScript callback name. If the "NHN_PUSH_KEY" flag in the "<package>_shared" preferences
 * says no registration has happened yet, it registers at once. Otherwise it queries the current
 * token and re-registers only when the token differs from the stored one or is not registered.
 * registerToken stores both tokens, hands the push token to newToken and sendPushData, then runs
 * the callback, which callJavaScript turns into a script call on the web view. sendPushData and
 * receivedPushData post through one lazily built Volley queue, and unregisterToken re-registers
 * using the stored user token.
 */
package com.jt.alimee.nhn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dorvadex.a.utility.Utility;
import com.toast.android.ToastSdk;
import com.toast.android.push.PushResult;
import com.toast.android.push.QueryTokenInfoCallback;
import com.toast.android.push.RegisterTokenCallback;
import com.toast.android.push.ToastPush;
import com.toast.android.push.TokenInfo;
import com.toast.android.push.UnregisterTokenCallback;
import com.toast.android.push.message.ToastPushMessage;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import m.client.android.library.core.customview.MPWebView;
import m.client.android.library.core.view.AbstractActivity;
import m.client.push.library.PushHandler;
import m.client.push.library.PushManager;
import m.client.push.library.common.Logger;
import m.client.push.library.common.PushConfigInfo;
import m.client.push.library.common.PushLog;
import m.client.push.library.common.PushServiceInfo;
import m.client.push.library.service.GCMReceiverService;
import m.client.push.library.service.LogNetworkManager;
import m.client.push.library.utils.PushUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 토큰갱신
 */
public class TokenUtils {

    /**
     * Returns the one instance held in singlton and creates it on the first call, so every caller
     * that goes through here shares its requestQueue.
     */
    public static TokenUtils instance() {

        if (singlton == null)
            singlton = new TokenUtils();
        return singlton;
    }

    private static TokenUtils singlton;

    /**
     * Built on first use by requestQueue(Context) and then reused for both server posts.
     */
    private RequestQueue requestQueue;

    /**
     * Static, so each loginComplete overwrites it, and a registration that finishes later reports
     * to the most recently parsed callback name. If the parameter fails to parse, the previous
     * value (or null) stays.
     */
    static String loginCompleteCallback = null;

    /**
     * 로그인완료시 device 등록 callback 알림
     *
     * @param context
     * @param webView
     * @param parameter
     */
    public void loginComplete(final Context context, final MPWebView webView, String parameter) {
        // Stays empty when the parameter is not valid JSON, and registration then still runs with
        // an empty user token.
        String parsedUserToken = "";
        try {
            JSONObject param = new JSONObject(parameter);

            // optString returns "" for a missing key, so absent fields never throw here; for
            // example {"userToken":"abc","callback":"onReg"} yields user token "abc" and callback
            // "onReg".
            parsedUserToken = param.optString("userToken");
            //콜백 설정
            loginCompleteCallback = param.optString("callback");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Copied into a final local because the anonymous callbacks below can capture only final
        // locals.
        final String userToken = parsedUserToken;
        // Same file name that registerToken, unregisterToken and receivedPushData use, so the keys
        // written there are the ones read here.
        final SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(context.getPackageName() + "_shared", Context.MODE_PRIVATE);
        // Defaults to true, so a device that has never completed a registration takes the
        // immediate-registration branch; registerToken sets it to false after success.
        Boolean firstReg = preferences.getBoolean("NHN_PUSH_KEY", true);
        if (firstReg) {
            registerToken(context, userToken, new LoginCompleteCallback() {
                @Override
                public void callback(String token) {
                    // push 등록후 callback으로 등록결과 반한
                    JSONObject param = new JSONObject();
                    try {
                        param.put("token", token);

                        // With callback "onReg" and token "xyz" this runs onReg({"token":"xyz"})
                        // in the page.
                        callJavaScript(context, webView, loginCompleteCallback, param.toString(), 1);
                    } catch (JSONException e) {
                    }
                }
            });
        } else {
            //토큰 정보를 조회하여 저장된 토큰과 다르면 토큰 재등록함
            ToastPush.queryTokenInfo(context.getApplicationContext(), new QueryTokenInfoCallback() {
                @Override
                public void onQuery(PushResult pushResult, TokenInfo tokenInfo) {
                    // On a successful query the stored push token is compared with the service's
                    // current token, so registration repeats only when nothing is stored or the
                    // two differ.
                    if (pushResult.isSuccess()) {
                        String deviceToken = preferences.getString("NHN_PUSH_TOKEN", "");
                        if (!TextUtils.isEmpty(deviceToken) && deviceToken.equals(tokenInfo.getToken())) {
                            // Same token, so nothing is re-sent to the servers and the page's
                            // callback is not called.
                            Logger.e("TOKEN IS SAME");
                            return;
                        }

                        // The token changed or none was stored, so it registers again and reports
                        // to the page exactly as the first-registration branch does.
                        registerToken(context, userToken, new LoginCompleteCallback() {
                            @Override
                            public void callback(String token) {

                                // push 등록후 callback으로 등록결과 반한
                                JSONObject param = new JSONObject();
                                try {
                                    param.put("token", token);

                                    callJavaScript(context, webView, loginCompleteCallback, param.toString(), 1);
                                } catch (JSONException e) {
                                }
                            }
                        });

                    } else if (pushResult.getCode() == PushResult.TOKEN_NOT_REGISTERED) {
                        // The service says the token is not registered even though the local flag
                        // says a registration happened, so it registers again. Any other failure
                        // code does nothing.
                        registerToken(context, userToken, new LoginCompleteCallback() {
                            @Override
                            public void callback(String token) {

                                // push 등록후 callback으로 등록결과 반한
                                JSONObject param = new JSONObject();
                                try {
                                    param.put("token", token);

                                    callJavaScript(context, webView, loginCompleteCallback, param.toString(), 1);
                                } catch (JSONException e) {
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * push 토큰 해지 후 저장된 유저토큰으로 다시 등록
     * @param context
     */
    public void unregisterToken(final Context context) {
        // Acts only when PushUtils.isRefreshTokenRegist returns true; otherwise the service is not
        // contacted.
        if (PushUtils.isRefreshTokenRegist(context)) {
            final SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(context.getPackageName() + "_shared", Context.MODE_PRIVATE);
            ToastPush.unregisterToken(context, new UnregisterTokenCallback() {
                @Override
                public void onUnregister(final PushResult pushResult, String token) {
                    if (pushResult.isSuccess()) {
                        //발급받은 유저토큰 가져오기
                        String userToken = preferences.getString("NHN_USER_TOKEN", "");
                        // A null callback means the page is not told about this re-registration;
                        // only the login path reports to it.
                        if (!userToken.isEmpty())
                            registerToken(context, userToken, null);
                    } else {
                        pushResult.getCode();
                        pushResult.getMessage();
                    }
                }
            });
        }
    }

    /**
     * 푸시 토큰 등록
     * @param context
     * @param userToken 서버에서 발급받은 유저토큰
     * @param callback 토큰발급완료후 웹에 알림용
     */
    private void registerToken(final Context context, final String userToken, final LoginCompleteCallback callback) {
        //기본 유저아이디 설정
        ToastSdk.setUserId(Utility.getDeviceUUID(context));
        final SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(context.getPackageName() + "_shared", Context.MODE_PRIVATE);
        //Push 등록 확인과 PushToken 발급 및 등록을 진행함
        ToastPush.registerToken(context.getApplicationContext(), new RegisterTokenCallback() {
            @Override
            public void onRegister(final PushResult pushResult, final TokenInfo tokenInfo) {
                // The tokens are stored before the follow-up steps run, so a later loginComplete
                // can compare against them. On failure the preferences stay unchanged and the
                // callback is not run.
                if (pushResult.isSuccess()) {
                    //발급받은 토큰을 저장
                    // 앱에서 비교시 토큰이 맞지 않으면 등록함
                    final SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("NHN_PUSH_TOKEN", tokenInfo.getToken()); // 발급받은 PUSH_TOKEN을 저장합니다.
                    editor.putString("NHN_USER_TOKEN", userToken); // 서버에서 발급받은 USER_TOKEN을 저장합니다.
                    // Marks registration as done, so the next loginComplete queries and compares
                    // instead of registering outright.
                    editor.putBoolean("NHN_PUSH_KEY", false); // push key
                    // apply writes to disk asynchronously, but readers of the same
                    // SharedPreferences see the new values immediately.
                    editor.apply();

                    //토큰변경 새로 키값 받기
                    newToken(context.getApplicationContext(), tokenInfo.getToken());

                    //서버로 등록
                    sendPushData(context, userToken, tokenInfo.getToken());
                    // unregisterToken passes null, so only the login path notifies the web page.
                    if (callback != null)
                        callback.callback(tokenInfo.getToken());
                } else {
                    pushResult.getCode();
                    pushResult.getMessage();
                }
            }
        });
    }

    /**
     * The first call builds and starts the RequestQueue that every later request shares, with a
     * disk cache capped at 1024 * 1024 = 1,048,576 bytes in the app cache directory.
     */
    private RequestQueue requestQueue(Context context) {
        if (requestQueue == null) {
            Cache cache = new DiskBasedCache(context.getApplicationContext().getCacheDir(), 1024 * 1024); // 1MB cap
            Network network = new BasicNetwork(new HurlStack());
            requestQueue = new RequestQueue(cache, network);
            // Starts Volley's cache and network dispatcher threads; without this, added requests
            // would sit in the queue and never be sent.
            requestQueue.start();
        }
        return requestQueue;
    }

    /**
     * 수신 확인 서버에 알림
     * @param context
     * @param message NHN Push 쪽에 수신확인용 
     */
    public void receivedPushData(Context context, ToastPushMessage message) {
        Map<String, String> params = new HashMap<>();
        // The user token from the last successful registration, or "" if there was none; it is
        // sent either way.
        String userToken = context.getApplicationContext().getSharedPreferences(context.getPackageName() + "_shared", Context.MODE_PRIVATE).getString("NHN_USER_TOKEN", "");

        // A message without receipt data is not acknowledged, and no request goes out.
        if (message.getReceiptData() == null)
            return;

        // Any failure here, such as a missing or unparseable sentDateTime, ends the call, so no
        // request goes out without the message id and user token.
        try {
            JSONObject receiptData = new JSONObject(message.getReceiptData());
            String sentDateTime = receiptData.optString("sentDateTime");
            // An absent pushType becomes "" and is posted as such.
            String pushType = receiptData.optString("pushType");

            // XXX reads the offset from the string itself. The output pattern drops both offset
            // and milliseconds and renders the instant as a 14-digit yyyyMMddHHmmss string in the
            // device's default time zone, because only the parser is given a zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
            formatter.setTimeZone(TimeZone.getTimeZone("KST"));
            SimpleDateFormat formaterConvert = new SimpleDateFormat("yyyyMMddHHmmss");
            String strConverted = formaterConvert.format(formatter.parse(sentDateTime));
            params.put("messageId", message.getMessageId());
            params.put("sentDateTime", strConverted);
            params.put("pushType", pushType);
            params.put("userToken", userToken);
        } catch (Exception e) {
            return;
        }

        String url = "https://app.push-service.example/" + "api/token/receivedPushToken.ajax";
        // Posts the four fields as a JSON body. A reply lacking "resultcode" or "resultmessage"
        // makes getString throw, and that is silently ignored.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String strResult = response.getString("resultcode");
                    String desc = response.getString("resultmessage");

                    Log.e("EEEEEE", "SUCCESS : " + desc);

                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("EEEEEE", "ERROR : " + error.getCause());
            }
        });
        // Timeout 6000 ms, one retry, backoff multiplier 1. Volley adds timeout times multiplier
        // on the retry, so the attempts wait up to 6000 ms and then 12000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(6000, 1, 1f));
        requestQueue(context).add(request);
    }

    /**
     * 웹서버로 등록
     * @param context
     * @param userToken
     * @param token
     */
    private void sendPushData(final Context context, final String userToken, final String token) {
        // Runs the request build on the main looper 500 ms later, whatever thread the registration
        // callback arrived on.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                Utility utility = Utility.getInstance(context.getApplicationContext());
                // Empty when no phone number has been saved under "SETTING_PHONENUMBER".
                String phoneNumber = utility.getAppPreferences("SETTING_PHONENUMBER", "");

                // Stays "" if the package lookup fails, and the request is still sent.
                String appVer = "";
                try {
                    PackageInfo pack = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    appVer = pack.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();

                }
                TelephonyManager telManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

                params.put("userToken", userToken);
                params.put("uuid", Utility.getDeviceUUID(context));
                params.put("token", token);
                params.put("app_ver", appVer);
                params.put("phone_number", phoneNumber);
                params.put("device_model", Build.MODEL);
                // %s renders the API level in decimal, for example 30 becomes "30".
                params.put("os_ver", String.format("%s", Build.VERSION.SDK_INT)); //OS버전
                params.put("carrier", telManager.getNetworkOperatorName());
                // A device reporting PHONE_TYPE_NONE (no phone radio) is sent as "ATAB", and every
                // other type as "APHONE".
                params.put("device_type", telManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE ? "ATAB" : "APHONE");
                String url = "https://app.push-service.example/" + "api/token/registPushToken.ajax";
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String code = response.getString("resultcode");
                            String message = response.getString("resultmessage");

                            Log.e("EEEEEE", "SUCCESS : " + code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // 네트워크 응답이 없는 오류(타임아웃 등)는 원인을 출력
                        Log.e("EEEEEE", "ERROR : " + (error.networkResponse != null ? error.networkResponse.statusCode : error.getCause()));
                    }
                });
                // Same 6000 ms timeout and one retry as receivedPushData.
                request.setRetryPolicy(new DefaultRetryPolicy(6000, 1, 1f));
                requestQueue(context).add(request);
            }
        }, 500);
    }

    /**
     * Implemented inline by loginComplete so that registerToken can hand the issued token back
     * once registration succeeds.
     */
    interface LoginCompleteCallback {
        public void callback(String token);
    }


    /**
     * The context must be an Activity (AbstractActivity is one), or the cast throws. The web view
     * is touched only on that activity's UI thread, where WebView calls are required.
     */
    private void callJavaScript(final Context context, final MPWebView webView, final String javaScriptName, final String data, final int flag) {

        Activity activity;
        if (context instanceof AbstractActivity) {
            activity = (AbstractActivity) context;
        } else {
            activity = (Activity) context;
        }

        if (activity == null) {
            return;
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try

                    {
                        // Inserts data unquoted as a JSON literal argument: name onReg with data
                        // {"token":"xyz"} gives javascript:onReg({"token":"xyz"});
                        String javascriptStr = "javascript:" + javaScriptName + "(" + data + ");";
                        // A null or empty name skips the call, so a login parameter without
                        // "callback" leaves the page unnotified.
                        if (!TextUtils.isEmpty(javaScriptName)) {
                            // evaluateJavascript exists from API 19 (KITKAT); older versions run
                            // the same javascript: string through loadUrl.
                            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                                webView.evaluateJavascript(javascriptStr, null);
                            } else {
                                webView.loadUrl(javascriptStr);
                            }
                            m.client.android.library.core.utils.Logger.i(javascriptStr);
                        }

                    } catch (Exception
                            e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Registers the push token with the m.client push library's service through a chain of early
     * returns. The outcome is announced by broadcast and never returned.
     */
    public static void newToken(final Context context, final String regId) {

        if (context == null) {
            return;
        }

        // Runs on THREAD_POOL_EXECUTOR, so it does not wait behind other tasks on the serial
        // default executor; doInBackground ignores the three null arguments.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                // The identity forced when the push type is "ALL" and the server policy is
                // "device".
                String cname = "GUEST";
                String cuid = "GUEST";
                PushServiceInfo serviceInfo = null;
                try {

                    Log.d("Push Utils", "new Token");

                    PushHandler instance = PushHandler.getInstance();
                    // Loads the push configuration before the storage reads and the config lookup
                    // below.
                    instance.initPushConfigInfo(context);

                    //0. 로그인 전인 경우는 return
                    String preCUID = PushUtils.getStringFromStorage("CUID", context);
                    // No stored CUID means no login has been recorded, so nothing is registered.
                    if (TextUtils.isEmpty(preCUID)) {
                        return null;
                    }

                    //1. GCM Social Service ID 가 존재하지 않는 경우 Token을 내려받을 수 없으므로 return;
                    if (TextUtils.isEmpty(regId)) {
                        if (PushUtils.mIsSendLog) {
                            LogNetworkManager.getInstance(context).sendErrorLog(m.client.push.library.common.Logger.getLog("gcm token is null"));
                        }
                        return null;
                    }

                    //2. 이전 저장된 Social SERVICE 인 경우 regToken 요청하지 않고 return
                    String psid = PushUtils.getStringFromStorage("GCM_PSID", context, "");
                    // A token already saved as GCM_PSID was registered before, so a repeat is
                    // skipped; stored "abc" with regId "abc" returns here.
                    if (!TextUtils.isEmpty(psid) && psid.equals(regId)) {
                        return null;
                    }

                    PushConfigInfo mPushConfigInfo  = PushManager.getInstance().getPushConfigInfo(context);
                    if (mPushConfigInfo == null) {
                        return null;
                    }

                    // 3. 토큰이 유효하지 않으면 오류 로그 전송
                    if (TextUtils.isEmpty(regId)) {
                        if (PushUtils.mIsSendLog) {
                            LogNetworkManager.getInstance(context).sendErrorLog(m.client.push.library.common.Logger.getLog("gcm goken is null"));
                        }
                    } else {

                        // 3. 저장된 PSID 가 없으면 return 한다.
                        if (TextUtils.isEmpty(PushUtils.getStringFromStorage("GCM_PSID", context))) {
                            return null;
                        }

                    }

                    //4. save GCM Social Service ID
                    PushUtils.setStringToStorage("GCM_PSID", regId, context);

                    //5. Set Service Param
                    serviceInfo = new PushServiceInfo();

                    //cuid, cname 이 없는 경우 "GUEST" 로 채워지도록 함
                    serviceInfo.setCuid(PushUtils.getStringFromStorage("CUID", context, "GUEST"));
                    serviceInfo.setCname(PushUtils.getStringFromStorage("CNAME", context, "GUEST"));

                    //push 타입이 ALL 이고 서버 정책이 device 인 경우 guest 로 바꿔줌.
                    if (PushManager.getInstance().getPushConfigInfo(context).getPropertyPushType().equals("ALL")) {
                        if (mPushConfigInfo.getServerPolicy().trim().equals("device")) {
                            cuid = "GUEST";
                            cname = "GUEST";
                            serviceInfo.setCuid(cuid);
                            serviceInfo.setCname(cname);
                        }
                    }

                    serviceInfo.setAppId(PushUtils.getAppId(context));
                    serviceInfo.setDeviceId(PushUtils.getDeviceId(context));
                    serviceInfo.setPhoneNum(PushUtils.getPhoneNumber(context));
                    serviceInfo.setPnsid("GCM");
                    serviceInfo.setPsid(regId);

                    // REG_SERVICE_ONLY registers the service alone, and any other type registers
                    // service and user. Each completion broadcasts "<package>.ACTION_COMPLETED"
                    // with API_TYPE "GCM", a BUNDLE naming the path, and the result map as text.
                    if (PushHandler.sGcmRegType == PushHandler.REG_SERVICE_ONLY) {
                        new GCMReceiverService() {
                            @Override
                            public void taskCompleted(Map<String, String> result) {
                                PushLog.d("GCMInstanceIDListenerService", "[GCMInstanceIDListenerService] task Completed! taskNo : " + result.toString());
                                Intent broadIntent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                                broadIntent.putExtra("API_TYPE", "GCM");
                                broadIntent.putExtra("BUNDLE", ".REG_PUSHSERVICE");
                                broadIntent.putExtra("RESULT", result.toString());
                                PushUtils.sendBroadcast(context, broadIntent);
                            }

                        }.registService(context, serviceInfo);

                    } else {
                        new GCMReceiverService() {
                            @Override
                            public void taskCompleted(Map<String, String> result) {
                                m.client.push.library.common.Logger.i("GCMInstanceIDListenerService" + "[GCMInstanceIDListenerService] task Completed! taskNo : " + result.toString());
                                Intent broadIntent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                                broadIntent.putExtra("API_TYPE", "GCM");
                                broadIntent.putExtra("BUNDLE", ".REG_SERVICE_AND_USER");
                                broadIntent.putExtra("RESULT", result.toString());
                                PushUtils.sendBroadcast(context, broadIntent);
                            }
                        }.registServiceAndUser(context, serviceInfo);
                    }
                } catch (Exception e) {
                    // Any exception in these steps is printed, sent as an error log when
                    // mIsSendLog is set, and reported to the user through showFailAcquireToken.
                    e.printStackTrace();
                    if (PushUtils.mIsSendLog) {
                        LogNetworkManager.getInstance(context).sendErrorLog(m.client.push.library.common.Logger.getTraceLog(e));
                    }
                    PushUtils.showFailAcquireToken(context);
                }
                // The task's result is always null; the outcome travels only by broadcast.
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null, null});
    }

}
