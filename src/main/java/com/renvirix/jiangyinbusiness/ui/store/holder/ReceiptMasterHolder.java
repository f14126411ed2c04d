/*
 * Binds one service-person row by filling the name, mobile phone and avatar from a
 * ReceiptMasterBean. btn_paidan is public, and this class sets no listener on it.
 */
package com.renvirix.jiangyinbusiness.ui.store.holder;

import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renvirix.jiangyinbusiness.R;
import com.renvirix.jiangyinbusiness.bean.ReceiptMasterBean;
import com.twiceyuan.commonadapter.library.LayoutId;
import com.twiceyuan.commonadapter.library.ViewId;
import com.twiceyuan.commonadapter.library.holder.CommonHolder;

@LayoutId(R.layout.item_service_person)
public class ReceiptMasterHolder extends CommonHolder<ReceiptMasterBean> {
    @ViewId(R.id.image_logo)
    SimpleDraweeView imageView;
    @ViewId(R.id.tv_service_person)
    TextView tv_name;

    @ViewId(R.id.tv_service_phone)
    TextView tv_phone;



    @ViewId(R.id.btn_paidan)
    public TextView btn_paidan;


    /**
     * 绑定数据
     *
     * @param okBean 绑定的数据
     */
    @Override
    public void bindData(ReceiptMasterBean okBean) {
        tv_name.setText(okBean.realName);
        tv_phone.setText(okBean.mobilePhone);
       // The avatar string goes to the drawee as a URI.
       imageView.setImageURI(okBean.avatar);
    }
}
