/*
 * Covers the staff task screen. task signs in as staff, opens a task by id through
 * OrderDetailActivity's start method and waits for its order number to load. Order 30 is waiting
 * and refuses submission until the material cost, service cost, a note and a receipt code are
 * given, in that order, and then reaches state 4 on the backend. Order 40 is finished and shows
 * read-only results, stars and one returned picture that opens a viewer.
 */
package com.renvirix.jiangyinbusiness;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvirix.jiangyinbusiness.ui.store.OrderDetailActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ServiceTaskTest extends AppTest {

    static OrderDetailActivity task(String id) {
        signIn(STAFF);
        OrderDetailActivity.start(RuntimeEnvironment.getApplication(), id);
        OrderDetailActivity a = open(OrderDetailActivity.class, nextStarted());
        waitFor("task", () -> text(a, R.id.tv_order_sn).length() > 0);
        return a;
    }

    /**
     * Reads the latest toast straight after the tap without waiting, so this only fits refusals
     * the screen makes before sending any request.
     */
    static void refusedWith(OrderDetailActivity a, String toast) {
        tap(a, R.id.btn_order);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void waitingTaskNeedsCostsNoteAndCodeThenIsFinished() {
        OrderDetailActivity a = task("30");
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_order).getVisibility());
        cancelStoragePrompt(a, firstPicture(a).findViewById(R.id.imageview_pic));
        refusedWith(a, "请输入材料费");
        type(a, R.id.tv_cost_material, "12");
        refusedWith(a, "请输入服务费");
        type(a, R.id.tv_cost_service, "50");
        refusedWith(a, "请上传图片或者输入文字信息");
        type(a, R.id.font_news, "已换水管");
        refusedWith(a, "请获取回执码");
        tap(a, R.id.tv_send_code);
        waitForToast("发送成功");
        // Two idle seconds move the receipt-code countdown on, so the label shows a count in the
        // fifties and the button stays disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(text(a, R.id.tv_send_code).matches("5\\ds"));
        assertFalse(a.findViewById(R.id.tv_send_code).isEnabled());
        // The receipt code is sent to the order's customer phone, and the backend hands it back
        // here for order 30.
        type(a, R.id.edit_code, backend.lastCode("13900000030"));
        tap(a, R.id.btn_order);
        waitFor("submitted", a::isFinishing);
        // A successful submission stores state 4 together with the typed material cost and note.
        assertEquals("4", backend.order("30").get("orderState").getAsString());
        assertEquals("12", backend.order("30").get("materialCost").getAsString());
        assertEquals("已换水管", backend.order("30").get("returnDescribe").getAsString());
    }

    @Test
    public void finishedTaskIsReadOnlyWithStarsAndReturnedPictures() {
        OrderDetailActivity a = task("40");
        assertEquals(View.GONE, a.findViewById(R.id.btn_order).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.li_finished).getVisibility());
        // The finished task shows a 4-star rating, its comment and a material cost formatted with
        // two decimals.
        assertEquals(4.0f, stars(a.findViewById(R.id.star)), 0);
        assertEquals("很专业", text(a, R.id.tv_evaluate));
        assertEquals("35.00", text(a, R.id.tv_cost_material));
        assertFalse(a.findViewById(R.id.font_news).isEnabled());
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.recycler_image)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.li_recycler_image).getVisibility());
    }

    static View firstPicture(OrderDetailActivity a) {
        // Idling lets the picture list lay out so that child 0 exists.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) a.findViewById(R.id.recycler_image)).getChildAt(0);
    }

    @Test
    public void returnedPictureOpensTheViewerAtItsAddress() {
        OrderDetailActivity a = task("40");
        tap(firstPicture(a), R.id.imageview_pic);
        // The viewer is started with the picture's address as its data: an http URI whose path
        // lies under /files/.
        Uri viewed = shadowOf(a).getNextStartedActivity().getData();
        assertEquals("http", viewed.getScheme());
        assertTrue(viewed.toString(), viewed.getPath().startsWith("/files/"));
    }
}
