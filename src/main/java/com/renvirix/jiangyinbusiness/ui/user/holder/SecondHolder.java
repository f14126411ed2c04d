/*
 * Draws one second-level service with its name and a selected or unselected icon, and flips
 * data.status on each tap. The flip is written into the bound bean itself, so the choice survives
 * rebinding and can be read back from the list.
 */
package com.renvirix.jiangyinbusiness.ui.user.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvirix.jiangyinbusiness.R;
import com.renvirix.jiangyinbusiness.bean.ServiceTypeBean;
import com.twiceyuan.commonadapter.library.LayoutId;
import com.twiceyuan.commonadapter.library.ViewId;
import com.twiceyuan.commonadapter.library.holder.CommonHolder;

/**
 * Title: SecondHolder
 * Description: [二级服务，点击切换选中状态]
 */
@LayoutId(R.layout.item_service_choose)
public class SecondHolder extends CommonHolder<ServiceTypeBean.ServiceSecondBean> {

    @ViewId(R.id.tv_type_name)
    TextView tvName;

    @ViewId(value = R.id.image)
    public ImageView image_status;

    @Override
    public void bindData(ServiceTypeBean.ServiceSecondBean data) {
        tvName.setText(data.productName);
        // The icon is forced visible and then chosen from status on every bind, so a recycled view
        // never keeps the state of an earlier item.
        image_status.setVisibility(View.VISIBLE);
        if(data.status){
            image_status.setImageResource(R.drawable.isselect);
        }else{
            image_status.setImageResource(R.drawable.unselect);
        }
        // The listener is replaced on each bind and captures this bind's bean, so a recycled view
        // toggles only the item it currently shows. The icon is swapped directly without notifying
        // the adapter.
        getItemView().setOnClickListener(v -> {
           if(data.status){
               data.status = false;
               image_status.setImageResource(R.drawable.unselect);
           }else{
               data.status = true;
               image_status.setImageResource(R.drawable.isselect);
           }
        });

    }

}
