/*
 * Binds one order card in a receipt list. It first fills the text rows with label-prefixed order
 * fields, then picks a status badge from orderState. Only state "1" shows the li_waitreceipt row
 * holding tv_receipt and tv_unreceipt. States "2" to "4" replace the booked door time with the
 * actual one, and "-1" does so only when an actual time exists. Unknown states hide the badge.
 * tv_unreceipt opens OrderCancelActivity for the order id. tv_receipt is public and gets no
 * listener in this class.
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
import com.renvirix.jiangyinbusiness.ui.store.OrderCancelActivity;
import com.twiceyuan.commonadapter.library.LayoutId;
import com.twiceyuan.commonadapter.library.ViewId;
import com.twiceyuan.commonadapter.library.holder.CommonHolder;

@LayoutId(R.layout.item_store_view)
public class OrderReceiptHolder extends CommonHolder<StoreListBean.OBJBean> {
    @ViewId(R.id.store_image)
    SimpleDraweeView store_image;

    /**
     * 编号
     */
    @ViewId(R.id.order_id)
    public TextView tvView_id;

    @ViewId(R.id.image_id)
    public ImageView image_id;

    @ViewId(R.id.tv_service)
    TextView tvService;
    @ViewId(R.id.tv_service_contact)
    TextView tvServiceContact;
    @ViewId(R.id.tv_ordertime)
    TextView tvOrderTime;


    @ViewId(R.id.tv_order_id)
    TextView tvOrderId;
    /**
     * 状态
     */
    @ViewId(R.id.image_status)
    ImageView image_status;

    @ViewId(R.id.li_waitreceipt)
    LinearLayout li_waitreceipt;
    @ViewId(R.id.tv_receipt)
    public TextView tv_receipt;
    @ViewId(R.id.tv_unreceipt)
    public TextView tv_unreceipt;

    @ViewId(R.id.tv_todoor_time)
    TextView tvDoorTime;

    @ViewId(R.id.tv_address)
    TextView tvAddress;


    /**
     * 绑定数据
     *
     * @param okBean 绑定的数据
     */
    @Override
    public void bindData(StoreListBean.OBJBean okBean) {
        tvOrderId.setText(okBean.orderSn);
        tvService.setText(okBean.serviceName);
        // String concatenation turns a null name or phone into the text "null" rather than
        // failing.
        tvServiceContact.setText("客户："+okBean.serviceContactName+"，"+okBean.serviceContactPhone);
        tvOrderTime.setText("下单时间："+okBean.orderTime);

        // The booked time is written first because several states below overwrite this row with
        // the actual time.
        tvDoorTime.setText("预约服务时间："+okBean.toDoorTime);
        tvAddress.setText("服务地址："+okBean.regionAddress+okBean.detailAddress);
        // A switch on a String throws NullPointerException when orderState is null, so every bean
        // must carry a state.
        switch (okBean.orderState){
            case "-1":
                image_status.setBackgroundResource(R.drawable.orderstatus_cancel);
                image_status.setVisibility(View.VISIBLE);
                li_waitreceipt.setVisibility(View.GONE);
                // Only state "-1" guards the actual time. With an empty actualToDoorTime, the
                // booked time set above stays on screen.
                if(!TextUtils.isEmpty(okBean.actualToDoorTime)){
                    tvDoorTime.setText("预约服务时间："+okBean.actualToDoorTime);
                }
                break;
            // This is the only state that shows the li_waitreceipt row. Every other branch sets it
            // GONE, so a recycled card does not keep its buttons.
            case "1":
                image_status.setBackgroundResource(R.drawable.orderstatus_waitreceipt);
                image_status.setVisibility(View.VISIBLE);
                li_waitreceipt.setVisibility(View.VISIBLE);
                break;
            case "2":
                image_status.setBackgroundResource(R.drawable.orderstatus_isreceipt);
                image_status.setVisibility(View.VISIBLE);
                li_waitreceipt.setVisibility(View.GONE);
                // States "2", "3" and "4" overwrite unconditionally. If actualToDoorTime is null,
                // the row reads the label followed by "null".
                tvDoorTime.setText("预约服务时间："+okBean.actualToDoorTime);
                break;
            case "3":
                image_status.setBackgroundResource(R.drawable.orderstatus_waitservice);
                image_status.setVisibility(View.VISIBLE);
                li_waitreceipt.setVisibility(View.GONE);
                tvDoorTime.setText("预约服务时间："+okBean.actualToDoorTime);
                break;
            case "4":
                image_status.setBackgroundResource(R.drawable.orderstatus_isfinished);
                image_status.setVisibility(View.VISIBLE);
                li_waitreceipt.setVisibility(View.GONE);
                tvDoorTime.setText("预约服务时间："+okBean.actualToDoorTime);
                break;
            // INVISIBLE keeps the badge's space in the layout, unlike GONE, so unknown states do
            // not shift the card.
            default:
                image_status.setVisibility(View.INVISIBLE);
                li_waitreceipt.setVisibility(View.GONE);
                break;
        }
        // storeLogo is passed as a URI string to the Fresco drawee.
        store_image.setImageURI(okBean.storeLogo);
        // The lambda captures this bind's okBean. Rebinding replaces the listener, so a recycled
        // card cancels the order it now shows.
        tv_unreceipt.setOnClickListener(v -> OrderCancelActivity.start(getItemView().getContext(), okBean.orderId));
    }
}
