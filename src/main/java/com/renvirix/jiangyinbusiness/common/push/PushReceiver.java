/*
 * Receives JPush broadcasts and acts on the intent action. Registration, custom messages and
 * received notifications are only logged. An opened notification parses its extra JSON for a uri
 * and starts the store center with it. toExtrasString formats all extras for the logs.
 */
package com.renvirix.jiangyinbusiness.common.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.renvirix.jiangyinbusiness.ui.store.StoreCenterActivity;

import java.util.ArrayList;
import java.util.List;

public class PushReceiver extends BroadcastReceiver {
    private static final String TAG = "PushReceiver";

    private Gson mGson = new Gson();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "onReceive - " + toExtrasString(intent));

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.d(TAG, "[MyReceiver] 接收 Registration Id : " + regId);

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "收到了自定义消息。消息内容是：" + bundle.getString("cn.jpush.android.MESSAGE"));

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "收到了通知");
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d(TAG, "用户点击打开了通知：" + toExtrasString(intent));
            // 用户点击通知后跳转到附加参数中的链接

            String json = intent.getStringExtra("cn.jpush.android.EXTRA");
            // With no extra, Gson gives null and the store center opens with no link.
            PushBean pushBean = mGson.fromJson(json, PushBean.class);
            // An extra that parses but has no uri field also leaves uri null, so the store center
            // again gets null.
            String uri = pushBean == null ? null : pushBean.uri;
            Log.i(TAG, "onReceive: 跳转的链接为" + uri);

            StoreCenterActivity.start(context,uri);
        } else {
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }

    private static String toExtrasString(Intent intent) {
        Bundle bundle = intent.getExtras();
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        if (bundle != null) {
            List<String> keys = new ArrayList<>(bundle.keySet());
            // Example: extras a=1 and b=x render as [a=1, b=x]. The separator is skipped after the
            // last key, and the order follows the Bundle's key set.
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                sb.append(key).append("=").append(bundle.get(key));
                if (i != keys.size() - 1) {
                    sb.append(", ");
                }
            }
        } else {
            throw new AssertionError();
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Only the uri field of the extra JSON is read; Gson ignores any other fields.
     */
    public static class PushBean {
        public String uri;
    }
}
