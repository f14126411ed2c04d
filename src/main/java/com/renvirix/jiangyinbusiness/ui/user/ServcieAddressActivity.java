/*
 * Street multi-select screen. It builds one entry per string in R.array.streets and marks as
 * selected those whose names appear in the list passed in under "addressList". The entries are
 * shown in a three-column grid, where tapping an item flips its status in place. The order button
 * sends back only the selected entries under the same key with RESULT_OK. initView must run before
 * initData, which fills the adapter that initView creates.
 */
package com.renvirix.jiangyinbusiness.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvirix.jiangyinbusiness.R;
import com.renvirix.jiangyinbusiness.base.BaseActivity;
import com.renvirix.jiangyinbusiness.bean.CommonBean;
import com.twiceyuan.commonadapter.library.LayoutId;
import com.twiceyuan.commonadapter.library.ViewId;
import com.twiceyuan.commonadapter.library.adapter.CommonAdapter;
import com.twiceyuan.commonadapter.library.holder.CommonHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServcieAddressActivity extends BaseActivity {

    private RecyclerView recycleFirst;
    /**
     * Holds the incoming selection until back() replaces it with the outgoing one.
     */
    List<CommonBean.ServiceAddress> mbeanList ;
    CommonAdapter<CommonBean.ServiceAddress,ServiceAddressHolder> mAdapter;
    /**
     * One bean per street in array order; back() reads the status flags from these beans.
     */
    List<CommonBean.ServiceAddress> mServiceList ;
    private TextView btnOrder;
    /**
     * The same key is used for the incoming extra and for the result.
     */
    private static final String ADDRESS = "addressList";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_choose);
        initView();
        initData();
    }

    private void initData() {
        String [] strings = getResources().getStringArray(R.array.streets);
        mServiceList = new ArrayList<>();
        //保存上一个页面的选择状态
        mbeanList = (List<CommonBean.ServiceAddress>) getIntent().getSerializableExtra(ADDRESS);
        // Matching is by exact name, e.g. streets [A, B, C] with incoming [C] gives A false, B
        // false, C true; a name listed twice just sets true again.
        for (int i = 0 ; strings.length > i; i++) {
            CommonBean.ServiceAddress bean = new CommonBean.ServiceAddress();
            bean.servicename = strings[i];
            bean.status = false;
            for (int j = 0;mbeanList.size() > j; j ++) {
                if (mbeanList.get(j).servicename.equals(strings[i]) ) {
                    bean.status = true;
                }
            }
            mServiceList.add(bean);
        }
        // Clearing first keeps a repeated call from appending a second copy of the streets.
        mAdapter.clear();
        mAdapter.addAll(mServiceList);
        mAdapter.notifyDataSetChanged();
    }

    private void initView() {
        recycleFirst = findViewById(R.id.recycle_first);
        btnOrder = findViewById(R.id.btn_order);
        btnOrder.setOnClickListener(v -> back());
        // GridLayoutManager extends LinearLayoutManager, so the declared type works; span count 3
        // gives three columns.
        LinearLayoutManager linearLayoutManager =new GridLayoutManager(getApplicationContext(),3);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleFirst.setLayoutManager(linearLayoutManager);
        // The adapter builds holders from ServiceAddressHolder, whose layout and views come from
        // its @LayoutId and @ViewId annotations.
        mAdapter = new CommonAdapter(getApplicationContext(), ServiceAddressHolder.class);
        recycleFirst.setAdapter(mAdapter);//设置适配器
    }

    /**
     * Returns only the streets with status true, in array order.
     */
    private void back() {
        // A fresh list, so streets deselected on this screen drop out of the result even if they
        // were passed in.
        mbeanList = new ArrayList<>();
        for(int i = 0; mServiceList.size() > i; i++){
            if (mServiceList.get(i).status) {
                mbeanList.add(mServiceList.get(i));
            }
        }
        Intent intent = new Intent();
        // The cast is needed because putExtra takes a Serializable; ArrayList implements it.
        intent.putExtra(ADDRESS,(Serializable) mbeanList);
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * Draws the street name and the selected or unselected icon from status; a tap flips status on
     * the bound bean and swaps the icon without notifying the adapter.
     */
    @LayoutId(R.layout.item_service_choose)
    public static class ServiceAddressHolder extends CommonHolder<CommonBean.ServiceAddress> {

        @ViewId(R.id.tv_type_name)
        TextView tvName;
        @ViewId(R.id.image)
        ImageView image_status;

        @Override
        public void bindData(CommonBean.ServiceAddress bean) {
            tvName.setText(bean.servicename);
            if (bean.status) {
                image_status.setImageResource(R.drawable.isselect);
            } else {
                image_status.setImageResource(R.drawable.unselect);
            }
            // The listener is set again on every bind, so a recycled view always toggles the bean
            // it currently shows.
            getItemView().setOnClickListener(v -> {
                if (bean.status) {
                    bean.status = false;
                    image_status.setImageResource(R.drawable.unselect);
                } else {
                    bean.status = true;
                    image_status.setImageResource(R.drawable.isselect);
                }
            });
        }
    }
}
