/*
 * Reply body shared by all three ApiService endpoints, filled by Moshi from the JSON keys
 * resultcode, response and resultmessage.
 */
package com.jt.alimee.nhn.response;

import com.squareup.moshi.Json;

public class ResponseDataClass {
    /* 레트로핏 응답 데이터(본문) */
    @Json(name = "resultcode")
    private int resultcode;
    @Json(name = "response")
    private ResponseData response;
    @Json(name = "resultmessage")
    private String resultmessage;

    /**
     * A reply without resultcode leaves the int at its default of 0, so a code of 0 cannot be told
     * apart from an absent one.
     */
    public int getResultcode() {
        return resultcode;
    }

    public void setResultcode(int resultcode) {
        this.resultcode = resultcode;
    }

    public ResponseData getResponse() {
        return response;
    }

    public void setResponse(ResponseData response) {
        this.response = response;
    }

    public String getResultmessage() {
        return resultmessage;
    }

    public void setResultmessage(String resultmessage) {
        this.resultmessage = resultmessage;
    }
}
