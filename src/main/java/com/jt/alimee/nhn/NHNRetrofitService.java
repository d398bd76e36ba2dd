/*
 * Retrofit interface with one POST endpoint per request class. Each call sends its request object
 * as the body and expects a ResponseDataClass, which BackgroundWork.response() then checks.
 */
package com.jt.alimee.nhn;

import com.jt.alimee.nhn.request.AppAliveData;
import com.jt.alimee.nhn.request.LoginData;
import com.jt.alimee.nhn.request.ReceivedData;
import com.jt.alimee.nhn.response.ResponseDataClass;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface NHNRetrofitService {
  @POST("/api/token/regPushToken.ajax")
  Call<ResponseDataClass> register_token (@Body LoginData request);

  @POST("/api/push/regPushRcvResult.ajax")
  Call<ResponseDataClass> received_push (@Body ReceivedData request);

  @POST("/api/push/appAlive.ajax")
  Call<ResponseDataClass> app_alive (@Body AppAliveData request);
}
