/*
 * Exercises the manager's order detail screen. detail starts it through its own start method with
 * an order id, opens the intent that method queued and waits for the order number to load. A
 * waiting order is accepted with a date and time picked in chained dialogs, or sent to
 * cancellation. An accepted order is dispatched to the first staff member. A service time picked
 * for today may not lie before the current moment.
 */
package com.renvirix.jiangyinbusiness;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renvirix.jiangyinbusiness.ui.store.OrderCancelActivity;
import com.renvirix.jiangyinbusiness.ui.store.StoreOrderDetailActivity;
import com.renvirix.jiangyinbusiness.ui.user.AboutusActivity;
import com.renvirix.jiangyinbusiness.widget.CommonDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class StoreOrderDetailTest extends AppTest {

    static StoreOrderDetailActivity detail(String id) {
        StoreOrderDetailActivity.start(RuntimeEnvironment.getApplication(), id);
        StoreOrderDetailActivity a = open(StoreOrderDetailActivity.class, nextStarted());
        waitFor("detail", () -> text(a, R.id.tv_order_sn).length() > 0);
        return a;
    }

    static int badge(StoreOrderDetailActivity a) {
        // Gives the resource id the status badge drawable was created from, so it can be compared
        // with R.drawable values.
        return shadowOf(a.findViewById(R.id.image_status).getBackground()).getCreatedFromResId();
    }

    static String state(String id) {
        // Reads the order's state as stored on the backend, not as shown on the screen.
        return backend.order(id).get("orderState").getAsString();
    }

    static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    /**
     * Presses the picker's positive button, then idles the main looper so the dialog it opens
     * next, such as the time picker after the date, exists before the next getLatestDialog call.
     */
    static void ok(Dialog d) {
        ((android.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void waitingOrderShowsFieldsAndIsAcceptedWithPickedTimeOrRejected() {
        signIn(MANAGER);
        StoreOrderDetailActivity a = detail("1");
        assertEquals("S01", text(a, R.id.tv_order_sn));
        assertEquals("保洁1", text(a, R.id.tv_service_type));
        assertEquals("客户1", text(a, R.id.tv_username));
        assertEquals("13900000001", text(a, R.id.tv_phone));
        assertEquals("城东街道1号", text(a, R.id.tv_address));
        assertEquals("下单时间：2026-12-16 09:01:00", text(a, R.id.tv_order_time));
        assertEquals("预约服务时间：2026-12-18 14:00:00", text(a, R.id.tv_yuyue_time));
        assertEquals(View.GONE, a.findViewById(R.id.tv_time).getVisibility());
        assertEquals(R.drawable.orderstatus_waitreceipt, badge(a));
        tap(a, R.id.tv_unreceipt);
        assertStarted(OrderCancelActivity.class);
        // Accepting opens a custom dialog whose input field starts a date picker followed by a
        // time picker, and the values picked fill that field.
        tap(a, R.id.tv_receipt);
        Dialog custom = ShadowDialog.getLatestDialog();
        click(custom, R.id.tv_input);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 here is shown as month 05.
        date.updateDate(2030, 4, 6);
        ok(date);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 30);
        ok(time);
        assertEquals("2030-05-06 10:30:00", ((TextView) custom.findViewById(R.id.tv_input)).getText().toString());
        click(custom, R.id.btn_ok);
        waitFor("accepted", a::isFinishing);
        // Accepting moves the order to state 2 and stores the picked time as its actual door time.
        assertEquals("2", state("1"));
        assertEquals("2030-05-06 10:30:00", backend.order("1").get("actualToDoorTime").getAsString());
    }

    @Test
    public void acceptedOrderIsDispatchedThenListsStaffWithoutDispatch() {
        signIn(MANAGER);
        StoreOrderDetailActivity a = detail("20");
        assertEquals("分配订单", text(a, R.id.tvTitleBarTitle));
        assertEquals(R.drawable.orderstatus_isreceipt, badge(a));
        RecyclerView staff = a.findViewById(R.id.recycler_view);
        // Order 20 lists two staff members once their request returns; idling then gives position
        // 0 a view holder.
        waitFor("staff", () -> staff.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        View row = staff.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("李师傅", ((TextView) row.findViewById(R.id.tv_service_person)).getText().toString());
        tap(row, R.id.btn_paidan);
        // Confirms the dispatch, waits for the success dialog and closes it with its commit
        // button, which must finish the screen.
        click(ShadowDialog.getLatestDialog(), R.id.btn_ok);
        waitFor("success dialog", () -> ShadowDialog.getLatestDialog() instanceof CommonDialog.SuccesDialog);
        click(ShadowDialog.getLatestDialog(), R.id.btn_commit);
        assertTrue(a.isFinishing());
        // Dispatching sets state 3 and records staff member 2 on the order.
        assertEquals("3", state("20"));
        assertEquals("2", backend.order("20").get("servicePersonalId").getAsString());
        // Reopening the dispatched order still lists both staff members, but with every dispatch
        // button hidden and the member section shown.
        StoreOrderDetailActivity b = detail("20");
        RecyclerView list = b.findViewById(R.id.recycler_view);
        waitFor("staff", () -> list.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 2; i++) {
            assertEquals(View.GONE, list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.btn_paidan).getVisibility());
        }
        assertEquals(View.VISIBLE, b.findViewById(R.id.li_member).getVisibility());
    }

    @Test
    public void serviceTimeForTodayIsNoEarlierThanNow() {
        // Now is taken before the dialog opens, so any valid pick made later compares at or after
        // it; the fixed-width yyyy-MM-dd HH:mm:ss pattern makes string order match time order.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // The about screen just serves as the host activity for the dialog.
        Dialog custom = new CommonDialog.CustomDialog(open(AboutusActivity.class));
        click(custom, R.id.tv_input);
        // The date picker is confirmed unchanged, so today stays picked, and the time is then set
        // to 00:00, which lies before now; the result must still not be earlier than now.
        ok(ShadowDialog.getLatestDialog());
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(0, 0);
        ok(time);
        String picked = ((TextView) custom.findViewById(R.id.tv_input)).getText().toString();
        assertTrue(picked + " before " + now, picked.compareTo(now) >= 0);
    }
}
