/*
 * Wraps every API call. It adds a bearer token from Config when one is stored, sends the request,
 * then turns the server's JSON envelope into either the envelope's content or an ApiException. The
 * exception is thrown from the call, so it reaches subscribers of the Retrofit Observable as an
 * error carrying the server code, 401 or 100.
 */
package com.renvirix.jiangyinbusiness.common.network;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.renvirix.jiangyinbusiness.App;
import com.renvirix.jiangyinbusiness.bean.BaseResult;
import com.renvirix.jiangyinbusiness.common.config.Config;
import com.renvirix.jiangyinbusiness.common.event.LoginLoseEvent;
import com.renvirix.jiangyinbusiness.ui.user.LoginActivity;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

/**
 * Api 的拦截器
 */
public class ApiInterceptor implements Interceptor {
    private Gson gson = new Gson();
    private MediaType jsonMediaType = MediaType.parse("application/json");

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        // put token
        String token = Config.get().token().get();
        if (token != null) {
            request = request.newBuilder()
                    .addHeader("Authorization", "Bearer " + token)
                    .build();
        }

        // A 401 opens the login screen, posts LoginLoseEvent, closes the response and throws, so
        // nothing below runs for it.
        Response originalResponse = chain.proceed(request);
        if (originalResponse.code() == 401) {
            LoginActivity.start(App.getApp());
            EventBus.getDefault().post(new LoginLoseEvent());
            originalResponse.close();
            throwError("该账户登录已失效，请重新登录",401);
        }
        ResponseBody body = originalResponse.body();

        // Any other reply outside 200–299, or one with no body, is closed and reported with code
        // 100.
        if (body == null || originalResponse.code() < 200 || originalResponse.code() > 299) {
            originalResponse.close();
            throwError("网络请求错误", 100);
        }

        // 对返回数据中的“统一格式”做处理并转移到数据的 body 上
        String string = body.string();
        BaseResult result = gson.fromJson(string, BaseResult.class);

        // Example: {"code":0,"content":null} gets content {}, so the converter receives an object
        // instead of null.
        if (result.code == 0 && (result.content == null || result.content == JsonNull.INSTANCE)) {
            // 如果出现了 code=0 但是数据为 null 的情况，谨防后续出现 NPE
            result.content = new JsonObject();
        }

        // Code 2019 stores content.token as the token for later requests. It then still reaches
        // the throw below, because the code is not 0.
        if (result.code == 2019){
            String newToken = result.content.getAsJsonObject().get("token").getAsString();
            Config.get().token().set(newToken);
        }

        if (result.content == null || result.code != 0) {
            //返回异常
            throwError(result.message, result.code);
        }
        // The body is replaced by the content alone, re-serialized as JSON; this is what the Gson
        // converter decodes into the declared type.
        return originalResponse.newBuilder()
                .body(ResponseBody.create(jsonMediaType, result.content.toString()))
                .build();
    }

    public class ApiException extends RuntimeException {
        private int code;

        public ApiException(String message, int code) {
            super(message);
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private void throwError(String message, int code){
        throw new ApiException(message, code);
    }
}
