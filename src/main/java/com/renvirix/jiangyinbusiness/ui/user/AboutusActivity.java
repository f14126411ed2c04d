/*
 * Shows the about screen, filling tv_version with the installed package's versionName from the
 * PackageManager; if the lookup fails, the failure is rethrown as an IllegalStateException.
 */
package com.renvirix.jiangyinbusiness.ui.user;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.renvirix.jiangyinbusiness.R;
import com.renvirix.jiangyinbusiness.base.BaseActivity;

/**
 * The app's name and version.
 */
public class AboutusActivity extends BaseActivity {

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity, such as the application,
     * start this screen.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AboutusActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        try {
            // Flag 0 asks for no extra package details, and only versionName is read, so version
            // 1.0 shows as 版本 1.0.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.tv_version)).setText("版本 " + version);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
