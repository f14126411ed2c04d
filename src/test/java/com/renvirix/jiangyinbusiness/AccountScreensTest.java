/*
 * Runs the account screens against the backend stub: a password change, its refusals of empty
 * fields, the about screen, the protocol screen, and a forgotten-password reset through the raw
 * Api. The screen tests open an activity and type and tap as a user would. They then check toasts,
 * view texts, or the account the stub stores.
 */
package com.renvirix.jiangyinbusiness;

import static org.junit.Assert.*;

import com.renvirix.jiangyinbusiness.common.network.Api;
import com.renvirix.jiangyinbusiness.common.network.RetrofitManager;
import com.renvirix.jiangyinbusiness.ui.user.AboutusActivity;
import com.renvirix.jiangyinbusiness.ui.user.ChangePasswordActivity;
import com.renvirix.jiangyinbusiness.ui.user.ProtocolActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AccountScreensTest extends AppTest {

    /**
     * Reads the password the backend stub now holds for that account, so a change is checked on
     * the server side and not only on screen.
     */
    private static String password(String phone) {
        return backend.account(phone).get("password").getAsString();
    }

    @Test
    public void changesPassword() {
        signIn(MANAGER);
        ChangePasswordActivity screen = open(ChangePasswordActivity.class);
        type(screen, R.id.et_old_password, PASSWORD);
        type(screen, R.id.et_new_password, "654321");
        tap(screen, R.id.btn_commit);
        waitForToast("修改成功");
        assertTrue(screen.isFinishing());
        assertEquals("654321", password(MANAGER));
    }

    @Test
    public void changePasswordRefusesMissingPasswords() {
        signIn(MANAGER);
        ChangePasswordActivity screen = open(ChangePasswordActivity.class);
        // Only the new field is filled at first, so the old-password toast must come. Then the old
        // field is filled and the new one emptied to reach the second check.
        type(screen, R.id.et_new_password, "654321");
        tap(screen, R.id.btn_commit);
        waitForToast("请输入原密码");
        type(screen, R.id.et_old_password, "000000");
        type(screen, R.id.et_new_password, "");
        tap(screen, R.id.btn_commit);
        waitForToast("请输入新密码");
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        AboutusActivity about = open(AboutusActivity.class);
        assertEquals("关于我们", text(about, R.id.tvTitleBarTitle));
        assertEquals("商家端", text(about, R.id.tv_app_name));
        assertEquals("版本 1.0", text(about, R.id.tv_version));
    }

    @Test
    public void protocolShowsServerTextUnderGivenTitle() {
        ProtocolActivity.start(RuntimeEnvironment.getApplication(), "入驻须知");
        ProtocolActivity screen = open(ProtocolActivity.class, nextStarted());
        assertEquals("入驻须知", text(screen, R.id.tvTitleBarTitle));
        // The agreement text arrives through a request after onCreate, so the check waits for it
        // instead of reading it once.
        waitFor("agreement", () -> text(screen, R.id.tv_protocol).equals("入驻协议正文"));
    }

    @Test
    public void forgottenPasswordIsResetThroughApi() {
        Api api = RetrofitManager.getApi();
        // The steps must run in this order: ask for a captcha, confirm it with the code the stub
        // last sent, reset, then log in with the new password to prove the reset took.
        api.getForgetPwdCaptcha(STAFF).blockingFirst();
        api.getForgetPwdCaptchaCheck(STAFF, backend.lastCode(STAFF)).blockingFirst();
        api.resetPwd("777777", STAFF).blockingFirst();
        assertEquals(STAFF, api.logon(STAFF, "777777").blockingFirst().mobilePhone);
        assertEquals("开店须知正文", api.openprotocol().blockingFirst());
    }
}
