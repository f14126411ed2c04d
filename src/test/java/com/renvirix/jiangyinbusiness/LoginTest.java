package com.renvirix.jiangyinbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.renvirix.jiangyinbusiness.common.config.Config;
import com.renvirix.jiangyinbusiness.ui.store.StoreCenterActivity;
import com.renvirix.jiangyinbusiness.ui.user.LoginActivity;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void managerOfApprovedStoreLogsInToStoreCenter() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_phone, MANAGER);
        type(login, R.id.et_password, PASSWORD);
        tap(login, R.id.btn_login);
        assertStarted(StoreCenterActivity.class);
        assertEquals(MANAGER, Config.get().loginInfo().get().mobilePhone);
        assertNotNull(Config.get().token().get());
        assertEquals(MANAGER, Config.get().lastLoginAccount().get());
    }
}
