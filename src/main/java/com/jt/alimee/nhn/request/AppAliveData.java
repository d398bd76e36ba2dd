/*
 * Request body for the app_alive endpoint, carrying a user token and a phone number. The Moshi
 * converter writes each field under its own name, userToken and phone_number.
 */
package com.jt.alimee.nhn.request;

import com.jt.alimee.nhn.network.RequestData;

public class AppAliveData extends RequestData {
    //앱 푸시 생존 정보
    public AppAliveData(String userToken, String phone_number) {
        this.userToken = userToken;
        this.phone_number = phone_number;
    }

    private String userToken;
    private String phone_number;

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }
}
