/*
 * Drives the registration screen through its SMS code flow against the test backend, reading the
 * sent code back from it. One test registers and then logs in over the real API with the new
 * password. The other checks that empty fields are refused in the order phone, code, password, and
 * that a wrong code leaves no account.
 */
package com.renvirix.jiangyinbusiness;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvirix.jiangyinbusiness.common.network.RetrofitManager;
import com.renvirix.jiangyinbusiness.ui.user.RegisterActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTest {
    private static final String PHONE = "13900009999";

    @Test
    public void registersWithSmsCode() {
        RegisterActivity reg = open(RegisterActivity.class);
        type(reg, R.id.et_phone, PHONE);
        tap(reg, R.id.tv_send_sms);
        // While it counts down, the send label must show a value in the fifties and stay disabled.
        // Idling the main looper for 61 seconds runs the countdown out, so the retry label returns
        // and the button is enabled again.
        waitFor("countdown", () -> text(reg, R.id.tv_send_sms).matches("已发送（5\\ds）"));
        assertFalse(reg.findViewById(R.id.tv_send_sms).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取验证码", text(reg, R.id.tv_send_sms));
        assertTrue(reg.findViewById(R.id.tv_send_sms).isEnabled());
        type(reg, R.id.et_check, backend.lastCode(PHONE));
        type(reg, R.id.et_password, "abc123");
        tap(reg, R.id.btn_register);
        waitForToast("注册成功");
        assertTrue(reg.isFinishing());
        assertEquals("abc123", backend.account(PHONE).get("password").getAsString());
        assertNotNull(RetrofitManager.getApi().logon(PHONE, "abc123").blockingFirst().token);
    }

    @Test
    public void checksFieldsInOrderAndRefusesWrongCode() {
        RegisterActivity reg = open(RegisterActivity.class);
        tap(reg, R.id.tv_send_sms);
        waitForToast("请输入手机号");
        type(reg, R.id.et_check, "1");
        type(reg, R.id.et_password, "abc123");
        // Clears recorded toasts so the phone prompt left by the earlier SMS tap cannot satisfy
        // the next wait.
        ShadowToast.reset();
        tap(reg, R.id.btn_register);
        waitForToast("请输入手机号");
        type(reg, R.id.et_phone, PHONE);
        type(reg, R.id.et_check, "");
        tap(reg, R.id.btn_register);
        waitForToast("请输入验证码");
        type(reg, R.id.et_check, "1");
        type(reg, R.id.et_password, "");
        tap(reg, R.id.btn_register);
        waitForToast("请输入新密码");
        // No code has been requested yet, because the first SMS tap was refused for lack of a
        // phone.
        assertNull(backend.lastCode(PHONE));
        tap(reg, R.id.tv_send_sms);
        waitFor("code", () -> backend.lastCode(PHONE) != null);
        // Prefixing a 9 gives a longer string, so it can never equal the sent code.
        type(reg, R.id.et_check, "9" + backend.lastCode(PHONE));
        type(reg, R.id.et_password, "abc123");
        tap(reg, R.id.btn_register);
        waitForToast("验证码错误");
        assertFalse(reg.isFinishing());
        assertNull(backend.account(PHONE));
    }
}
