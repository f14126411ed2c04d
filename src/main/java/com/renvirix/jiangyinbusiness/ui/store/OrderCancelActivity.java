/*
 * Lets the user cancel one order: it loads the cancel reasons from the server, lets the user pick
 * one in a single-choice dialog, and requires a written description before sending the reject
 * request. The reason list, the chosen reason id and the dialog's checked position are shared
 * between the loader and the two click handlers. On success it closes both this screen and any
 * open store order detail screen.
 */
package com.renvirix.jiangyinbusiness.ui.store;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renvirix.jiangyinbusiness.R;
import com.renvirix.jiangyinbusiness.base.BaseActivity;
import com.renvirix.jiangyinbusiness.bean.CommonBean;
import com.renvirix.jiangyinbusiness.common.network.RetrofitManager;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class OrderCancelActivity extends BaseActivity {

    private static final String EXTRA_ORDER_ID = "order_id";

    /**
     * The new-task flag lets callers start this screen from a context that is not an activity; the
     * order id travels as an extra and is read once in initView.
     */
    public static void start(Context context, String orderId) {
        Intent starter = new Intent(context, OrderCancelActivity.class);
        starter.putExtra(EXTRA_ORDER_ID, orderId);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    private TextView btnCancelorder;
    private EditText editRemark;
    private TextView tvChoose;
    private int checkedItemPosition = -1; // 单选框被选中的position
    private String cancelReasonId = null;

    /**
     * Empty until the cancel-reason request succeeds, then replaced whole by the server list, so
     * the dialog shows no choices if opened before loading finishes.
     */
    List<CommonBean.CancelReasonBean> reasonBeans = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_order);
        initView();
        initData();
    }

    private void initData() {
        request(RetrofitManager.getApi().cancelreason(), beans -> reasonBeans = beans);
    }

    private void initView() {
        tvChoose = findViewById(R.id.tv_choose);
        editRemark = findViewById(R.id.edit_remark);
        btnCancelorder = findViewById(R.id.btn_cancelorder);

        tvChoose.setOnClickListener(v -> {
            // Converts the reasons to their display texts in list order, so index "which" in the
            // dialog matches the same index in reasonBeans; blockingGet is synchronous over an
            // in-memory list.
            String[] strings = Observable.fromIterable(reasonBeans)
                    .map(CommonBean.CancelReasonBean::getCancelReason)
                    .toList()
                    .blockingGet()
                    .toArray(new String[reasonBeans.size()]);
            new AlertDialog.Builder(this).setTitle("请选择")
                    .setSingleChoiceItems(strings, checkedItemPosition, (dialog, which) -> {
                        checkedItemPosition = which;
                        cancelReasonId = reasonBeans.get(which).id;
                        tvChoose.setText(strings[which]);
                        dialog.dismiss();
                    })
                    .show();
        });

        final String orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
        btnCancelorder.setOnClickListener(v -> {
            String reason = editRemark.getText().toString().trim();
            // A reason must be chosen before the free-text description is checked, so an empty
            // form reports the missing reason first.
            if (cancelReasonId == null) {
                Toast.makeText(this, "请选择原因", Toast.LENGTH_LONG).show();
                return;
            }
            if (reason.length() == 0) {
                Toast.makeText(this, "请详细描述", Toast.LENGTH_SHORT).show();
                return;
            }
            request(RetrofitManager.getApi().reject(orderId, cancelReasonId, reason),
                    result -> {
                        Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
                        // The detail screen for the cancelled order is closed too, so the user
                        // does not return to a stale order view.
                        if (StoreOrderDetailActivity.instance != null) {
                            StoreOrderDetailActivity.instance.finish();
                        }
                        finish();
                    }
            );
        });

    }
}
