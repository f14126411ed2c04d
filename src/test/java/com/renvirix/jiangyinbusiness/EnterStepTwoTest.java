/*
 * Drives step two of store entry, reached by submitting step one for the rejected account. A
 * business code and scope are typed, service streets and services are chosen on separate screens
 * whose results are fed back, and images are picked into three slot lists before the final submit.
 * Each chooser is built from the intent step two started for a result, and its result intent is
 * handed back through Robolectric by hand. An image pick writes a small file to the cache and
 * returns its file URI. The tests check what is uploaded, which missing part each refusal names,
 * and how the image slots grow and refill.
 */
package com.renvirix.jiangyinbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvirix.jiangyinbusiness.ui.user.ServcieAddressActivity;
import com.renvirix.jiangyinbusiness.ui.user.ServcieChooseActivity;
import com.renvirix.jiangyinbusiness.ui.user.StoreEnterStepOneActivity;
import com.renvirix.jiangyinbusiness.ui.user.StoreEnterStepSecondActivity;
import com.renvirix.jiangyinbusiness.ui.user.WaitEnterActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EnterStepTwoTest extends AppTest {
    /**
     * These are the three image lists in the order the refusals ask for them: licence first, then
     * certificates, then premises.
     */
    private static final int LICENCE = R.id.recycler_image1, CERTS = R.id.recycler_image2, PREMISES = R.id.recycler_image3;
    /**
     * stepTwo sets this activity. request holds the intent of the chooser opened last, so back can
     * answer it.
     */
    private StoreEnterStepSecondActivity s2;
    private Intent request;

    private void stepTwo() {
        tap(EnterStepOneTest.rejected(), R.id.btn_step1);
        s2 = open(StoreEnterStepSecondActivity.class, nextStarted());
        waitFor("services", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Storage is granted after opening so each pick goes straight to the file picker; the slot
        // test revokes it to reach the prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Takes an activity or a view so nested lists can be reached. The looper is idled first so the
     * RecyclerView has laid out rows for data that just arrived. Index i is a child index, and it
     * matches the adapter position only while every row is attached.
     */
    private static View row(Object parent, int list, int i) {
        View p = parent instanceof Activity ? ((Activity) parent).getWindow().getDecorView() : (View) parent;
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) p.findViewById(list)).getChildAt(i);
    }

    private String rowText(int list, int i) {
        return ((TextView) row(s2, list, i).findViewById(R.id.tv_type_name)).getText().toString();
    }

    /**
     * Opens the screen step two started for a result as a real activity built from that intent,
     * and keeps the intent for back.
     */
    private Activity chooser(int id, Class<? extends Activity> type) {
        tap(s2, id);
        request = shadowOf(s2).getNextStartedActivityForResult().intent;
        return open(type, request);
    }

    /**
     * The confirm button must finish the chooser; its result intent is then delivered to step two
     * as RESULT_OK.
     */
    private void back(Activity chooser) {
        tap(chooser, R.id.btn_order);
        assertTrue(chooser.isFinishing());
        shadowOf(s2).receiveResult(request, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
    }

    /**
     * Taps the given rows of the street chooser's first list. Called with no rows, it returns a
     * result with nothing chosen.
     */
    private void streets(int... rows) {
        Activity c = chooser(R.id.tv_service_address, ServcieAddressActivity.class);
        for (int i : rows) row(c, R.id.recycle_first, i).performClick();
        back(c);
    }

    /**
     * Chooses the second service of the first group and the first service of the second group; the
     * upload test expects these as 12,21.
     */
    private void services() {
        Activity c = chooser(R.id.tv_service, ServcieChooseActivity.class);
        row(row(c, R.id.recycle_first, 0), R.id.recycler_second_view, 1).performClick();
        row(row(c, R.id.recycle_first, 1), R.id.recycler_second_view, 0).performClick();
        back(c);
    }

    /**
     * Writes a three-byte file named after list and slot, then taps that slot's picture. It checks
     * that the app asked for ACTION_GET_CONTENT and answers with the file's URI. The slot counts
     * as filled once its delete icon shows.
     */
    private void pick(int list, int slot) throws Exception {
        File f = new File(s2.getCacheDir(), list + "-" + slot + ".jpg");
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        row(s2, list, slot).findViewById(R.id.imageview_pic).performClick();
        Intent pick = shadowOf(s2).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(s2).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        waitFor("compressed", () -> row(s2, list, slot).findViewById(R.id.image_delete).isShown());
    }

    private void delete(int list, int slot) {
        row(s2, list, slot).findViewById(R.id.image_delete).performClick();
    }

    /**
     * Renders a list as one character per row: x for a filled slot with its delete icon shown, _
     * for an empty one. For example, xx_ means two images and one free slot.
     */
    private String slots(int list) {
        RecyclerView r = (RecyclerView) row(s2, list, 0).getParent();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < r.getChildCount(); i++) {
            s.append(r.getChildAt(i).findViewById(R.id.image_delete).isShown() ? 'x' : '_');
        }
        return s.toString();
    }

    /**
     * Toasts are reset first so the assert sees only the toast from this tap.
     */
    private void refused(String toast) {
        ShadowToast.reset();
        tap(s2, R.id.btn_order);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenAndPickedPartsAreUploaded() throws Exception {
        stepTwo();
        type(s2, R.id.tv_code, "C9");
        type(s2, R.id.edit_business_scope, "保洁");
        // Rows 0 and 2 come back as the first and third streets, and they are uploaded
        // comma-joined in that order.
        streets(0, 2);
        services();
        assertEquals("城东街道", rowText(R.id.recycler_address_view, 0));
        assertEquals("城南街道", rowText(R.id.recycler_address_view, 1));
        assertEquals("电路检修", rowText(R.id.recycler_view, 0));
        assertEquals("日常保洁", rowText(R.id.recycler_view, 1));
        pick(LICENCE, 0);
        pick(CERTS, 0);
        pick(CERTS, 1);
        pick(PREMISES, 0);
        // Clears the screens that the choosers and picks started, so that assertStarted sees the
        // one the submit opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(s2, R.id.btn_order);
        assertStarted(WaitEnterActivity.class);
        // Submitting also finishes step one, reached through its static instance.
        assertTrue(StoreEnterStepOneActivity.instance.isFinishing());
        JsonObject app = backend.application(REJECTED);
        // Submitting moves auditState from 0 to 1. Each picN string holds one comma-separated
        // entry per image picked.
        assertEquals(1, app.get("auditState").getAsInt());
        assertEquals("城东街道,城南街道", app.get("serviceArea").getAsString());
        assertEquals("12,21", app.get("services").getAsString());
        assertEquals(1, app.get("pic1").getAsString().split(",").length);
        assertEquals(2, app.get("pic2").getAsString().split(",").length);
        assertEquals(1, app.get("pic3").getAsString().split(",").length);
    }

    @Test
    public void missingPartsAreRefused() throws Exception {
        // Each refusal names the first missing part in form order, and filling that part moves the
        // refusal on to the next one.
        stepTwo();
        refused("请输入信用代码");
        type(s2, R.id.tv_code, "C9");
        refused("请输入营业范围");
        type(s2, R.id.edit_business_scope, "保洁");
        refused("请选择服务范围");
        // Returning with no street chosen keeps the chosen-streets row hidden, and the form is
        // still refused.
        streets();
        assertEquals(View.GONE, s2.findViewById(R.id.li_service_address).getVisibility());
        refused("请选择服务范围");
        streets(1);
        refused("请选择服务内容");
        services();
        refused("请上传营业执照");
        pick(LICENCE, 0);
        refused("请上传资格证书");
        pick(CERTS, 0);
        refused("请上传经营场所");
        // No refused submit may reach the backend, so the application keeps auditState 0.
        assertEquals(0, backend.application(REJECTED).get("auditState").getAsInt());
    }

    @Test
    public void imageSlotsGrowToThreeAndRefillOnDelete() throws Exception {
        stepTwo();
        // With storage denied, a slot tap opens the permission prompt, and cancelling it must not
        // open the picker.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cancelStoragePrompt(s2, row(s2, LICENCE, 0).findViewById(R.id.imageview_pic));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // After each pick a list gains an empty slot, up to three images, while the licence list
        // holds only one. Deleting any filled slot brings an empty slot back: xxx becomes xx_, and
        // two more deletes leave _.
        pick(LICENCE, 0);
        assertEquals("x", slots(LICENCE));
        pick(CERTS, 0);
        assertEquals("x_", slots(CERTS));
        pick(CERTS, 1);
        pick(CERTS, 2);
        assertEquals("xxx", slots(CERTS));
        delete(CERTS, 1);
        assertEquals("xx_", slots(CERTS));
        delete(CERTS, 0);
        delete(CERTS, 0);
        assertEquals("_", slots(CERTS));
        pick(PREMISES, 0);
        pick(PREMISES, 1);
        pick(PREMISES, 2);
        delete(PREMISES, 2);
        assertEquals("xx_", slots(PREMISES));
        delete(LICENCE, 0);
        assertEquals("_", slots(LICENCE));
    }
}
