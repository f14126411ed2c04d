/*
 * Shows one order's details fetched by its id. Depending on the logged-in role and the order
 * state, it lets the user accept or reject a pending order, or dispatch an accepted order to a
 * listed member. onCreate reads the id, binds the views, then initData sets up the member list and
 * requests the detail. The detail callback stores orderstate and picks which panels to show and
 * whether to load members. The list's bind listener reads orderstate when each row is bound, and a
 * successful accept or dispatch closes the screen.
 */
package com.renvirix.jiangyinbusiness.ui.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvirix.jiangyinbusiness.R;
import com.renvirix.jiangyinbusiness.base.BaseActivity;
import com.renvirix.jiangyinbusiness.bean.OrderDetailBean;
import com.renvirix.jiangyinbusiness.bean.ReceiptMasterBean;
import com.renvirix.jiangyinbusiness.common.config.Config;
import com.renvirix.jiangyinbusiness.common.network.RetrofitManager;
import com.renvirix.jiangyinbusiness.ui.store.holder.ReceiptMasterHolder;
import com.renvirix.jiangyinbusiness.widget.CommonDialog;
import com.twiceyuan.commonadapter.library.adapter.CommonAdapter;

import java.util.List;

public class StoreOrderDetailActivity extends BaseActivity {
    private static final String ORDER_ID = "order_id";
    /**
     * Holds the most recently created instance; it is assigned in onCreate and never cleared here.
     */
    public static StoreOrderDetailActivity instance;

    /**
     * Passes the order id as an extra; the NEW_TASK flag lets a context that is not an activity
     * start this screen.
     */
    public static void start(Context context, String orderId) {
        Intent intent = new Intent(context, StoreOrderDetailActivity.class);
        intent.putExtra(ORDER_ID, orderId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    private TextView tvTitleName ;
    private TextView tvOrderSn;
    private ImageView imageView;
    private TextView tvServiceType;
    private TextView tvUsername;
    private TextView tvPhone;
    private TextView tvAddress;
    private TextView tvRemark;
    private TextView tvOrderTime;
    private TextView tvTime;
    private TextView tvYuyueTime;
    private RecyclerView recyclerView;
    private LinearLayout limember;
    private CommonAdapter<ReceiptMasterBean,?> adapter;
    private TextView tvUnreceipt;
    private TextView tvReceipt;
    private LinearLayout lireceipt;
    /**
     * Stays empty until the detail arrives; the values "1", "2", "3", "4" and "-1" select the
     * branches in refreshDetail and the dispatch button's visibility.
     */
    private String orderstate="";
    String orderid="";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance=this;
        setContentView(R.layout.activity_store_order_detail);
        // Without the extra this is null, and that null is what the detail and action requests
        // receive.
        orderid=getIntent().getStringExtra(ORDER_ID);
        initView();
        initData();
    }
    /**
     * Must run after initView because it uses recyclerView.
     */
    private void initData() {
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter=new CommonAdapter<>(this, ReceiptMasterHolder.class);
        adapter.setOnBindListener((position, model, viewHolder) -> {
            if(viewHolder instanceof ReceiptMasterHolder){
                ReceiptMasterHolder holder = (ReceiptMasterHolder)viewHolder;
                // Only state "2" shows the dispatch button. The members list is requested only
                // after refreshDetail has assigned orderstate, so rows see the current state. For
                // example, role 1 with state "3" shows the list but hides every button.
                if("2".equals(orderstate)){
                    holder.btn_paidan.setVisibility(View.VISIBLE);
                }else{
                    holder.btn_paidan.setVisibility(View.GONE);
                }
                holder.btn_paidan.setOnClickListener(v -> {
                    CommonDialog.ConfirmDialog dialog=new CommonDialog.ConfirmDialog(this,"确认派单");
                    dialog.setOnDialogClickListener(new CommonDialog.ConfirmDialog.OnDialogClickListener() {
                        @Override
                        public void isOk() {
                            // Dispatches this order to the row's recId. On success, a success
                            // dialog that cannot be cancelled is shown, and its confirm button
                            // closes the activity.
                            request(RetrofitManager.getApi().distribute(orderid,model.recId), result -> {
                                CommonDialog.SuccesDialog successDialog = new CommonDialog.SuccesDialog(StoreOrderDetailActivity.this);
                                successDialog.setOnDialogClickListener(new CommonDialog.SuccesDialog.OnDialogClickListener() {
                                    @Override
                                    public void onSure() {
                                        finish();
                                    }
                                });
                                successDialog.setCancelable(false);
                                successDialog.show();
                            });
                        }
                    });
                    dialog.show();
                });
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        // The detail response drives everything else through refreshDetail, including the optional
        // members request.
        request(RetrofitManager.getApi().orderdetail(orderid),bean -> refreshDetail(bean));

    }
    private void refreshDetail(OrderDetailBean bean) {
        // Assigned before the members request is made, so rows bound from that list use this
        // state.
        orderstate=bean.orderState;
        int role = Config.get().loginInfo().get().role;
        // Role 1 with state "2" or "3" shows the member panel and loads members. Only state "2"
        // also renames the title to the dispatch wording.
        if(role==1&&("2".equals(orderstate)||"3".equals(orderstate))){//管理员可以受时显示人员列表
            limember.setVisibility(View.VISIBLE);
            if("2".equals(orderstate)){
                tvTitleName.setText("分配订单");
            }
            request(RetrofitManager.getApi().members(),list -> refreshList(list));
        }
        else if(role==1&&"1".equals(orderstate)){//管理员可以处理待受理的单子
            lireceipt.setVisibility(View.VISIBLE);
            tvReceipt.setOnClickListener(v -> {
                CommonDialog.CustomDialog dialog=new CommonDialog.CustomDialog(this);
                dialog.setOnDialogClickListener(new CommonDialog.CustomDialog.OnDialogClickListener() {
                    @Override
                    public void onInputLegitimacy(String inputText) {
                        dialog.dismiss();
                        request(RetrofitManager.getApi().receipt(orderid,inputText), result -> {
                            finish();
                        });
                    }

                    @Override
                    public void onInputIllegal() {
                        // The dialog reports invalid input when no service time was chosen, so the
                        // user is asked to pick one.
                        Toast.makeText(StoreOrderDetailActivity.this, "请选择服务时间", Toast.LENGTH_SHORT).show();
                    }
                });
                dialog.show();
            });
            tvUnreceipt.setOnClickListener(v -> {
                // Reject opens the cancel screen with the same id, and this activity stays open
                // underneath it.
                OrderCancelActivity.start(this,orderid);
            });
        }
        tvOrderSn.setText(bean.orderSn);
        tvServiceType.setText(bean.serviceName);
        tvUsername.setText(bean.serviceContactName);
        tvPhone.setText(bean.serviceContactPhone);
        // The two address parts are joined with no separator between them.
        tvAddress.setText(bean.regionAddress+bean.detailAddress);
        tvRemark.setText(bean.remark);
        tvOrderTime.setText("下单时间："+bean.orderTime);
        tvTime.setText("接单时间："+bean.receiptTime);
        // The actual door time is shown when present; otherwise the scheduled door time is shown.
        // Both branches make the view visible.
        if(TextUtils.isEmpty(bean.actualToDoorTime)){
            tvYuyueTime.setText("预约服务时间："+bean.toDoorTime);
            tvYuyueTime.setVisibility(View.VISIBLE);
        }else{
            tvYuyueTime.setText("预约服务时间："+bean.actualToDoorTime);
            tvYuyueTime.setVisibility(View.VISIBLE);
        }
        // The receipt time is hidden for pending and cancelled orders. A state outside these five
        // leaves the image and time views as the layout defines them.
        if("1".equals(bean.orderState)){
            tvTime.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setBackgroundResource(R.drawable.orderstatus_waitreceipt);
        }else if("2".equals(bean.orderState)){
            tvTime.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setBackgroundResource(R.drawable.orderstatus_isreceipt);
        }else if("3".equals(bean.orderState)){
            tvTime.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setBackgroundResource(R.drawable.orderstatus_waitservice);
        }else if("4".equals(bean.orderState)){
            tvTime.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setBackgroundResource(R.drawable.orderstatus_isfinished);
        }else if("-1".equals(bean.orderState)){
            tvTime.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setBackgroundResource(R.drawable.orderstatus_cancel);
        }
    }
    /**
     * Replaces the whole list rather than appending, so a repeated load does not duplicate
     * members.
     */
    private void refreshList(List<ReceiptMasterBean> list) {
        adapter.clear();
        adapter.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Must run after setContentView, otherwise each lookup finds no view.
     */
    private void initView() {
        tvTitleName = findViewById(R.id.tvTitleBarTitle);
        tvOrderSn = findViewById(R.id.tv_order_sn);
        imageView = findViewById(R.id.image_status);
        tvServiceType = findViewById(R.id.tv_service_type);
        tvUsername = findViewById(R.id.tv_username);
        tvPhone = findViewById(R.id.tv_phone);
        tvAddress = findViewById(R.id.tv_address);
        tvRemark = findViewById(R.id.tv_remark);
        tvOrderTime = findViewById(R.id.tv_order_time);
        tvTime = findViewById(R.id.tv_time);
        tvYuyueTime = findViewById(R.id.tv_yuyue_time);
        recyclerView = findViewById(R.id.recycler_view);
        limember = findViewById(R.id.li_member);
        lireceipt = findViewById(R.id.li_waitreceipt);
        tvUnreceipt = findViewById(R.id.tv_unreceipt);
        tvReceipt = findViewById(R.id.tv_receipt);
    }
}
