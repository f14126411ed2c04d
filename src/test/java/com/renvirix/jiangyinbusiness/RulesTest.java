/*
 * Checks display rules: every Status maps to its server code, list rows show a state badge and
 * action groups that depend on order state for manager and staff, and the store score is turned
 * into stars. row and shown reduce a list row to one string, so a single assertEquals checks both
 * the visibilities and the badge.
 */
package com.renvirix.jiangyinbusiness;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvirix.jiangyinbusiness.ui.store.StoreCenterActivity;
import com.renvirix.jiangyinbusiness.ui.store.contract.OrderCenterContract;
import com.renvirix.jiangyinbusiness.ui.store.contract.OrderCenterContract.Status;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RulesTest extends AppTest {

    @Test
    public void everyStatusSendsItsServerCode() {
        for (Status s : Status.values()) {
            // getState must return the enum's own serverCode as text, with the status name as the
            // failure message.
            assertEquals(s.name(), String.valueOf(s.serverCode), OrderCenterContract.getState(s));
        }
    }

    static View row(StoreCenterActivity a, Status s) {
        RecyclerView r = OrderListTest.list(OrderListTest.page(a, s));
        waitFor("rows " + s, () -> r.getAdapter().getItemCount() > 0);
        // Idling lets the RecyclerView lay out the rows the adapter now reports, so position 0 has
        // a view holder.
        shadowOf(Looper.getMainLooper()).idle();
        return r.findViewHolderForAdapterPosition(0).itemView;
    }

    static String shown(View row, int... ids) {
        String s = "";
        for (int id : ids) s += row.findViewById(id).getVisibility() == View.VISIBLE ? "V" : "-";
        // Each id adds V if visible and - otherwise, then the badge drawable's resource id
        // follows; a visible wait-receipt group with that badge gives V plus the
        // orderstatus_waitreceipt id.
        return s + shadowOf(row.findViewById(R.id.image_status).getBackground()).getCreatedFromResId();
    }

    @Test
    public void rowsShowBadgeAndButtonsByOrderState() {
        signIn(MANAGER);
        StoreCenterActivity a = open(StoreCenterActivity.class);
        assertEquals("V" + R.drawable.orderstatus_waitreceipt, shown(row(a, Status.RECEIPT), R.id.li_waitreceipt));
        assertEquals("-" + R.drawable.orderstatus_isreceipt, shown(row(a, Status.RECEIVABLE2), R.id.li_waitreceipt));
        signIn(STAFF);
        a = open(StoreCenterActivity.class);
        int[] ids = {R.id.li_waitservice, R.id.tv_todoor_time};
        assertEquals("VV" + R.drawable.orderstatus_waitservice, shown(row(a, Status.WAITSERVICE2), ids));
        assertEquals("--" + R.drawable.orderstatus_isfinished, shown(row(a, Status.FINISH), ids));
    }

    @Test
    public void scoreIsRoundedHalfUpThenHalvedToStars() throws Exception {
        // Each case is a score, then the expected stars: 7.6 rounds to 8 and halves to 4.0, 7.4
        // rounds to 7 and halves to 3.5, and 0 stays 0.0.
        String[][] cases = {{"7.6", "4.0"}, {"7.4", "3.5"}, {"0", "0.0"}};
        for (String[] c : cases) {
            // Swaps the seed's 7.6 score for the case's value before reseeding, so this relies on
            // that exact text, including its comma.
            backend.reset(OrderListTest.seed().replace("\"score\":7.6,", "\"score\":" + c[0] + ","));
            signIn(MANAGER);
            StoreCenterActivity a = open(StoreCenterActivity.class);
            // Waits until no shown dialog is still showing, so the store data has arrived before
            // the stars are read.
            waitFor("requests", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
            assertEquals(c[0], c[1], String.valueOf(stars(StoreCenterTest.star(a))));
        }
    }
}
