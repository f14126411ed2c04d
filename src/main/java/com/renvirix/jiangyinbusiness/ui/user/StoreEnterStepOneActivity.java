/*
 * First step of a store entry application. It receives an EnterBean as JSON, prefills the form
 * from its applyInfo, and loads organization types from the server. The user picks an org type, a
 * date and a street through dialogs; on submit every field is checked in a fixed order. The first
 * failure shows a toast and stops; if all pass, the values are sent and the second step opens with
 * the returned applyId. enterStepOneBean gathers the values: orgType comes from the prefill or the
 * dialog, the rest are read at submit time.
 */
package com.renvirix.jiangyinbusiness.ui.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.google.gson.Gson;
import com.renvirix.jiangyinbusiness.R;
import com.renvirix.jiangyinbusiness.base.BaseActivity;
import com.renvirix.jiangyinbusiness.bean.CommonBean;
import com.renvirix.jiangyinbusiness.bean.EnterBean;
import com.renvirix.jiangyinbusiness.common.network.RetrofitManager;
import com.renvirix.jiangyinbusiness.widget.CommonUtil;

import io.reactivex.Observable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StoreEnterStepOneActivity extends BaseActivity {

    private TextView tvSee;
    private TextView tvOrgName;
    private EditText tvUnitName;//单位名称
    private EditText tvLegalPersonName;//法人姓名
    private EditText tvFloorSpace;//占地面积
    private EditText tvOfficeBearer;//在职人数
    private EditText editTelephone;// 座机号码
    private TextView tvApplyDate;//申请日期
    /**
     * Set in onCreate to the most recently created instance; it is public and static so code
     * outside this class can reach it.
     */
    public static StoreEnterStepOneActivity instance;
    private TextView tvStreet;
    private EditText editDetailAddress;
    private EditText editContactPerson;
    private EditText editContactInformation;//联系方式
    private TextView btnStep1;

    /**
     * Null until the orgtype request succeeds.
     */
    private List<CommonBean.OrgTypesBean> orgTypesBean;
    /**
     * -1 means no item is checked when the dialog opens; after a pick, reopening highlights the
     * previous choice.
     */
    private int checkedItemPosition = -1;
    /**
     * Same role as checkedItemPosition, for the street dialog.
     */
    private int checkedItemPositionStreet = -1;
    /**
     * Written by the date picker; submission reads the label text instead, which the picker also
     * sets.
     */
    private String applyDate;

    private static final String ENTERBEAN = "EnterBean";
    private EnterBean enterBean;

    private EnterBean.EnterStepOneBean enterStepOneBean = new EnterBean.EnterStepOneBean();

    /**
     * The bean travels as a Gson JSON string extra, and initData parses it back.
     */
    public static void start(Context context,EnterBean bean) {
        Intent intent = new Intent(context, StoreEnterStepOneActivity.class);
        intent.putExtra(ENTERBEAN, new Gson().toJson(bean));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_enter_step1);
        initView();
        initData();
    }

    private void initData() {
        String bean = getIntent().getStringExtra(ENTERBEAN);
        // Expects the extra written by start(), since enterBean is dereferenced on the next line.
        enterBean = new Gson().fromJson(bean, EnterBean.class);

        if (enterBean.applyInfo != null) {
            tvOrgName.setText(enterBean.applyInfo.orgName);//组织类型
            // orgType is copied here because submission reads it from enterStepOneBean, not from
            // the label.
            enterStepOneBean.orgType = enterBean.applyInfo.orgType;
            tvUnitName.setText(enterBean.applyInfo.storeName);//单位名称
            tvLegalPersonName.setText(enterBean.applyInfo.legalName);//法人姓名
            tvFloorSpace.setText(enterBean.applyInfo.floorSpace);//占地面积
            // Concatenating with "" hands setText a string.
            tvOfficeBearer.setText(enterBean.applyInfo.employeesNum + "");//在职人数
            if (!TextUtils.isEmpty(enterBean.applyInfo.applyTime)) {
                // applyTime is parsed as a long and formatted by CommonUtil as yyyy-MM-dd; a
                // non-numeric value would throw NumberFormatException.
                String applyTime = CommonUtil.getDateToString(Long.valueOf(enterBean.applyInfo.applyTime), "yyyy-MM-dd");
                tvApplyDate.setText(applyTime);//时间
            }
            tvStreet.setText(enterBean.applyInfo.streetAddress);//街道
            editDetailAddress.setText(enterBean.applyInfo.detailAddress);//详细地址
            editContactPerson.setText(enterBean.applyInfo.chargeName);//联系人
            editContactInformation.setText(enterBean.applyInfo.mobile);// 联系电话
            editTelephone.setText(enterBean.applyInfo.tel);//座机
        }

        // Asynchronous; until it succeeds, chooseOrgName does nothing.
        request(RetrofitManager.getApi().orgtype(), s -> getResult(s));
    }

    private void getResult(List<CommonBean.OrgTypesBean> orgTypesBeen) {
        orgTypesBean = orgTypesBeen;
    }

    private void initView() {
        tvSee = findViewById(R.id.tv_see);
        tvOrgName = findViewById(R.id.tv_username);
        tvUnitName = findViewById(R.id.tv_unit_name);
        tvLegalPersonName = findViewById(R.id.tv_legal_person_name);
        tvFloorSpace = findViewById(R.id.tv_floor_space);
        tvOfficeBearer = findViewById(R.id.tv_office_bearer);
        tvApplyDate = findViewById(R.id.tv_apply_date);
        tvStreet = findViewById(R.id.tv_street);
        editDetailAddress = findViewById(R.id.edit_detail_address);
        editContactPerson = findViewById(R.id.edit_contact_person);
        editContactInformation = findViewById(R.id.edit_contact_information);
        editTelephone = findViewById(R.id.edit_telephone);
        btnStep1 = findViewById(R.id.btn_step1);

        tvSee.setOnClickListener(v ->
                ProtocolActivity.start(StoreEnterStepOneActivity.this, "注意事项")
        );
        tvOrgName.setOnClickListener(v -> chooseOrgName());
        tvApplyDate.setOnClickListener(v -> chooseTime());
        tvStreet.setOnClickListener(v -> chooseStreet());
        btnStep1.setOnClickListener(v -> toEnterStepOne());
    }

    /**
     * Requires orgTypesBean from the orgtype request; it is null until that succeeds, and until
     * then a tap shows nothing. The names array keeps the list order, so which indexes the same
     * bean in orgTypesBean.
     */
    private void chooseOrgName() {
        if (orgTypesBean == null) {
            return;
        }
        // fromIterable emits synchronously, so blockingGet returns at once, e.g. beans with texts
        // "A" and "B" give ["A", "B"].
        String[] orgsName = Observable.fromIterable(orgTypesBean)
                .map(CommonBean.OrgTypesBean::getText).toList().blockingGet()
                .toArray(new String[orgTypesBean.size()]);

        new AlertDialog.Builder(this).setTitle("请选择")
                .setSingleChoiceItems(orgsName, checkedItemPosition, (dialog, which) -> {
                    checkedItemPosition = which;
                    enterStepOneBean.orgType = orgTypesBean.get(checkedItemPosition).symbol;
                    tvOrgName.setText(orgsName[checkedItemPosition]);
                    dialog.dismiss();
                }).show();
    }


    private void chooseTime() {
        TimePickerBuilder pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Same yyyy-MM-dd format as the prefilled date, so the label text is consistent
                // either way.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                applyDate = format.format(date);
                tvApplyDate.setText(applyDate);
            }
        }).setRangDate(Calendar.getInstance(), null).setType(new boolean[]{true, true, true, false, false, false});
        pvTime.build().show();
    }

    private void chooseStreet() {
        // The dialog lists R.array.streets and the label reads the same array by index, so the two
        // stay aligned.
        String[] streets = getResources().getStringArray(R.array.streets);
        new AlertDialog.Builder(this).setTitle("请选择")
                .setSingleChoiceItems(R.array.streets
                        , checkedItemPositionStreet, (dialog, which) -> {
                    checkedItemPositionStreet = which;
                    tvStreet.setText(streets[checkedItemPositionStreet]);
                    dialog.dismiss();
                }).show();
    }

    private void toEnterStepOne() {
        // "".equals(null) is false, so the null test still catches a missing orgType.
        if ("".equals(enterStepOneBean.orgType) || enterStepOneBean.orgType == null) {
            Toast.makeText(this, "请选择组织类型", Toast.LENGTH_SHORT).show();
            return;
        }

        enterStepOneBean.storeName = tvUnitName.getText().toString().trim();//单位名称
        if ("".equals(enterStepOneBean.storeName)) {
            Toast.makeText(this, "请确认单位名称", Toast.LENGTH_SHORT).show();
            return;
        }

        enterStepOneBean.legalName = tvLegalPersonName.getText().toString().trim();//法人姓名
        if ("".equals(enterStepOneBean.legalName)) {
            Toast.makeText(this, "请输入法人姓名", Toast.LENGTH_SHORT).show();
            return;
        }

        enterStepOneBean.floorSpace = tvFloorSpace.getText().toString().trim();
        if ("".equals(enterStepOneBean.floorSpace)) {
            Toast.makeText(this, "请输入企业占地面积", Toast.LENGTH_SHORT).show();
            return;
        }

        // Integer.valueOf below runs only after the numeric, the empty and the length checks
        // pass; nine digits always fit an int.
        if (!CommonUtil.isNumeric(tvOfficeBearer.getText().toString().trim()) ||
                TextUtils.isEmpty(tvOfficeBearer.getText().toString().trim()) ||
                tvOfficeBearer.getText().toString().trim().length() > 9) {
            Toast.makeText(this, "请确认企业在职人数", Toast.LENGTH_SHORT).show();
            return;
        }
        enterStepOneBean.employeesNum = Integer.valueOf(tvOfficeBearer.getText().toString().trim());

        // Read from the label, so a prefilled date counts as well as a picked one.
        enterStepOneBean.applyDate = tvApplyDate.getText().toString().trim();
        if ("".equals(enterStepOneBean.applyDate)) {
            Toast.makeText(this, "请选择日期", Toast.LENGTH_SHORT).show();
            return;
        }
        // Also read from the label, accepting either the prefilled street or one picked from the
        // dialog.
        enterStepOneBean.streetAddress = tvStreet.getText().toString().trim();
        if ("".equals(enterStepOneBean.streetAddress)) {
            Toast.makeText(this, "请选择街道", Toast.LENGTH_SHORT).show();
            return;
        }

        enterStepOneBean.detailAddress = editDetailAddress.getText().toString().trim();
        if ("".equals(enterStepOneBean.detailAddress)) {
            Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
            return;
        }

        enterStepOneBean.chargeName = editContactPerson.getText().toString().trim();
        if ("".equals(enterStepOneBean.chargeName)) {
            Toast.makeText(this, "请输入负责人姓名", Toast.LENGTH_SHORT).show();
            return;
        }


        enterStepOneBean.mobile = editContactInformation.getText().toString().trim();
        // The contact phone must pass CommonUtil.isMobileNO, not just be non-empty.
        if (!CommonUtil.isMobileNO(enterStepOneBean.mobile)) {
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        }

        enterStepOneBean.tel = editTelephone.getText().toString().trim();
        if ("".equals(enterStepOneBean.tel)) {
            Toast.makeText(this, "请输入座机号码", Toast.LENGTH_SHORT).show();
            return;
        }


        // Sends the eleven checked fields in this order; this screen stays open after the request.
        request(RetrofitManager.getApi()
                        .openapplystep1(
                                enterStepOneBean.orgType
                                ,enterStepOneBean.storeName
                                ,enterStepOneBean.legalName
                                ,enterStepOneBean.applyDate
                                ,enterStepOneBean.streetAddress
                                ,enterStepOneBean.detailAddress
                                ,enterStepOneBean.floorSpace
                                ,enterStepOneBean.employeesNum
                                ,enterStepOneBean.chargeName
                                ,enterStepOneBean.mobile
                                ,enterStepOneBean.tel
                        ),
                applyId -> {
            // Runs only on success, passing the server's applyId on to the second step.
            StoreEnterStepSecondActivity.start(StoreEnterStepOneActivity.this, applyId);
        });
    }
}
