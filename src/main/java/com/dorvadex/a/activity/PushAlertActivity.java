/*
 * Shows a push popup with the title and message from the launching intent. Pressing OK packs the
 * intent's extras into one JSON string, stores it with CommonLibUtil.setVariable under
 * "jsonMessage", opens Startup and closes the popup.
 */
package com.dorvadex.a.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jt.alimee.R;
import com.jt.alimee.Startup;

import org.json.JSONException;
import org.json.JSONObject;

import m.client.android.library.core.utils.CommonLibUtil;

/**
 * 푸시 팝업: 제목과 메시지를 보여주고, 확인을 누르면 해당 메시지로 앱을 연다.
 */
public class PushAlertActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_alert);

        // The intent is kept final so that the click listener reads the same extras when it runs
        // later.
        final Intent intent = getIntent();
        ((TextView) findViewById(R.id.push_title)).setText(intent.getStringExtra("title"));
        ((TextView) findViewById(R.id.push_msg)).setText(intent.getStringExtra("msg"));

        findViewById(R.id.push_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject param = new JSONObject();
                    param.put("title", intent.getStringExtra("title"));
                    // The intent extra is "msg", but it is stored under "MESSAGE". Whatever reads
                    // jsonMessage must use the upper-case key.
                    param.put("MESSAGE", intent.getStringExtra("msg"));
                    param.put("bcd", intent.getStringExtra("bcd"));
                    param.put("sno", intent.getStringExtra("sno"));
                    param.put("imgUrl", intent.getStringExtra("imgUrl"));
                    // "run" becomes false when the extra is absent. A missing string extra is
                    // null, and JSONObject.put with a null value leaves that key out of the JSON.
                    param.put("run", intent.getBooleanExtra("run", false));
                    CommonLibUtil.setVariable("jsonMessage", param.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Intent start = new Intent(PushAlertActivity.this, Startup.class);
                // SINGLE_TOP reuses Startup when it is already at the top of its task instead of
                // stacking a second copy.
                start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(start);
                // The popup is finished so it does not stay under Startup.
                finish();
            }
        });
    }
}
