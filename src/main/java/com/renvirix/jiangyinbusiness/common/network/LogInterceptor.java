/*
 * Logs each request and response at BODY level by delegating intercept to OkHttp's
 * HttpLoggingInterceptor and sending its lines to Logcat under RequestInfo.
 */
package com.renvirix.jiangyinbusiness.common.network;

import android.support.annotation.NonNull;
import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示 Request 中的请求日志
 */
public class LogInterceptor implements Interceptor {

    HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(
            s -> {
                // This interceptor is added after ApiInterceptor, so the logged request already
                // carries the Authorization header, and that line is masked. The logged response
                // is the raw envelope. Lines starting with { are pretty-printed with a two-space
                // indent, and the raw line is logged if it is not valid JSON.
                if (s.startsWith("Authorization:")) {
                    // 不在日志中输出 token
                    Log.i(TAG, "Authorization: ***");
                } else if (s.startsWith("{")) {
                    try {
                        Log.i(TAG, new JSONObject(s).toString(2));
                    } catch (JSONException e) {
                        Log.i(TAG, s);
                    }
                } else {
                    Log.i(TAG, s);
                }
            }
    )
            .setLevel(HttpLoggingInterceptor.Level.BODY);

    private static final String TAG = "RequestInfo";

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        return interceptor.intercept(chain);
    }
}
