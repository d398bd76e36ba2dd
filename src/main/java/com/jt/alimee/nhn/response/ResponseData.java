/*
 * Response body parsed with Moshi. The @Json names bind the JSON keys "type" and "token" to these
 * fields.
 */
package com.jt.alimee.nhn.response;

import com.squareup.moshi.Json;

public class ResponseData {
    /* 레트로핏 응답 데이터(response) */
    @Json(name = "type")
    private String type;
    @Json(name = "token")
    private String token;

    public String getType() {
        return type;
    }

    public String getToken() {
        return token;
    }
}
