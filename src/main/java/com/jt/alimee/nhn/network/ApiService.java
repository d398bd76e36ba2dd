/*
 * Declares the three POST endpoints of the push API. Each one sends a single request object as the
 * JSON body and returns a Retrofit Call whose reply is parsed into ResponseDataClass.
 */
package com.jt.alimee.nhn.network;

import com.jt.alimee.nhn.request.AppAliveData;
import com.jt.alimee.nhn.request.LoginData;
import com.jt.alimee.nhn.request.ReceivedData;
import com.jt.alimee.nhn.response.ResponseDataClass;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiService {
    //푸시 디바이스 등록
    @POST("/api/token/regPushToken.ajax")
    Call<ResponseDataClass> register_token(@Body LoginData data);

    //푸시 수신 결과 전송
    @POST("/api/push/regPushRcvResult.ajax")
    Call<ResponseDataClass> received_push(@Body ReceivedData data);

    //이용자 푸시상태 체크
    @POST("/api/push/appAlive.ajax")
    Call<ResponseDataClass> app_alive(@Body AppAliveData data);

}
