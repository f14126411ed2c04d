/*
 * Binds one order card in a task list. It fills the same label-prefixed text rows as the receipt
 * card, but shows the actual door time when present and the booked one otherwise. A switch on
 * orderState picks the status badge. Only state "3" shows the li_waitservice row, and state "4"
 * hides the door time. Tapping the whole card or tv_shoukuan opens OrderDetailActivity for the
 * same order id.
 */
package com.renvirix.jiangyinbusiness.ui.store.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renvirix.jiangyinbusiness.R;
import com.renvirix.jiangyinbusiness.bean.StoreListBean;
import com.renvirix.jiangyinbusiness.ui.store.OrderDetailActivity;
import com.idlestar.ratingstar.RatingStarView;
import com.twiceyuan.commonadapter.library.LayoutId;
import com.twiceyuan.commonadapter.library.ViewId;
import com.twiceyuan.commonadapter.library.holder.CommonHolder;

@LayoutId(R.layout.item_member_view)
public class TaskReceiptHolder extends CommonHolder<StoreListBean.OBJBean> {
    @ViewId(R.id.store_image)
    SimpleDraweeView store_image;

    @ViewId(R.id.image_id)
    public ImageView image_id;
    /**
     * 编号
     */
    @ViewId(R.id.order_id)
    public TextView tvView_id;
    @ViewId(R.id.tv_todoor_time)
    TextView tvDoorTime;
    @ViewId(R.id.tv_service_contact)
    TextView tvServiceContact;
    @ViewId(R.id.tv_ordertime)
    TextView tvOrderTime;

    @ViewId(R.id.tv_address)
    TextView tvAddress;
    @ViewId(R.id.tv_order_id)
    TextView tvOrderId;

    @ViewId(R.id.li_waitservice)
    LinearLayout li_waitservice;
    @ViewId(R.id.tv_shoukuan)
    public TextView tv_shoukuan;


    /**
     * 状态
     */
    @ViewId(R.id.image_status)
    ImageView image_status;

    @ViewId(R.id.star)
    RatingStarView star;
    @ViewId(R.id.li_star)
    LinearLayout li_star;

    @ViewId(R.id.tv_service)
    TextView tvService;


    /**
     * 绑定数据
     *
     * @param okBean 绑定的数据
     */
    @Override
    public void bindData(StoreListBean.OBJBean okBean) {
        // The text rows are written before the switch and never depend on the state.
        tvOrderId.setText(okBean.orderSn);
        tvService.setText(okBean.serviceName);
        tvServiceContact.setText("客户："+okBean.serviceContactName+"，"+okBean.serviceContactPhone);
        tvOrderTime.setText("下单时间："+okBean.orderTime);
        // The booked time stands in until the order has an actual door time.
        tvDoorTime.setText("预约服务时间："+(TextUtils.isEmpty(okBean.actualToDoorTime) ? okBean.toDoorTime : okBean.actualToDoorTime));
        // reset visibility, a recycled holder may have hidden it for a finished order
        tvDoorTime.setVisibility(View.VISIBLE);
        tvAddress.setText("服务地址："+okBean.regionAddress+okBean.detailAddress);
        // orderState must be non-null, because a String switch on null throws
        // NullPointerException.
        switch (okBean.orderState){
            case "-1":
                image_status.setBackgroundResource(R.drawable.orderstatus_cancel);
                image_status.setVisibility(View.VISIBLE);
                li_waitservice.setVisibility(View.GONE);
                break;
            // State "1" shows the waitreceipt badge but no action row, because this card has only
            // the li_waitservice row.
            case "1":
                image_status.setBackgroundResource(R.drawable.orderstatus_waitreceipt);
                image_status.setVisibility(View.VISIBLE);
                li_waitservice.setVisibility(View.GONE);
                break;
            case "2":
                image_status.setBackgroundResource(R.drawable.orderstatus_isreceipt);
                image_status.setVisibility(View.VISIBLE);
                li_waitservice.setVisibility(View.GONE);
                break;
            // This is the only state that shows li_waitservice, the row with tv_shoukuan. Every
            // other branch sets it GONE for recycled holders.
            case "3":
                image_status.setBackgroundResource(R.drawable.orderstatus_waitservice);
                image_status.setVisibility(View.VISIBLE);
                li_waitservice.setVisibility(View.VISIBLE);
                break;
            case "4":
                image_status.setBackgroundResource(R.drawable.orderstatus_isfinished);
                image_status.setVisibility(View.VISIBLE);
                li_waitservice.setVisibility(View.GONE);
                // Only this branch hides the door time, which is why the reset to VISIBLE must run
                // before the switch on every bind.
                tvDoorTime.setVisibility(View.GONE);
                break;
            // INVISIBLE keeps the badge's space, so unknown states do not shift the rest of the
            // card.
            default:
                image_status.setVisibility(View.INVISIBLE);
                li_waitservice.setVisibility(View.GONE);
                break;

        }

        // storeLogo is passed as a URI string to the Fresco drawee.
        store_image.setImageURI(okBean.storeLogo);
        // Both listeners are replaced on every bind and capture the current okBean. A recycled
        // card therefore opens the order it now shows.
        getItemView().setOnClickListener(v -> OrderDetailActivity.start(getItemView().getContext(), okBean.orderId));
        // tv_shoukuan leads to the same detail screen as a tap on the card itself.
        tv_shoukuan.setOnClickListener(v -> OrderDetailActivity.start(getItemView().getContext(), okBean.orderId));

    }
}
