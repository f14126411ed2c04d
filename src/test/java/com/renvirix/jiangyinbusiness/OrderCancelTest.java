/*
 * Rejects order 1 as a manager from its detail screen. The reject screen refuses to submit without
 * a reason from the loaded list, then without a description. A complete rejection stores
 * orderState -1 with the reason id and text on the backend, and it finishes both the reject screen
 * and the detail screen that opened it.
 */
package com.renvirix.jiangyinbusiness;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renvirix.jiangyinbusiness.ui.store.OrderCancelActivity;
import com.renvirix.jiangyinbusiness.ui.store.StoreOrderDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderCancelTest extends AppTest {

    @Test
    public void rejectNeedsReasonAndDescriptionThenClosesDetailToo() {
        signIn(MANAGER);
        StoreOrderDetailActivity detail = StoreOrderDetailTest.detail("1");
        tap(detail, R.id.tv_unreceipt);
        OrderCancelActivity a = open(OrderCancelActivity.class, nextStarted());
        waitFor("reasons", () -> !ShadowDialog.getLatestDialog().isShowing());
        tap(a, R.id.btn_cancelorder);
        assertEquals("请选择原因", ShadowToast.getTextOfLatestToast());
        tap(a, R.id.tv_choose);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView reasons = d.getListView();
        // The seed has two reasons. Choosing row 1 stores cancelReasonId 2, so in this data the id
        // is the row index plus one.
        assertEquals(2, reasons.getCount());
        reasons.performItemClick(null, 1, 1);
        assertEquals("超出服务范围", text(a, R.id.tv_choose));
        tap(a, R.id.btn_cancelorder);
        assertEquals("请详细描述", ShadowToast.getTextOfLatestToast());
        type(a, R.id.edit_remark, "人手不够");
        tap(a, R.id.btn_cancelorder);
        waitFor("rejected", a::isFinishing);
        JsonObject order = backend.order("1");
        assertEquals("-1", order.get("orderState").getAsString());
        assertEquals("2", order.get("cancelReasonId").getAsString());
        assertEquals("人手不够", order.get("cancelReason").getAsString());
        assertTrue(detail.isFinishing());
    }
}
