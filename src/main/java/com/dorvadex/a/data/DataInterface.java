package com.dorvadex.a.data;

import org.json.JSONObject;

public interface DataInterface {
    /**
     * Called with the method name, result code and message, plus the parsed response body.
     */
    public void onComplete(String method, String resultcode, String resultmessage, JSONObject response);
    public void onError(String resultcode, String resultmessage);
}
