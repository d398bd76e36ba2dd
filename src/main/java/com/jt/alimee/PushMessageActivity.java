/*
 * Handles a tapped push notification by reading the JSON extra from the launching intent and
 * reporting the message as read through PushManager. When the top activity tracked by
 * ActivityHistoryManager is a MainActivity, it hands the JSON to the page's pushReceiver
 * JavaScript function on the UI thread. The activity then finishes, whether or not the message was
 * delivered.
 */
package com.jt.alimee;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import m.client.android.library.core.customview.MPWebView;
import m.client.android.library.core.managers.ActivityHistoryManager;
import m.client.android.library.core.view.MainActivity;
import m.client.push.library.PushManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 푸시 메시지를 클릭했을 때 진입되는 루트입니다.
	   	String json = getIntent().getStringExtra("JSON");
	   	String ext = getIntent().getStringExtra("EXT");
	   	String title = getIntent().getStringExtra("TITLE");
	   	
	   	try {
			// Malformed JSON throws here, which skips both the read confirmation and the delivery;
			// finish still runs after the catch.
			JSONObject jsonObj = new JSONObject(json);

			PushManager.getInstance().pushMessageReadConfirm(this, json);

			List<String> attachImgs = null;
			if(ext != null) {
				String[] imgURLs = ext.split("\\|");
				attachImgs = new ArrayList<>(Arrays.asList(imgURLs));
			}

			// Re-serializing the parsed object gives a JSON literal that is spliced unquoted into
			// the javascript: URL below.
			final String jsonData = jsonObj.toString();
			final Activity activity = ActivityHistoryManager.getInstance().getTopActivity();

			if (activity != null) {
				if(activity instanceof  MainActivity) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MPWebView wv = ((MainActivity) activity).getCurrentMPWebView();
							wv.loadUrl("javascript:pushReceiver(" + jsonData + ")");
						}
					});
				}
			}
		} catch (JSONException | NullPointerException e) {
			e.printStackTrace();
		}
	   	finish();
	}
}
