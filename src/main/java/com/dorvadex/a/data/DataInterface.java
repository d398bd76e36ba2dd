package com.dorvadex.a.data;

import org.json.JSONObject;

public interface DataInterface {
    /**
     * Called with the result code and message, plus the response body as text and parsed.
     */
    public void onComplete(String resultcode, String resultmessage, String responseString, JSONObject response);
    public void onError(String resultcode, String resultmessage);
}
