/*
 * Exercises the order lists of the store center and the order center. Each list is a fragment,
 * keyed by a status argument, that holds a swipe-refresh RecyclerView. The tests page through the
 * waiting list, refresh it into its empty view after the backend data changes, accept an order
 * through the time dialog and watch both lists reload, and leave a list while its refresh fails.
 * Views are read by id, and the tests wait on the main looper because answers arrive on other
 * threads.
 */
package com.renvirix.jiangyinbusiness;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renvirix.jiangyinbusiness.ui.store.OrderCancelActivity;
import com.renvirix.jiangyinbusiness.ui.store.OrderCenterActivity;
import com.renvirix.jiangyinbusiness.ui.store.StoreCenterActivity;
import com.renvirix.jiangyinbusiness.ui.store.StoreCenterFragment;
import com.renvirix.jiangyinbusiness.ui.store.StoreOrderDetailActivity;
import com.renvirix.jiangyinbusiness.ui.store.contract.OrderCenterContract.Status;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderListTest extends AppTest {

    /**
     * Matches the status argument by identity to the enum constant, and fails naming the status
     * when no attached fragment has it.
     */
    static View page(StoreCenterActivity a, Status s) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getSerializable("status") == s) return f.getView();
        }
        throw new AssertionError(s);
    }

    static RecyclerView list(View page) {
        return page.findViewById(R.id.recyclerview);
    }

    /**
     * Reads the order number in the row at adapter position i; that row has to be laid out, or
     * findViewHolderForAdapterPosition returns null.
     */
    static String sn(RecyclerView r, int i) {
        return ((TextView) r.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_order_id)).getText().toString();
    }

    /**
     * Every event of one gesture shares the down time t and sits at x 100.
     */
    static void swipe(View v, long t, int action, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, 100, y, 0));
    }

    /**
     * Reads the same raw seed as AppTest again, so a test can edit the text before passing it to
     * reset.
     */
    static String seed() throws IOException {
        try (InputStream in = AppTest.class.getResourceAsStream("/backend.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void waitingListPagesRefreshesAndShowsEmptyView() throws Exception {
        signIn(MANAGER);
        StoreCenterActivity a = open(StoreCenterActivity.class);
        View page = page(a, Status.RECEIPT);
        RecyclerView r = list(page);
        // The first page has 10 rows. Scrolling to the last of them loads the next page, which
        // holds one more order in this seed, giving 11.
        waitFor("first page", () -> r.getAdapter().getItemCount() == 10);
        r.smoothScrollToPosition(9);
        waitFor("second page", () -> r.getAdapter().getItemCount() == 11);
        // Turning every orderState 1 into 2 leaves no waiting orders. Signing in again after the
        // reset gives later requests a login issued by the reseeded backend.
        backend.reset(seed().replace("\"orderState\":\"1\"", "\"orderState\":\"2\""));
        signIn(MANAGER);
        r.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipe);
        // Drags down from y 10 to 800 in steps of 50 with a shared down time, so the layout sees
        // one continuous pull.
        long t = SystemClock.uptimeMillis();
        swipe(swipe, t, MotionEvent.ACTION_DOWN, 10);
        for (int y = 10; y < 800; y += 50) swipe(swipe, t, MotionEvent.ACTION_MOVE, y);
        swipe(swipe, t, MotionEvent.ACTION_UP, 800);
        // Robolectric never calls View.onAnimationEnd, which starts the refresh after the spinner settles.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(swipe.getChildAt(1));
        // A refresh with no orders shows the no-data view and hides the list.
        waitFor("empty view", () -> page.findViewById(R.id.my_page_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, r.getVisibility());
    }

    @Test
    public void acceptNeedsTimeThenAcceptedTabShowsItAndRowsOpenScreens() {
        signIn(MANAGER);
        StoreCenterActivity a = open(StoreCenterActivity.class);
        // RECEIVABLE2 is the list the accepted order moves to, and it starts with one row.
        RecyclerView r = list(page(a, Status.RECEIPT)), done = list(page(a, Status.RECEIVABLE2));
        waitFor("rows", () -> r.getAdapter().getItemCount() == 10 && done.getAdapter().getItemCount() == 1);
        // Row 0 is order 11. Tapping the row opens its detail with order_id, the reject button
        // opens the reject screen, and the accept button opens the time dialog.
        View row = r.findViewHolderForAdapterPosition(0).itemView;
        row.performClick();
        Intent i = nextStarted();
        assertEquals(StoreOrderDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("11", i.getStringExtra("order_id"));
        tap(row, R.id.tv_unreceipt);
        assertStarted(OrderCancelActivity.class);
        tap(row, R.id.tv_receipt);
        Dialog d = ShadowDialog.getLatestDialog();
        tap(d.getWindow().getDecorView(), R.id.btn_ok);
        // OK with no time is refused. Once a time is set, the accept stores orderState 2, both
        // lists reload, row 0 of the waiting list becomes S10 and the accepted list grows to 2.
        assertEquals("请选择服务时间", ShadowToast.getTextOfLatestToast());
        ((TextView) d.findViewById(R.id.tv_input)).setText("2030-01-02 09:00:00");
        tap(d.getWindow().getDecorView(), R.id.btn_ok);
        waitFor("accepted", () -> "2".equals(backend.order("11").get("orderState").getAsString()));
        waitFor("lists reloaded", () -> done.getAdapter().getItemCount() == 2 && "S10".equals(sn(r, 0)));
        // Accepting also switches the store center to tab position 1.
        assertEquals(1, ((TabLayout) a.findViewById(R.id.tabLayout)).getSelectedTabPosition());
    }

    @Test
    public void aListLeftWhileItsRefreshFailsStaysQuiet() throws Exception {
        signIn(MANAGER);
        OrderCenterActivity.start(RuntimeEnvironment.getApplication(), Status.ALL);
        OrderCenterActivity a = open(OrderCenterActivity.class, nextStarted());
        List<Fragment> shown = a.getSupportFragmentManager().getFragments();
        // Waits until every list's first load has finished, so the refresh below is the only
        // request still pending.
        waitFor("lists", () -> shown.stream().noneMatch(f -> ((SwipeRefreshLayout) f.getView().findViewById(R.id.swipe)).isRefreshing()));
        StoreCenterFragment all = (StoreCenterFragment) shown.get(0);
        List<Throwable> crashes = new ArrayList<>(); // a callback's error, which kills the app on a phone
        // Errors RxJava cannot deliver are collected here instead of going to its default handler.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            whileBackendDown(() -> {
                // Starts a refresh of the first page, then jumps to page 4 without animation so
                // that page's fragment is detached; a null getActivity confirms this.
                all.onRefresh();
                ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(4, false);
                assertNull(all.getActivity());
                // The two expected toasts come from the lists on screen after the jump, and none
                // comes from the one left. The sleep and idle give a late failure of the left list
                // time to show.
                waitFor("the failures of the lists shown now", () -> ShadowToast.shownToastCount() == 2);
                Thread.sleep(200);
                shadowOf(Looper.getMainLooper()).idle();
            });
            assertEquals(2, ShadowToast.shownToastCount());
            assertEquals("[]", crashes.toString());
            // No dialog may still be showing after the failures.
            assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        } finally {
            // Restores RxJava's default error handling so later tests are unaffected.
            RxJavaPlugins.reset();
        }
    }
}
