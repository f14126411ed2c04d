/*
 * Checks the waiting screen for a pending account. Its drawer must show the account's phone and
 * name, and logging out through the confirm dialog must open login, finish the screen and make the
 * old token invalid on the server.
 */
package com.renvirix.jiangyinbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvirix.jiangyinbusiness.ui.user.LoginActivity;
import com.renvirix.jiangyinbusiness.ui.user.WaitEnterActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class WaitEnterTest extends AppTest {

    @Test
    public void drawerShowsUserAndLogoutEndsSession() throws Exception {
        String token = signIn(PENDING).token;
        WaitEnterActivity.start(RuntimeEnvironment.getApplication(), PENDING);
        WaitEnterActivity wait = open(WaitEnterActivity.class, nextStarted());
        waitFor("current user", () -> PENDING.equals(text(wait, R.id.tv_phone)));
        assertEquals("陈晓明", text(wait, R.id.tv_store_name));

        tap(wait, R.id.tv_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertStarted(LoginActivity.class);
        assertTrue(wait.isFinishing());
        // A direct HTTP call with the old token must get 401, showing that logout ended the
        // session on the backend and not just on the device.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + "currentUser").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        assertEquals(401, c.getResponseCode());
    }
}
