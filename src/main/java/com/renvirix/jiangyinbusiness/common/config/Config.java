/*
 * Holds the app's stored settings. init builds a RetroPreference implementation of ConfigItems
 * over private preferences, and get hands it out. init must therefore run before any caller reads
 * the login info or token, such as the network interceptor or the push setup; otherwise get throws
 * a RuntimeException.
 */
package com.renvirix.jiangyinbusiness.common.config;

import android.content.Context;

import com.renvirix.jiangyinbusiness.bean.LoginSuccess;
import com.twiceyuan.retropreference.Clearable;
import com.twiceyuan.retropreference.Preference;
import com.twiceyuan.retropreference.RetroPreference;

public class Config{
    private static ConfigItems sConfigItems;

    public static void init(Context context) {
        sConfigItems = RetroPreference.create(context, ConfigItems.class, Context.MODE_PRIVATE);
    }

    public static ConfigItems get() {
        if (sConfigItems == null) {
            throw new RuntimeException("请在 Config.init() 调用后使用 config");
        }
        return sConfigItems;
    }

    public interface ConfigItems extends Clearable {
        Preference<LoginSuccess> loginInfo();

        Preference<String> lastLoginAccount();

        //token
        Preference<String> token();
    }
}
