/*
 * Sends request parameters to a URL by HTTP POST and reports the outcome to the web page shown in
 * the top activity by running javascript successCallBack or errorCallBack. The constructor builds
 * one AsyncHttpClient and one JsonHttpResponseHandler, and every reqUpload call shares them. On
 * success the handler logs resultcode and resultmessage, then moves to the caller activity's UI
 * thread to call loadUrl on the top MainActivity's web view. A failure with a JSON body and a
 * failure with a non-JSON body both end in errorCallBack, with the HTTP status and the body or
 * null.
 */
package com.dorvadex.a.utility;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import m.client.android.library.core.managers.ActivityHistoryManager;
import m.client.android.library.core.utils.PLog;
import m.client.android.library.core.view.AbstractActivity;
import m.client.android.library.core.view.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Upload {

    /**
     * Only its runOnUiThread is used; the script itself goes to the web view of whatever
     * MainActivity is on top of the history.
     */
    private AbstractActivity mCallerObject;
    /**
     * The application context is what the POST is given, so the request does not hold the activity
     * itself.
     */
    private Context mContext;
    private AsyncHttpClient httpClient;
    /**
     * One handler instance serves every request made through this object.
     */
    private JsonHttpResponseHandler handler;
    public Upload(AbstractActivity mCallerObject) {
        this.httpClient = new AsyncHttpClient();
        this.mCallerObject = mCallerObject;
        this.mContext = mCallerObject.getApplicationContext();
        this.handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                //Upload Result
                try {
                    // Each key is read in its own try, so a missing or non-numeric resultcode
                    // still lets resultmessage be logged.
                    String strResultCode = "resultCode = " + response.getInt("resultcode");
                    Log.d("sok", strResultCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    String strResultMessage = "resultMessage = " + response.getString("resultmessage");
                    Log.d("sok", strResultMessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //Send webView successcallback
                final MainActivity activity = (MainActivity)ActivityHistoryManager.getInstance().getTopActivity();
                // loadUrl on a WebView has to run on the UI thread, while these callbacks may
                // arrive on another thread.
                mCallerObject.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The JSON object is written in as an object literal, e.g.
                            // {"resultcode":0} gives javascript:successCallBack({"resultcode":0});
                            String url = "javascript:successCallBack("+ toScriptArgument(response) +");";
                            activity.getWebView().loadUrl(url);
                        } catch (Exception e) {
                            // Any exception while building or loading the script, such as a null
                            // web view, is only logged, so the page gets no callback.
                            PLog.d("ERROR", "error[" + e.getMessage());
                        }

                    }
                });
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                //Send webView errorCallback
                final MainActivity activity = (MainActivity)ActivityHistoryManager.getInstance().getTopActivity();
                mCallerObject.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // For a null body String.valueOf yields "null", so a 500 with an HTML
                            // page becomes errorCallBack(500, null).
                            String url = "javascript:errorCallBack("+ statusCode +", " + toScriptArgument(errorResponse) +");";
                            activity.getWebView().loadUrl(url);
                        } catch (Exception e) {
                            PLog.d("ERROR", "error[" + e.getMessage());
                        }

                    }
                });
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A body that is no JSON (an HTML error page) arrives here: same errorCallback.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        };
    }

    public void reqUpload(RequestParams params, final String reqURL) {
        // The call returns at once, and the result arrives later through the shared handler.
        httpClient.post(mContext, reqURL, params, handler);
    }

    // javascript: URLs are percent-decoded before they run, so a literal '%' must be encoded
    // to keep the JSON literal exactly as serialized.
    private static String toScriptArgument(JSONObject json) {
        // Example: {"m":"50%"} becomes {"m":"50%25"}, which decodes back to 50% when the URL runs.
        // A null object turns into the text null.
        return String.valueOf(json).replace("%", "%25");
    }
}
