// Stand-in for Firebase Functions HttpsCallableReference: a call answers with the JSON text
// {"name": <function>, "data": <data it got>}, or fails with INVALID_ARGUMENT when the data is not JSON.
package com.google.firebase.functions;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        Object json = JSONObject.wrap(data);
        Log.i("FirebaseFunctions", "call " + name + " " + json);
        if (json == null) {
            return Tasks.forException(new FirebaseFunctionsException("data is not JSON: " + data, FirebaseFunctionsException.Code.INVALID_ARGUMENT, data));
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("name", name);
        answer.put("data", json);
        return Tasks.forResult(new HttpsCallableResult(new JSONObject(answer).toString()));
    }
}
