/*
 * Service selection screen that lists the ServiceTypeBean list passed in under "beanList", drawing
 * each type with AllServiceHolder. When the order button is tapped, it collects every second-level
 * service whose status is true, across all types. It then returns both the full list, with its
 * flags, and the selected subset with RESULT_OK. back() reads the status flags on the nested beans
 * of mbeanList.
 */
package com.renvirix.jiangyinbusiness.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renvirix.jiangyinbusiness.R;
import com.renvirix.jiangyinbusiness.base.BaseActivity;
import com.renvirix.jiangyinbusiness.bean.ServiceTypeBean;
import com.renvirix.jiangyinbusiness.ui.user.holder.AllServiceHolder;
import com.twiceyuan.commonadapter.library.adapter.CommonAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServcieChooseActivity extends BaseActivity {

    private RecyclerView recycleFirst;
    /**
     * The key is used both for the incoming list and for the full list in the result.
     */
    private static final String BEANLIST = "beanList";
    /**
     * Result key for the selected services only.
     */
    private static final String ISSELECT = "selectList";
    List<ServiceTypeBean> mbeanList ;
    CommonAdapter<ServiceTypeBean,AllServiceHolder> mAdapter;
    List<ServiceTypeBean.ServiceSecondBean> mSelectList ;
    private TextView btnOrder;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_choose);
        initView();

    }

    private void initView() {
        recycleFirst = findViewById(R.id.recycle_first);
        btnOrder = findViewById(R.id.btn_order);
        btnOrder.setOnClickListener(v -> back());
        LinearLayoutManager linearLayoutManager =new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleFirst.setLayoutManager(linearLayoutManager);
        recycleFirst.setNestedScrollingEnabled(false);
        mAdapter = new CommonAdapter(getApplication(), AllServiceHolder.class);
        recycleFirst.setNestedScrollingEnabled(false);
        recycleFirst.setAdapter(mAdapter);//设置适配器
        // The caller must always supply this extra, since back() calls size() on it and on each
        // servicesList.
        mbeanList = (List<ServiceTypeBean>) getIntent().getSerializableExtra(BEANLIST);
        mAdapter.clear();
        mAdapter.addAll(mbeanList);// 添加数据
        mAdapter.notifyDataSetChanged();

    }

    private void back() {
        mSelectList = new ArrayList<>();
        // Walks types then services in order, e.g. T1 [s1 true, s2 false] and T2 [s3 true] give
        // [s1, s3].
        for (int i = 0; mbeanList.size() > i; i ++) {
            for ( int j = 0; mbeanList.get(i).servicesList.size() > j; j++) {
                if (mbeanList.get(i).servicesList.get(j).status) {
                    // mSelectList holds the same objects as mbeanList.
                    mSelectList.add(mbeanList.get(i).servicesList.get(j));
                }
            }
        }
        Intent intent = new Intent();
        // The full list is returned with every status flag alongside the selected subset.
        intent.putExtra(BEANLIST,(Serializable) mbeanList);
        intent.putExtra(ISSELECT,(Serializable) mSelectList);
        setResult(RESULT_OK,intent);
       finish();
    }
}
