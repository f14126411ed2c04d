package com.renvirix.jiangyinbusiness;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.renvirix.jiangyinbusiness.common.push.PushReceiver;
import com.renvirix.jiangyinbusiness.common.push.Router;
import com.renvirix.jiangyinbusiness.ui.store.OrderDetailActivity;
import com.renvirix.jiangyinbusiness.ui.store.StoreCenterActivity;
import com.renvirix.jiangyinbusiness.ui.store.StoreOrderDetailActivity;
import com.renvirix.jiangyinbusiness.ui.user.LoginActivity;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Requires push to be stopped while the login screen shows and resumed once login starts the
     * next screen. The test calls this twice, so the second call also proves that push was stopped
     * again after the first session.
     */
    private static void logIn(String phone) {
        LoginActivity login = open(LoginActivity.class);
        assertTrue(JPushInterface.stopped);
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, PASSWORD);
        tap(login, R.id.btn_login);
        nextStarted();
        assertFalse(JPushInterface.stopped);
    }

    @Test
    public void tagsAndAliasByRoleAfterLoginStoppedWhenSessionEnds() {
        logIn(MANAGER);
        // The manager account gets tag B and alias 1, and the staff account gets tag S and alias
        // 2; tags are compared as a set.
        assertEquals(Collections.singleton("B"), JPushInterface.tags);
        assertEquals("1", JPushInterface.alias);
        logIn(STAFF);
        assertEquals(Collections.singleton("S"), JPushInterface.tags);
        assertEquals("2", JPushInterface.alias);
    }

    @Test
    public void openedNotificationOpensStoreOrderDetailOrWithoutLinkTheStoreCenter() {
        signIn(MANAGER);
        // The link in the extra JSON names order 20. The receiver does not open the detail itself:
        // it starts the store center, and only opening that center with the same intent starts the
        // detail with order_id 20.
        new PushReceiver().onReceive(app, new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .putExtra("cn.jpush.android.EXTRA", "{\"uri\":\"mhjy://x/biz/orderDetail?id=20\"}"));
        Intent center = nextStarted();
        assertEquals(StoreCenterActivity.class.getName(), center.getComponent().getClassName());
        open(StoreCenterActivity.class, center);
        Intent detail = nextStarted();
        assertEquals(StoreOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("20", detail.getStringExtra("order_id"));
        // A notification that carries only an id and no extra still lands on the store center,
        // with no extra string passed along.
        new PushReceiver().onReceive(app, new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .putExtra("cn.jpush.android.NOTIFICATION_ID", 7));
        center = nextStarted();
        assertEquals(StoreCenterActivity.class.getName(), center.getComponent().getClassName());
        assertNull(center.getStringExtra("extra"));
    }

    @Test
    public void routerFollowsOnlyKnownPathsOfItsScheme() {
        Router.route(app, "mhjy://x/server/orderDetail?id=30");
        Intent task = nextStarted();
        assertEquals(OrderDetailActivity.class.getName(), task.getComponent().getClassName());
        assertEquals("30", task.getStringExtra("order_id"));
        // A foreign scheme, an unknown path and a link with no path must each start nothing, which
        // the empty queue of started activities checks for all three at once.
        Router.route(app, "http://x/biz/orderDetail?id=20");
        Router.route(app, "mhjy://x/biz/other?id=20");
        Router.route(app, "mhjy://x");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
