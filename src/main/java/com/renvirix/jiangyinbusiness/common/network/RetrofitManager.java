/*
 * Lazily builds and caches one Api implementation. Its OkHttp client has one-minute timeouts,
 * ApiInterceptor then LogInterceptor as application interceptors, and Stetho as a network
 * interceptor. Retrofit wraps the client with RxJava2 call adapting and Gson conversion.
 */
package com.renvirix.jiangyinbusiness.common.network;

import com.facebook.stetho.okhttp3.StethoInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {
    private static Api api;

    private static final String BASE_URL = "http://api.backend.example:180/api-2b/v1.0/";

    public static Api getApi(){
        if (api != null) {
            return api;
        }

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ApiInterceptor())
                .addInterceptor(new LogInterceptor())
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(System.getProperty("api.base.url", BASE_URL))
                .build();

        api = retrofit.create(Api.class);

        return api;
    }
}
