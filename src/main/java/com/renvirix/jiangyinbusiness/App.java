/*
 * Records the running instance in a static AtomicReference as soon as the app is created, then
 * sets up configuration, the Stetho debug bridge, Fresco image loading, JPush with debug mode on,
 * and the push message handler, in that order. getApp returns that instance, or null before
 * onCreate has run.
 */
package com.renvirix.jiangyinbusiness;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.stetho.Stetho;
import com.renvirix.jiangyinbusiness.common.config.Config;
import com.renvirix.jiangyinbusiness.common.push.PushManager;

import java.util.concurrent.atomic.AtomicReference;

public class App extends Application {

    private static AtomicReference<App> appAtomicReference = new AtomicReference<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any setup call, so getApp already returns this instance while the calls below
        // run.
        appAtomicReference.set(this);

        Config.init(this);

        // debug调式代码
        Stetho.initializeWithDefaults(this);

        // 初始化第三方图片框
        Fresco.initialize(this);

        //初始化极光推送SDK
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        PushManager.init(this); //推送消息处理
    }

    public static App getApp() {
        return appAtomicReference.get();
    }

}
