/*
 * Builds a cut-down store-center screen: it reuses the store-center layout, hides the drawer
 * background, tabs, service-staff block and rating, and fills the drawer header from a user-info
 * request. start launches it with the phone as an extra. onCreate inflates the layout, then
 * initView binds and wires the views, then initData sends the request. This order matters because
 * the request callback writes into views that initView assigns. Logout goes through a confirm
 * dialog and, once the logout request answers, opens the login page and finishes this screen.
 */
package com.renvirix.jiangyinbusiness.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renvirix.jiangyinbusiness.R;
import com.renvirix.jiangyinbusiness.base.BaseActivity;
import com.renvirix.jiangyinbusiness.common.network.RetrofitManager;
import com.renvirix.jiangyinbusiness.widget.CommonDialog;
import com.idlestar.ratingstar.RatingStarView;

/**
 * Title: WaitEnterActivity
 * Description: [待入驻--入口页面]
 */
public class WaitEnterActivity extends BaseActivity {
    //电话
    private static final String PHONE = "phone";
    //头部标题
    TextView tvTitleBarTitle;

    //左侧抽屉背景
    private RelativeLayout rlView;

    //抽屉布局
    private DrawerLayout drawer_layout;
    //头像
    private SimpleDraweeView icon_touxiang;
    //店铺名称
    private TextView tv_store_name;
    //电话
    private TextView tv_phone;
    //评价
    private RatingStarView star;
    //退出
    private TextView tvLogout;

    // 选项卡
    private TabLayout tabLayout;

    // 打开抽屉的按钮
    private ImageView imgTitleBarLeft;
    // 服务人员布局
    private LinearLayout liShowShopper;

    /**
     * start:启动页面
     *
     * @param context 上下文
     * @param phone   电话
     */
    public static void start(Context context, String phone) {
        Intent intent = new Intent(context, WaitEnterActivity.class);
        intent.putExtra(PHONE, phone);
        // FLAG_ACTIVITY_NEW_TASK lets start be called with a non-activity context, such as an
        // application context, which cannot start an activity without it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_center);

        // initView must run before initData, since the user-info callback writes into
        // icon_touxiang, tv_store_name and tv_phone, which stay null until initView assigns them.
        initView();
        initData();
    }

    /**
     * initData:初始化请求
     */
    private void initData() {
        // request comes from BaseActivity. Its callback receives the user bean and copies the
        // avatar URI, real name and mobile phone into the drawer header.
        request(RetrofitManager.getApi().getUserInFo(), bean -> {
            icon_touxiang.setImageURI(bean.avatar);
            tv_store_name.setText(bean.realName);
            tv_phone.setText(bean.mobilePhone);
        });
    }

    /**
     * initView:初始化控件
     */
    private void initView() {
        imgTitleBarLeft = findViewById(R.id.imgTitleBarLeft);
        drawer_layout = findViewById(R.id.drawer_layout);
        rlView = findViewById(R.id.rl_view);
        // INVISIBLE hides the drawer background but keeps its space in the shared layout, while
        // the tabs and rating below use GONE and give their space up.
        rlView.setVisibility(View.INVISIBLE);

        tvTitleBarTitle = findViewById(R.id.tvTitleBarTitle);
        tabLayout =  findViewById(R.id.tabLayout);
        tabLayout.setVisibility(View.GONE);
        liShowShopper = findViewById(R.id.li_show_shopper);
        liShowShopper.setVisibility(View.INVISIBLE);
        tvLogout = findViewById(R.id.tv_logout);
        icon_touxiang = findViewById(R.id.icon_touxiang);
        tv_store_name = findViewById(R.id.tv_store_name);
        tv_phone = findViewById(R.id.tv_phone);
        star = findViewById(R.id.star);
        star.setVisibility(View.GONE);

        // 标题栏抽屉
        imgTitleBarLeft.setOnClickListener(v -> {
            // openDrawer(Gravity.LEFT) needs a drawer child with left gravity in drawer_layout;
            // DrawerLayout throws if none exists.
            drawer_layout.openDrawer(Gravity.LEFT);
        });

        // 退出点击事件
        tvLogout.setOnClickListener(v -> {
            // A new confirm dialog is built on every tap of logout, with the prompt set through
            // setTitle.
            final CommonDialog.ConfirmDialog confirmDialog = new CommonDialog.ConfirmDialog(this);
            confirmDialog.setTitle(this, "是否确定退出当前账户?");
            confirmDialog.setOnDialogClickListener(new CommonDialog.ConfirmDialog.OnDialogClickListener() {
                @Override
                public void isOk() {
                    // The dialog stays open until the logout request answers. It is dismissed
                    // before finish so no dialog window outlives the activity, then the login page
                    // opens and this screen leaves the back stack.
                    request(RetrofitManager.getApi().logout(), response -> {
                        confirmDialog.dismiss();
                        LoginActivity.start(WaitEnterActivity.this);
                        finish();
                    });
                }
            });
            confirmDialog.show();
        });
    }
}
