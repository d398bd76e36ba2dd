/*
 * Carries the values sent to register a push token: user token, device uuid, push token, app
 * version, phone number, OS version, device type, device model and carrier. They are set once in
 * the constructor and read back only through getters, since the class has no setters for them.
 */
package com.jt.alimee.nhn.request;

import com.jt.alimee.nhn.network.RequestData;

public class LoginData extends RequestData {
    //푸시 토큰 등록 정보
    public LoginData(String userToken, String uuid, String token, String app_ver, String phone_number,
                     String os_ver, String device_type, String device_model, String carrier) {
        // Every parameter is a String, so passing two arguments in the wrong order still compiles
        // and silently stores swapped values. Callers must keep the order of this signature.
        this.userToken = userToken;
        this.uuid = uuid;
        this.token = token;
        this.app_ver = app_ver;
        this.phone_number = phone_number;
        this.os_ver = os_ver;
        this.device_type = device_type;
        this.device_model = device_model;
        this.carrier = carrier;
    }

    /**
     * These private fields have no setters, so a LoginData keeps its constructor values for its
     * whole life.
     */
    private String userToken;
    private String uuid;
    private String token;
    private String app_ver;
    private String phone_number;
    private String os_ver;
    private String device_type;
    private String device_model;
    private String carrier;

    public String getUserToken() {
        return userToken;
    }

    public String getUuid() {
        return uuid;
    }

    public String getToken() {
        return token;
    }

    public String getApp_ver() {
        return app_ver;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getOs_ver() {
        return os_ver;
    }

    public String getDevice_type() {
        return device_type;
    }

    public String getDevice_model() {
        return device_model;
    }

    public String getCarrier() {
        return carrier;
    }
}
