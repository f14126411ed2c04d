/*
 * Tests the session layer through the real API client. Requests carry the stored token and server
 * refusals surface as toasts. An unknown token closes the screen and opens login without changing
 * anything on the server. An expired token is renewed and stored, and a network failure shows its
 * own toast.
 */
package com.renvirix.jiangyinbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.renvirix.jiangyinbusiness.common.config.Config;
import com.renvirix.jiangyinbusiness.common.network.ApiInterceptor;
import com.renvirix.jiangyinbusiness.common.network.RetrofitManager;
import com.renvirix.jiangyinbusiness.ui.user.ChangePasswordActivity;
import com.renvirix.jiangyinbusiness.ui.user.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class SessionTest extends AppTest {

    @Test
    public void requestsCarryTheTokenAndShowTheServersRefusal() {
        signIn(MANAGER);
        assertEquals("王经理", RetrofitManager.getApi().getUserInFo().blockingFirst().realName);

        ChangePasswordActivity screen = open(ChangePasswordActivity.class);
        type(screen, R.id.et_old_password, "wrong");
        type(screen, R.id.et_new_password, "654321");
        tap(screen, R.id.btn_commit);
        waitForToast("原密码错误");
        assertFalse(screen.isFinishing());

        // The request log must contain the Authorization header with its value masked as ***.
        assertTrue(ShadowLog.getLogsForTag("RequestInfo").stream().anyMatch(l -> l.msg.equals("Authorization: ***")));
    }

    @Test
    public void anUnknownTokenClosesTheScreensAndOpensLogin() {
        signIn(MANAGER);
        // Overwriting the stored token makes the next request unknown to the backend, and the
        // final check shows the password was left unchanged.
        Config.get().token().set("unknown");
        ChangePasswordActivity screen = open(ChangePasswordActivity.class);
        type(screen, R.id.et_old_password, PASSWORD);
        type(screen, R.id.et_new_password, "654321");
        tap(screen, R.id.btn_commit);
        assertStarted(LoginActivity.class);
        waitFor("the screen to close", screen::isFinishing);
        assertEquals(PASSWORD, backend.account(MANAGER).get("password").getAsString());
    }

    @Test
    public void aRenewedTokenIsStored() throws InterruptedException {
        // Reseeding with a one-second token lifetime and then sleeping 1.1 seconds expires the
        // token without waiting out the usual 7200 seconds.
        backend.reset(data.replace("\"tokenTtlSeconds\":7200", "\"tokenTtlSeconds\":1"));
        String old = signIn(MANAGER).token;
        Thread.sleep(1100);
        ApiInterceptor.ApiException renewed = assertThrows(ApiInterceptor.ApiException.class,
                () -> RetrofitManager.getApi().getUserInFo().blockingFirst());
        // The expired request fails with code 2019, yet a different token is already stored.
        // Restoring the old token shows that a second expired request is handled the same way, and
        // the next request succeeds with the renewed token.
        assertEquals(2019, renewed.getCode());
        assertNotEquals(old, Config.get().token().get());
        Config.get().token().set(old); // another request sent with the expired token is renewed too
        assertEquals(2019, assertThrows(ApiInterceptor.ApiException.class,
                () -> RetrofitManager.getApi().getUserInFo().blockingFirst()).getCode());
        assertEquals("王经理", RetrofitManager.getApi().getUserInFo().blockingFirst().realName);
    }

    @Test
    public void aNetworkFailureShowsItsToast() throws Exception {
        signIn(MANAGER);
        // The whole screen flow runs inside whileBackendDown, so the commit request cannot reach
        // the backend.
        whileBackendDown(() -> {
            ChangePasswordActivity screen = open(ChangePasswordActivity.class);
            type(screen, R.id.et_old_password, PASSWORD);
            type(screen, R.id.et_new_password, "654321");
            tap(screen, R.id.btn_commit);
            waitForToast("网络异常，请稍后重试");
        });
    }
}
