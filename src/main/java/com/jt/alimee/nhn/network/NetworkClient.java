/*
 * Holds one lazily built Retrofit client for the push API and runs its calls synchronously. The
 * constructor sets 7-second connect, read and whole-call timeouts, a Moshi JSON converter and the
 * base URL, then creates the ApiService proxy kept in api. Callers choose an endpoint either by
 * CallType or by the runtime class of the RequestData. They get back the raw Retrofit response, so
 * checking the HTTP status and the body is left to them.
 */
package com.jt.alimee.nhn.network;

import android.os.Build;

import com.jt.alimee.nhn.request.AppAliveData;
import com.jt.alimee.nhn.request.LoginData;
import com.jt.alimee.nhn.request.ReceivedData;
import com.jt.alimee.nhn.response.ResponseDataClass;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

public class NetworkClient {
    private static NetworkClient _instance = null;
    private boolean change_url = false;
    private ApiService api;

    private NetworkClient() {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            /* 로그 */
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        }

        /* 타임아웃 설정 */
        okHttpClientBuilder.connectTimeout(7, TimeUnit.SECONDS);        //커넥션
        okHttpClientBuilder.readTimeout(7, TimeUnit.SECONDS);           //읽기
        okHttpClientBuilder.callTimeout(7, TimeUnit.SECONDS);           //전체

        /* 레트로핏 빌드 */
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl("https://app.example");
        builder.client(okHttpClientBuilder.build());
        builder.addConverterFactory(MoshiConverterFactory.create());

        /* 인터페이스 설정 */
        api = builder.build().create(ApiService.class);
    }

    /**
     * Creates the client on first use and hands back that same object on every later call.
     */
    public static NetworkClient instance() {
        if (_instance == null) {
            _instance = new NetworkClient();
        }
        return _instance;
    }

    /* 오프라인 캐시 */
    private Interceptor provideOfflineCacheInterceptor(){
        // Copies each outgoing request with a Cache-Control header of max-age=120, two minutes,
        // before passing it down the chain.
        return new Interceptor() {


            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();

                CacheControl cacheControl = new CacheControl.Builder()
                        .maxAge(2, TimeUnit.MINUTES)
                        .build();

                request = request.newBuilder()
                        .header("Cache-Control", cacheControl.toString())
                        .build();

                return chain.proceed(request);
            }
        };
    }

    /* 온라인 캐시 */
    private Interceptor provideCacheInterceptor(){
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());

                // re-write response header to force use of cache
                CacheControl cacheControl = new CacheControl.Builder()
                        .maxAge(2, TimeUnit.MINUTES)
                        .build();

                return response.newBuilder()
                        .removeHeader("Pragma")
                        .removeHeader("Cache-Control")
                        .header("Cache-Control", cacheControl.toString())
                        .build();

            }
        };
    }

    /* 레트로핏 데이터 설정 */
    public retrofit2.Response<ResponseDataClass> call(CallType type, RequestData data, boolean sandbox) throws IOException {
        change_url = sandbox;

        // execute() blocks until the reply arrives or the 7-second call timeout ends, so this must
        // run off the Android main thread, and network failures surface as IOException. The data
        // must be the class that matches the type, for example REGISTER with LoginData, or the
        // cast throws ClassCastException.
        switch (type){

            case REGISTER:
                return api.register_token((LoginData)data).execute();

            case RECEIVED:
                return api.received_push((ReceivedData) data).execute();

            case ALIVE:
                return api.app_alive((AppAliveData) data).execute();

            // No current CallType constant reaches this branch, since all three are handled above.
            default:
                return null;
        }

    }

    public retrofit2.Response<ResponseDataClass> call(RequestData data, boolean sandbox) throws IOException {
        change_url = sandbox;

        // Dispatches on the request's class instead of a CallType. LoginData registers the token
        // and ReceivedData reports a receipt. Anything else is cast to AppAliveData, so any other
        // RequestData subclass throws ClassCastException.
        if(data instanceof LoginData)
            return api.register_token((LoginData)data).execute();
        else if(data instanceof ReceivedData)
            return api.received_push((ReceivedData) data).execute();
        else
            return api.app_alive((AppAliveData) data).execute();
    }
}
