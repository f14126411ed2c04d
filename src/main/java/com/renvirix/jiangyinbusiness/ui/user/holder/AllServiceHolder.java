/*
 * Binds one first-level service category: it shows the category name and fills a nested
 * three-column grid with the category's second-level services, each drawn by SecondHolder. Data
 * flows from ServiceTypeBean.servicesList into a fresh adapter on every bind.
 */
package com.renvirix.jiangyinbusiness.ui.user.holder;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renvirix.jiangyinbusiness.R;
import com.renvirix.jiangyinbusiness.bean.ServiceTypeBean;
import com.twiceyuan.commonadapter.library.LayoutId;
import com.twiceyuan.commonadapter.library.ViewId;
import com.twiceyuan.commonadapter.library.adapter.CommonAdapter;
import com.twiceyuan.commonadapter.library.holder.CommonHolder;

import java.util.List;

/**
 * Title: AllServiceHolder
 * Description: [服务一级分类，内含二级服务网格]
 */
@LayoutId(R.layout.item_first_view)
public class AllServiceHolder extends CommonHolder<ServiceTypeBean> {

    @ViewId(R.id.tv_first)
    TextView tvFirst;

    @ViewId(R.id.recycler_second_view)
    RecyclerView recyclerView;

    CommonAdapter<ServiceTypeBean.ServiceSecondBean, ?> mAdapter ;

    @Override
    public void bindData(ServiceTypeBean data) {
        tvFirst.setText(data.categoryName);

        // GridLayoutManager extends LinearLayoutManager, so the supertype can hold it. A span
        // count of 3 places three services per row, so seven services take three rows.
        LinearLayoutManager linearLayoutManager = new GridLayoutManager(getItemView().getContext(), 3);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // With nested scrolling off, the inner grid does not scroll by itself and leaves scrolling
        // to the outer list.
        recyclerView.setNestedScrollingEnabled(false);
        // A new adapter is made on each bind, so a recycled holder never shows the previous
        // category's services.
        mAdapter = new CommonAdapter<>(getItemView().getContext(), SecondHolder.class);
        recyclerView.setAdapter(mAdapter);
        List<ServiceTypeBean.ServiceSecondBean> secondBeans = data.servicesList;
        mAdapter.clear();
         mAdapter.addAll(secondBeans);
        mAdapter.notifyDataSetChanged();

    }

}
