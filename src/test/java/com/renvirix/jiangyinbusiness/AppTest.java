package com.renvirix.jiangyinbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backendstub.BackendServer;

import com.renvirix.jiangyinbusiness.bean.LoginSuccess;
import com.renvirix.jiangyinbusiness.common.config.Config;
import com.renvirix.jiangyinbusiness.common.network.RetrofitManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app under Robolectric against the backend stand-in, started once and reseeded from
 * backend.json before each test. The app's Retrofit client keeps the first base URL it is given.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String MANAGER = "13800000001";
    protected static final String STAFF = "13800000002";
    protected static final String PENDING = "13800000003";
    protected static final String REJECTED = "13800000005";
    protected static final String PASSWORD = "123456";

    protected static BackendServer backend;
    protected static String data;

    @Before
    public void seedBackend() throws IOException {
        try (InputStream in = AppTest.class.getResourceAsStream("/backend.json")) {
            data = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        if (backend == null) {
            backend = BackendServer.start(0, data);
            System.setProperty("api.base.url", backend.baseUrl());
        } else {
            backend.reset(data);
        }
    }

    protected interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps with the backend stand-in stopped, then starts it again on the same port. */
    protected static void whileBackendDown(Steps steps) throws Exception {
        int port = URI.create(backend.baseUrl()).getPort();
        backend.stop();
        try {
            steps.run();
        } finally {
            backend = BackendServer.start(port, data);
        }
    }

    /** Taps a view that asks for storage access and cancels the prompt: nothing else opens. */
    protected static void cancelStoragePrompt(Activity activity, View asking) {
        shadowOf(activity).clearNextStartedActivities();
        asking.performClick();
        int prompt = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        activity.onRequestPermissionsResult(prompt, new String[0], new int[0]);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** Logs in through the app's own Api and stores the login as LoginActivity does. */
    protected static LoginSuccess signIn(String phone) {
        LoginSuccess login = RetrofitManager.getApi().logon(phone, PASSWORD).blockingFirst();
        Config.get().loginInfo().set(login);
        Config.get().token().set(login.token);
        return login;
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /**
     * Runs the main looper until the condition holds, for up to ten seconds: requests answer on
     * other threads. (Robolectric's clock stands still here, so the loop counts its sleeps.)
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("Timed out waiting for " + what);
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next screen the app started, after waiting for it. */
    protected static Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor("a started screen",
                () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static void assertStarted(Class<? extends Activity> type) {
        assertEquals(type.getName(), nextStarted().getComponent().getClassName());
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static void tap(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** The rating a row of stars shows (the rating-star stand-in keeps it to itself). */
    protected static float stars(View star) {
        return ReflectionHelpers.<Float>getField(star, "rating");
    }
}
