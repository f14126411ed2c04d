/*
 * Drives the first step of the store-entry form against the seeded backend. A rejected account's
 * application prefills the form, and choices from the org-type list, the street list and the date
 * picker replace those values. Submitting saves the application and opens step two. Helpers open
 * the screen the way the app does, through its start method and the intent it launched, then wait
 * for the org-type loading dialog to close. The other tests cover a failed org-type load and the
 * toast each refused field shows.
 */
package com.renvirix.jiangyinbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.renvirix.jiangyinbusiness.bean.EnterBean;
import com.renvirix.jiangyinbusiness.common.network.RetrofitManager;
import com.renvirix.jiangyinbusiness.ui.user.StoreEnterStepOneActivity;
import com.renvirix.jiangyinbusiness.ui.user.StoreEnterStepSecondActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EnterStepOneTest extends AppTest {

    /**
     * Going through the activity's own start method means the intent carries whatever extras that
     * method sets, and nextStarted hands that intent to Robolectric. The wait expects a dialog to
     * be showing while the org types load, and it returns once that dialog is hidden.
     */
    static StoreEnterStepOneActivity stepOne(EnterBean bean) {
        StoreEnterStepOneActivity.start(RuntimeEnvironment.getApplication(), bean);
        StoreEnterStepOneActivity a = open(StoreEnterStepOneActivity.class, nextStarted());
        waitFor("org types", () -> !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    /**
     * Fetches the account's current application with the same Api the app uses, so the form opens
     * filled as that applicant would see it. EnterStepTwoTest builds on this.
     */
    static StoreEnterStepOneActivity rejected() {
        signIn(REJECTED);
        return stepOne(RetrofitManager.getApi().getEnterNews().blockingFirst());
    }

    /**
     * Clicks a row of the most recent list dialog, passing the index as both position and id with
     * no row view, so the dialog's item handler works from the numbers alone.
     */
    private static void choose(int item) {
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
    }

    @Test
    public void prefilledFormChosenAndSubmitted() {
        // These expected values are the rejected account's application as seeded in backend.json.
        StoreEnterStepOneActivity a = rejected();
        assertEquals("街道服务站", text(a, R.id.tv_username));
        assertEquals("店3", text(a, R.id.tv_unit_name));
        assertEquals("2026-12-05", text(a, R.id.tv_apply_date));
        assertEquals("13800000005", text(a, R.id.edit_contact_information));

        // Row 1 of the org-type list and row 3 of the street list give the values asserted below;
        // the indexes follow the order the backend returns.
        tap(a, R.id.tv_username);
        choose(1);
        tap(a, R.id.tv_street);
        choose(3);
        tap(a, R.id.tv_apply_date);
        // Moves the picker to January 31 of the year after the one it shows (month 0 is January),
        // so the expected text is built from that year: a picker on 2026 gives 2027-01-31.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        int year = picker.getDatePicker().getYear() + 1;
        picker.updateDate(year, 0, 31);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper so work posted by the OK button reaches the fields before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("家政服务公司", text(a, R.id.tv_username));
        assertEquals("城北街道", text(a, R.id.tv_street));
        assertEquals(year + "-01-31", text(a, R.id.tv_apply_date));

        // Submitting must write every choice to the backend and hand the saved application's id to
        // step two as applyId, with auditState still 0; the org-type row chosen above is stored as
        // COMPANY.
        tap(a, R.id.btn_step1);
        Intent next = nextStarted();
        assertEquals(StoreEnterStepSecondActivity.class.getName(), next.getComponent().getClassName());
        JsonObject app = backend.application(REJECTED);
        assertEquals(app.get("id").getAsLong(), next.getLongExtra("applyId", 0));
        assertEquals(0, app.get("auditState").getAsInt());
        assertEquals("COMPANY", app.get("orgType").getAsString());
        assertEquals("城北街道", app.get("streetAddress").getAsString());
        assertEquals(year + "-01-31", app.get("applyDate").getAsString());
    }

    @Test
    public void orgTypeTapAfterTheListFailedShowsNothing() throws Exception {
        // signIn itself calls the backend, so it has to run before the backend is stopped.
        signIn(REJECTED);
        whileBackendDown(() -> {
            // An empty bean with the backend down makes the org-type request fail, which must show
            // the network-error toast.
            StoreEnterStepOneActivity.start(RuntimeEnvironment.getApplication(), new EnterBean());
            StoreEnterStepOneActivity a = open(StoreEnterStepOneActivity.class, nextStarted());
            waitForToast("网络异常，请稍后重试");
            // With no org types loaded, the field must not open a list dialog.
            tap(a, R.id.tv_username);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        });
    }

    @Test
    public void everyFieldRefusedWithItsToast() {
        // An empty bean leaves org type unset, so its toast comes first; the prefilled rejected
        // form, which passes every check, is then used for all the other cases.
        signIn(REJECTED);
        tap(stepOne(new EnterBean()), R.id.btn_step1);
        assertEquals("请选择组织类型", ShadowToast.getTextOfLatestToast());
        StoreEnterStepOneActivity a = rejected();
        // Each row is field id, text to enter and expected toast. A blank of one space, a
        // non-number, an 11-digit staff count larger than any int and a phone text containing a
        // comma are all refused.
        Object[][] refusals = {
                {R.id.tv_unit_name, " ", "请确认单位名称"},
                {R.id.tv_legal_person_name, "", "请输入法人姓名"},
                {R.id.tv_floor_space, "", "请输入企业占地面积"},
                {R.id.tv_office_bearer, "", "请确认企业在职人数"},
                {R.id.tv_office_bearer, "3a", "请确认企业在职人数"},
                {R.id.tv_office_bearer, "99999999999", "请确认企业在职人数"},
                {R.id.tv_apply_date, "", "请选择日期"},
                {R.id.tv_street, "", "请选择街道"},
                {R.id.edit_detail_address, "", "请输入详细地址"},
                {R.id.edit_contact_person, "", "请输入负责人姓名"},
                {R.id.edit_contact_information, "", "请输入手机号码"},
                {R.id.edit_telephone, "", "请输入座机号码"},
                {R.id.edit_contact_information, "14,12345678", "请输入手机号码"}};
        // Each case saves the field's text, enters the bad value, clears earlier toasts so a
        // missing toast reads as null, and submits. It then restores the text so the next case
        // starts from a form that passes; the assert message shows the input in brackets.
        for (Object[] r : refusals) {
            int id = (int) r[0];
            String kept = text(a, id);
            type(a, id, (String) r[1]);
            ShadowToast.reset();
            tap(a, R.id.btn_step1);
            assertEquals("[" + r[1] + "]", r[2], ShadowToast.getTextOfLatestToast());
            type(a, id, kept);
        }
    }
}
