/*
 * Shows one paged, pull-to-refresh order list for a single status, loading pages of 10 through
 * orderlist and appending pages as the user scrolls to the bottom. The status and an order-center
 * flag arrive as arguments. The status picks the row holder type, and the flag toggles two views
 * in each row. Accepting an order from a row reloads this list, switches the host activity to tab
 * 1 and posts a RefreshEvent over EventBus, which makes any instance showing RECEIVABLE2 refresh
 * itself. Paging state lives in pageNum and totalpage, and isRefresh only keeps pull-to-refresh
 * calls from overlapping.
 */
package com.renvirix.jiangyinbusiness.ui.store;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renvirix.jiangyinbusiness.R;
import com.renvirix.jiangyinbusiness.base.BaseFragment;
import com.renvirix.jiangyinbusiness.bean.StoreListBean;
import com.renvirix.jiangyinbusiness.common.network.RetrofitManager;
import com.renvirix.jiangyinbusiness.ui.store.contract.OrderCenterContract;
import com.renvirix.jiangyinbusiness.ui.store.holder.OrderReceiptHolder;
import com.renvirix.jiangyinbusiness.ui.store.holder.TaskReceiptHolder;
import com.renvirix.jiangyinbusiness.widget.CommonDialog;
import com.twiceyuan.commonadapter.library.adapter.CommonAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StoreCenterFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String ARG_STATUS = "status";
    private static final String ORDERCENTER = "ordercenter";

    private static final String TAG = "StoreCenterFragment";

    /**
     * inOrderCenter is stored under ORDERCENTER. When true, both holder types show image_id and
     * hide tvView_id.
     */
    public static StoreCenterFragment newInstance(OrderCenterContract.Status status,
                                                  boolean inOrderCenter) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_STATUS, status);
        args.putBoolean(ORDERCENTER, inOrderCenter);
        StoreCenterFragment fragment = new StoreCenterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set by onRefresh and cleared when a load succeeds or fails, so a pull made while a load is
     * running is ignored.
     */
    private boolean isRefresh = false;
    private TextView tvNoData;
    private SwipeRefreshLayout mSwipe;
    private RecyclerView mlist;
    /**
     * The items loaded so far across pages. It stays null until the first successful response.
     */
    private List<StoreListBean.OBJBean> list;
    private CommonAdapter<StoreListBean.OBJBean, ?> mAdapter;
    OrderCenterContract.Status status;
    /**
     * This value is -1 until a response has given the page count, and load-more is blocked while
     * it is unknown.
     */
    int totalpage = -1;
    /**
     * The last page requested. It is reset to 1 by every full reload.
     */
    int pageNum = 1;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration is paired with unregister in onDestroy. It happens before the argument
        // check so that the pair stays balanced.
        EventBus.getDefault().register(this);
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        // The status decides both which holder class renders rows and which state string is sent
        // to orderlist.
        status = (OrderCenterContract.Status) arguments.getSerializable(ARG_STATUS);
        boolean inOrderCenter = arguments.getBoolean(ORDERCENTER);
        //状态为7、5、9时使用任务条目
        if (OrderCenterContract.getState(status).equals("7") || OrderCenterContract.getState(status).equals("5") ||
         OrderCenterContract.getState(status).equals("9")) {
            mAdapter = new CommonAdapter<>(getActivity(), TaskReceiptHolder.class);
        } else {
            mAdapter = new CommonAdapter<>(getActivity(), OrderReceiptHolder.class);
        }
        tvNoData = view.findViewById(R.id.my_page_no_data);
        mSwipe = view.findViewById(R.id.swipe);
        mSwipe.setOnRefreshListener(this);
        mlist = view.findViewById(R.id.recyclerview);
        // On any scroll-state change at the bottom of the list, the next page is requested if one
        // exists. For example, with totalpage 3 and pageNum 1, pageNum becomes 2 and page 2 is
        // fetched; at pageNum 3 nothing happens.
        mlist.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!recyclerView.canScrollVertically(1)) { // 手指不能向上滑动了 直到尾部
                    if (totalpage == -1) {
                        return;
                    }
                    if (totalpage > pageNum) {
                        pageNum++;
                        getList(pageNum, 10, OrderCenterContract.getState(status));
                    }
                }
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mlist.setLayoutManager(manager);
        mlist.setAdapter(mAdapter);
        // Shows the spinner until the first load started in onResume completes or fails.
        mSwipe.setRefreshing(true);
        mAdapter.setOnBindListener((position, bean, holder) -> {
            if (holder instanceof OrderReceiptHolder) {
                OrderReceiptHolder orderReceiptHolder = (OrderReceiptHolder) holder;
                if (inOrderCenter) {
                    orderReceiptHolder.image_id.setVisibility(View.VISIBLE);
                    orderReceiptHolder.tvView_id.setVisibility(View.GONE);
                }
                // Accepting an order opens a dialog for a remark or service time. Only valid input
                // dismisses it and sends receipt with this row's orderId.
                orderReceiptHolder.tv_receipt.setOnClickListener(view1 -> {
                    CommonDialog.CustomDialog customDialog = new CommonDialog.CustomDialog(getActivity());
                    customDialog.setOnDialogClickListener(new CommonDialog.CustomDialog.OnDialogClickListener() {
                        @Override
                        public void onInputLegitimacy(String remark) {
                            customDialog.dismiss();
                            request(RetrofitManager.getApi().receipt(bean.orderId, remark), data -> {
                                // After a successful accept, paging is reset and page 1 of this
                                // list is reloaded, so the accepted order drops out of view.
                                pageNum = 1;
                                totalpage = -1;
                                getList(pageNum, 10, OrderCenterContract.getState(status));
                                FragmentActivity activity = getActivity();
                                if (activity instanceof StoreCenterActivity) {
                                    ((StoreCenterActivity) activity).tabLayout.getTabAt(1).select();
                                    EventBus.getDefault().post(new StoreCenterFragment.RefreshEvent());
                                }
                            });
                        }

                        @Override
                        public void onInputIllegal() {
                            Toast.makeText(getContext(), "请选择服务时间", Toast.LENGTH_SHORT).show();
                        }
                    });

                    customDialog.show();
                });
                orderReceiptHolder.getItemView().setOnClickListener(v -> {
                    StoreOrderDetailActivity.start(getActivity(), bean.orderId);
                });
            } else if (holder instanceof TaskReceiptHolder) {
                TaskReceiptHolder taskReceiptHolder = (TaskReceiptHolder) holder;
                if (inOrderCenter) {
                    taskReceiptHolder.image_id.setVisibility(View.VISIBLE);
                    taskReceiptHolder.tvView_id.setVisibility(View.GONE);
                }
            }
        });

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        // Only the list for RECEIVABLE2 reacts. Instances with other statuses ignore the event.
        if (status == OrderCenterContract.Status.RECEIVABLE2) {
            // 已接单列表刷新
            onRefresh();
        }
    }

    public static class RefreshEvent {
    }

    /**
     * The pageNum parameter shadows the field. Page 1 replaces the stored list and later pages
     * append to it, and the whole list is then rebound to the adapter. totalpage is updated from
     * every response.
     */
    public void getList(int pageNum, int pageSize, String status) {
        request(RetrofitManager.getApi().orderlist(pageNum + "", pageSize + "", status), data -> {
            totalpage = data.totalPages;
            mSwipe.setRefreshing(false);
            isRefresh = false;
            if (pageNum == 1) {
                list = data.objs;
            } else {
                list.addAll(data.objs);
            }
            // With no items, the no-data view replaces the list.
            if (list.size() > 0) {
                mlist.setVisibility(View.VISIBLE);
                tvNoData.setVisibility(View.GONE);
            } else {
                mlist.setVisibility(View.GONE);
                tvNoData.setVisibility(View.VISIBLE);
            }
            mAdapter.clear();
            mAdapter.addAll(list);
            mAdapter.notifyDataSetChanged();
        });
    }

    @Override
    protected void handleError(Throwable throwable) {
        super.handleError(throwable);
        //请求数据失败后,没有数据时，显示无订单图标
        if (list != null) {
            if (list.size() > 0) {
                mlist.setVisibility(View.VISIBLE);
                tvNoData.setVisibility(View.GONE);
            } else {
                mlist.setVisibility(View.GONE);
                tvNoData.setVisibility(View.VISIBLE);
            }
        } else {
            mlist.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
        }
        mSwipe.setRefreshing(false);
        isRefresh = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts from page 1, with the page count unknown until the response
        // arrives.
        if (!isRefresh) {
            isRefresh = true;
            pageNum = 1;
            totalpage = -1;
            getList(pageNum, 10, OrderCenterContract.getState(status));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from page 1 without checking isRefresh, so returning from an order
        // detail shows current data.
        pageNum = 1;
        totalpage = -1;
        getList(pageNum, 10, OrderCenterContract.getState(status));
    }
}
