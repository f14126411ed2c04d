/*
 * Logs in through the login screen against the seeded backend and checks where each account lands
 * and what is stored. Managers of an approved store and staff go to the store center, a pending
 * applicant goes to the waiting screen, and a rejected applicant goes back to step one of entry.
 * The saved login info, token and last account are read from Config. Blank fields and a wrong
 * password are refused with a toast, and nothing is stored.
 */
package com.renvirix.jiangyinbusiness;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.renvirix.jiangyinbusiness.common.config.Config;
import com.renvirix.jiangyinbusiness.ui.store.StoreCenterActivity;
import com.renvirix.jiangyinbusiness.ui.user.LoginActivity;
import com.renvirix.jiangyinbusiness.ui.user.RegisterActivity;
import com.renvirix.jiangyinbusiness.ui.user.StoreEnterStepOneActivity;
import com.renvirix.jiangyinbusiness.ui.user.WaitEnterActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTest {

    /**
     * Opens a fresh login screen on each call, so several logins in one test never share field
     * contents.
     */
    private static LoginActivity logIn(String phone, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
        tap(login, R.id.btn_login);
        return login;
    }

    @Test
    public void managerOfApprovedStoreLogsInToStoreCenter() {
        logIn(MANAGER, PASSWORD);
        assertStarted(StoreCenterActivity.class);
        assertEquals(MANAGER, Config.get().loginInfo().get().mobilePhone);
        assertNotNull(Config.get().token().get());
        assertEquals(MANAGER, Config.get().lastLoginAccount().get());
    }

    @Test
    public void otherAccountsGoByRoleAndApplicationState() {
        logIn(PENDING, PASSWORD);
        assertStarted(WaitEnterActivity.class);
        logIn(REJECTED, PASSWORD);
        assertStarted(StoreEnterStepOneActivity.class);
        LoginActivity login = logIn(STAFF, PASSWORD);
        assertStarted(StoreCenterActivity.class);
        // The login screen finishes once it has routed the account.
        assertTrue(login.isFinishing());
        assertEquals(STAFF, Config.get().loginInfo().get().mobilePhone);
    }

    @Test
    public void refusesEmptyFieldsAndWrongPassword() {
        // The empty phone is refused before the password is looked at, and the blank password gets
        // its own toast. The wrong password is refused only after the backend answers, which is
        // why each step waits.
        LoginActivity login = logIn("", PASSWORD);
        waitForToast("请输入手机号");
        type(login, R.id.et_password, "");
        type(login, R.id.et_phone, MANAGER);
        tap(login, R.id.btn_login);
        waitForToast("请输入密码");
        type(login, R.id.et_password, "654321");
        tap(login, R.id.btn_login);
        waitForToast("密码错误");
        assertNull(Config.get().loginInfo().get());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void registerLinkOpensRegister() {
        tap(open(LoginActivity.class), R.id.tv_register);
        assertStarted(RegisterActivity.class);
    }
}
