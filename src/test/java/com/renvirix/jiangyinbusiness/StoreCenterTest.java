/*
 * Checks the home screen for both roles. The manager sees the store name, phone, stars and two
 * order tabs, switches online status both on the backend and in the saved login, reaches each
 * drawer entry and logs out through a confirm dialog. The staff account sees the task center with
 * service tabs and no stars, and must press back twice to exit.
 */
package com.renvirix.jiangyinbusiness;

import static org.junit.Assert.*;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.idlestar.ratingstar.RatingStarView;
import com.renvirix.jiangyinbusiness.common.config.Config;
import com.renvirix.jiangyinbusiness.ui.store.OrderCenterActivity;
import com.renvirix.jiangyinbusiness.ui.store.StoreCenterActivity;
import com.renvirix.jiangyinbusiness.ui.user.AboutusActivity;
import com.renvirix.jiangyinbusiness.ui.user.ChangePasswordActivity;
import com.renvirix.jiangyinbusiness.ui.user.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StoreCenterTest extends AppTest {

    /**
     * Joins each tab's custom-view label with a trailing semicolon, so two tabs give a string such
     * as first;second;.
     */
    static String tabs(StoreCenterActivity a) {
        TabLayout t = a.findViewById(R.id.tabLayout);
        String s = "";
        for (int i = 0; i < t.getTabCount(); i++) {
            s += ((TextView) t.getTabAt(i).getCustomView().findViewById(R.id.tab_tv1)).getText() + ";";
        }
        return s;
    }

    static RatingStarView star(StoreCenterActivity a) {
        // The star view is looked up in the parent of the store-name view, so it is the one beside
        // the store name.
        return ((View) a.findViewById(R.id.tv_store_name).getParent()).findViewById(R.id.star);
    }

    @Test
    public void managerSeesStoreSwitchesOnlineUsesDrawerAndLogsOut() {
        signIn(MANAGER);
        StoreCenterActivity a = open(StoreCenterActivity.class);
        RatingStarView star = star(a);
        // The stars are only filled once the store data arrives, so the test waits for 4.0 before
        // checking the rest.
        waitFor("stars", () -> stars(star) == 4.0f);
        assertEquals("测试服务站", text(a, R.id.tv_store_name));
        assertEquals(MANAGER, text(a, R.id.tv_phone));
        assertEquals("待接单;已接单;", tabs(a));
        tap(a, R.id.icon_switch);
        waitForToast("已上线");
        assertTrue(backend.onSale("1"));
        assertTrue(Config.get().loginInfo().get().onSale);
        tap(a, R.id.li_my_order);
        assertStarted(OrderCenterActivity.class);
        tap(a, R.id.li_change_pass);
        assertStarted(ChangePasswordActivity.class);
        tap(a, R.id.li_aboutus);
        assertStarted(AboutusActivity.class);
        tap(a, R.id.tv_logout);
        // Confirms logout by tapping the OK button inside the latest dialog.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok), R.id.btn_ok);
        assertStarted(LoginActivity.class);
        assertTrue(a.isFinishing());
    }

    @Test
    public void staffSeesTaskCenterAndDoubleBackExits() {
        signIn(STAFF);
        StoreCenterActivity a = open(StoreCenterActivity.class);
        assertEquals("任务中心", text(a, R.id.tvTitleBarTitle));
        assertEquals("待服务;已完结;", tabs(a));
        assertEquals(View.GONE, star(a).getVisibility());
        // The first back press only shows the exit hint and keeps the screen open; the second,
        // right after it, finishes the screen.
        a.onBackPressed();
        assertEquals("连按返回退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
