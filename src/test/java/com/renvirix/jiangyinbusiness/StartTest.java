/*
 * Checks startup. The application must initialize Fresco and push, hold no saved login and log
 * under Stetho's tag. The launcher activity is the store center, which finishes at once for a
 * visitor and starts login.
 */
package com.renvirix.jiangyinbusiness;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.renvirix.jiangyinbusiness.common.config.Config;
import com.renvirix.jiangyinbusiness.ui.store.StoreCenterActivity;
import com.renvirix.jiangyinbusiness.ui.user.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends AppTest {

    @Test
    public void appSetsUpAndLauncherSendsVisitorToLogin() {
        assertTrue(Fresco.hasBeenInitialized());
        assertTrue(JPushInterface.initialized);
        assertNull(Config.get().loginInfo().get());
        waitFor("Stetho", () -> ShadowLog.getLogsForTag("stetho").size() > 0);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StoreCenterActivity.class.getName(), launch.getComponent().getClassName());
        // Opening the center with the launcher intent itself follows the real entry path; with no
        // login it is already finishing after creation.
        assertTrue(open(StoreCenterActivity.class, launch).isFinishing());
        assertStarted(LoginActivity.class);
    }
}
