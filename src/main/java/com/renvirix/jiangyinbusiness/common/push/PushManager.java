/*
 * Sets up JPush for the stored login. With no saved login info it does nothing; otherwise it
 * resumes and initializes push, tags the device by role and aliases it by member id. stopPush
 * clears shown notifications and halts push.
 */
package com.renvirix.jiangyinbusiness.common.push;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.renvirix.jiangyinbusiness.bean.LoginSuccess;
import com.renvirix.jiangyinbusiness.common.config.Config;

import java.util.HashSet;
import java.util.Set;

/**
 * Push 的统一管理
 */
public class PushManager {
    public static void init(Context context) {
        LoginSuccess loginSuccess = Config.get().loginInfo().get();
        if (loginSuccess == null) return;
        JPushInterface.resumePush(context);
        JPushInterface.init(context);

        Set<String> set = new HashSet<>();
        // Role 1 gives the tag B and role 2 the tag S; any other role sends an empty tag set.
        switch (loginSuccess.role) {
            case 1: set.add("B"); break;
            case 2: set.add("S"); break;
        }
        JPushInterface.setTags(context, 0, set);
        JPushInterface.setAlias(context, 1, loginSuccess.memberId);
    }

    public static void stopPush(Context context){
        JPushInterface.clearAllNotifications(context);
        JPushInterface.stopPush(context);
    }
}
