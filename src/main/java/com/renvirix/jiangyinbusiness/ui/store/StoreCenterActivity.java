/*
 * Hosts the main screen after login: a drawer with account actions and a two-tab pager of order
 * lists, whose tabs, titles and visible drawer items depend on the logged-in role (role 1 versus
 * any other). onCreate first checks the stored login info, then initView binds views and click
 * handlers, and initData fills the header and builds the pager. The role chosen at login picks the
 * order status that each tab and the order-list entry open. A route string passed at start, or
 * delivered later through onNewIntent, is handed to Router once the screen is set up.
 */
package com.renvirix.jiangyinbusiness.ui.store;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renvirix.jiangyinbusiness.R;
import com.renvirix.jiangyinbusiness.base.BaseActivity;
import com.renvirix.jiangyinbusiness.bean.LoginSuccess;
import com.renvirix.jiangyinbusiness.common.config.Config;
import com.renvirix.jiangyinbusiness.common.network.RetrofitManager;
import com.renvirix.jiangyinbusiness.common.push.Router;
import com.renvirix.jiangyinbusiness.ui.store.contract.OrderCenterContract;
import com.renvirix.jiangyinbusiness.ui.store.contract.SwitchButton;
import com.renvirix.jiangyinbusiness.ui.user.AboutusActivity;
import com.renvirix.jiangyinbusiness.ui.user.ChangePasswordActivity;
import com.renvirix.jiangyinbusiness.ui.user.LoginActivity;
import com.renvirix.jiangyinbusiness.widget.CommonDialog;
import com.idlestar.ratingstar.RatingStarView;

import java.lang.reflect.Field;

public class StoreCenterActivity extends BaseActivity {
    private static final String EXTRA_URL = "extra";

    /**
     * NEW_TASK is required when the caller passes a non-Activity context, such as an application
     * or service context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, StoreCenterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same as start(Context), but also carries a route string that onCreate or onNewIntent
     * forwards to Router.route; an empty route is ignored.
     */
    public static void start(Context context, String route) {
        Intent intent = new Intent(context, StoreCenterActivity.class);
        intent.putExtra(EXTRA_URL, route);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Package-visible because StoreCenterFragment selects tab 1 on it after an order is accepted.
     */
    TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView lefttitlebtn;
    private DrawerLayout drawer_layout;
    private LinearLayout li_changpass, li_my_order, li_aboutus, li_erweima, li_up_line;
    private TextView tv_store_name, tv_phone, tvTitleBarTitle;
    private SimpleDraweeView icon_touxiang;
    private RatingStarView star;
    private SwitchButton switch_open;
    private TextView tvLogout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_center);
        LoginSuccess loginInfo = Config.get().loginInfo().get();
        // Without a stored token the screen cannot load its data, so it sends the user to login
        // and finishes before any view is bound.
        if (loginInfo == null || loginInfo.token == null) {
            LoginActivity.start(StoreCenterActivity.this);
            finish();
            return;
        }
        // initView must run before initData because initData writes into the views that initView
        // looks up.
        initView();
        initData();

        lefttitlebtn.setOnClickListener(v ->

                drawer_layout.openDrawer(Gravity.LEFT));
        //进入订单列表
        OrderCenterContract.Status status;
        // Role 1 opens the full order list with status ALL; every other role uses ALL2.
        if (loginInfo.role == 1) {
            status = OrderCenterContract.Status.ALL;
        } else {
            status = OrderCenterContract.Status.ALL2;
        }
        li_my_order.setOnClickListener(v -> OrderCenterActivity.start(this, status));
        //修改密码
        li_changpass.setOnClickListener(v -> {
            ChangePasswordActivity.start(this);
        });
        // Routing runs only after the views and listeners exist, so the route target opens on top
        // of a fully built screen.
        String stringExtra = getIntent().getStringExtra(EXTRA_URL);
        if (!TextUtils.isEmpty(stringExtra)){
            Router.route(this,stringExtra);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When the activity is already running and receives a new start intent, only the route is
        // handled here; the pager and header are not rebuilt.
        super.onNewIntent(intent);
        String stringExtra = intent.getStringExtra(EXTRA_URL);
        if (!TextUtils.isEmpty(stringExtra)){
            Router.route(this,stringExtra);
        }
    }

    /**
     * Page adapter for the two tabs. The role decides both the fragment statuses and the tab
     * icons, and the titles come from the caller.
     */
    public static class Adapter extends FragmentStatePagerAdapter {
        String[] titles = new String[2];
        /**
         * Icons for role 1, indexed by tab position.
         */
        int imageviewId[] = new int[]{R.drawable.receipt_title, R.drawable.title_unreceipt};
        /**
         * Icons for other roles. Both arrays hold two entries to match getCount.
         */
        int imageviewId2[] = new int[]{R.drawable.renwucenter, R.drawable.title_unreceipt};
        private Context context;
        int role;


        public Adapter(FragmentManager fm, Context context, String[] mtitle,int role) {
            super(fm);
            this.context = context;
            titles = mtitle;
            this.role=role;
        }


        @Override
        public Fragment getItem(int position) {
            // Role 1 shows RECEIPT then RECEIVABLE2; other roles show WAITSERVICE2 then FINISH.
            // Passing false keeps each list's normal holder layout.
            if(role==1) {
                switch (position) {
                    case 0:
                        return StoreCenterFragment.newInstance(OrderCenterContract.Status.RECEIPT, false);
                    case 1:
                        return StoreCenterFragment.newInstance(OrderCenterContract.Status.RECEIVABLE2, false);
                }
            }else{
                switch (position) {
                    case 0:
                        return StoreCenterFragment.newInstance(OrderCenterContract.Status.WAITSERVICE2, false);
                    case 1:
                        return StoreCenterFragment.newInstance(OrderCenterContract.Status.FINISH, false);
                }
            }
            // Unreachable in practice, because getCount limits positions to 0 and 1.
            return null;
        }


        /**
         * Builds the custom tab view: the title from titles[position] and the icon from the role's
         * array. Titles must have at least getCount entries.
         */
        public View getTabView(int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_table_view, null);
            TextView tv = view.findViewById(R.id.tab_tv1);
            ImageView imageView = view.findViewById(R.id.tab_iv1);
            tv.setText(titles[position]);
            if (role==1) {
                imageView.setImageResource(imageviewId[position]);
            } else {
                imageView.setImageResource(imageviewId2[position]);
            }
            return view;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Returning null leaves the built-in tab text empty, so only the custom view from
            // getTabView shows a label.
            return null;
        }
    }

    private void initData() {
        // This is read again here because initData can be reached on its own; a missing login also
        // ends the screen.
        LoginSuccess loginInfo = Config.get().loginInfo().get();
        if (loginInfo == null) {
            LoginActivity.start(this);
            finish();
            return;
        }
        // Mirrors the stored on-sale flag onto the switch. The switch handler in initView keeps
        // that flag current after each toggle.
        if (loginInfo.onSale) {
            switch_open.setSelected(true);
        } else {
            switch_open.setSelected(false);
        }

        tv_phone.setText(loginInfo.mobilePhone);
        Adapter adapter;
        // Role 1 shows the rating star and the store name. Other roles hide the star and two
        // drawer rows, retitle the bar and show the real name.
        if (loginInfo.role == 1) {
            star.setVisibility(View.VISIBLE);
            tv_store_name.setText(loginInfo.storeName);
            String[] titles = new String[]{"待接单", "已接单"};
            adapter = new Adapter(getSupportFragmentManager(), this, titles, loginInfo.role );
        }else {
            star.setVisibility(View.GONE);
            String[] titles = new String[]{"待服务", "已完结"};
            tvTitleBarTitle.setText("任务中心");
            li_erweima.setVisibility(View.GONE);
            li_up_line.setVisibility(View.GONE);
            tv_store_name.setText(loginInfo.realName);
            adapter = new Adapter(getSupportFragmentManager(), this, titles,loginInfo.role );

        }

        // Posting delays setIndicator until after setupWithViewPager below has created the tab
        // children, so the margins apply to existing tabs.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(tabLayout, 15, 15);
            }
        });
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager creates one tab per page, and each tab then gets the role-specific
        // custom view.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null)
                tab.setCustomView(adapter.getTabView(i));
        }
        viewPager.setCurrentItem(0);
        request(RetrofitManager.getApi().getUserInFo(), data -> {
            icon_touxiang.setImageURI(data.avatar);
            try {
                // The score is rounded to the nearest whole number, then halved for the star view.
                // For example, 7.6 becomes 8.1, which truncates to 8 and gives 4.0 stars; 3.2
                // becomes 3.7, which gives 3 and 1.5 stars. A zero or negative score, or any
                // exception, gives 0 stars.
                if (data.score > 0) {
                    star.setRating((float) ((int) (data.score + 0.5)) / 2);
                } else {
                    star.setRating(0f);
                }
            } catch (Exception e) {
                star.setRating(0f);
            }
        });

    }


    private void initView() {
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        lefttitlebtn = findViewById(R.id.imgTitleBarLeft);
        drawer_layout = findViewById(R.id.drawer_layout);
        li_changpass = findViewById(R.id.li_change_pass);
        tv_store_name = findViewById(R.id.tv_store_name);

        tv_phone = findViewById(R.id.tv_phone);
        li_my_order = findViewById(R.id.li_my_order);
        li_up_line = findViewById(R.id.li_up_line);
        li_erweima = findViewById(R.id.li_erweima);
        li_aboutus = findViewById(R.id.li_aboutus);
        tvTitleBarTitle = findViewById(R.id.tvTitleBarTitle);
        icon_touxiang = findViewById(R.id.icon_touxiang);
        star = findViewById(R.id.star);

        li_aboutus.setOnClickListener(view -> AboutusActivity.start(this));
        switch_open = findViewById(R.id.icon_switch);
        // The switch reports the requested state. The server call runs first, and only on success
        // does it show a toast and write onSale into the stored login info, so initData later
        // restores the same state.
        switch_open.setOnSwitchButtonClick(new SwitchButton.OnSwitchButtonClick() {
            @Override
            public void onClick(boolean onSale) {
                request(RetrofitManager.getApi().toggleOnSale(onSale), data -> {
                            if (onSale) {
                                Toast.makeText(getApplicationContext(), "已上线", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "已下线", Toast.LENGTH_SHORT).show();
                            }
                            LoginSuccess login = Config.get().loginInfo().get();
                            login.onSale = onSale;
                            Config.get().loginInfo().set(login);
                        }
                );
            }
        });
        tvLogout = findViewById(R.id.tv_logout);
        // Logout asks for confirmation. The dialog is dismissed and login opened only after the
        // logout request succeeds.
        tvLogout.setOnClickListener(v -> {
            CommonDialog.ConfirmDialog confirmDialog = new CommonDialog.ConfirmDialog(this);
            confirmDialog.setTitle(this, "是否确定退出当前账户?");
            confirmDialog.setOnDialogClickListener(new CommonDialog.ConfirmDialog.OnDialogClickListener() {
                @Override
                public void isOk() {
                    request(RetrofitManager.getApi().logout(), data -> {
                        confirmDialog.dismiss();
                        LoginActivity.start(StoreCenterActivity.this);
                        finish();
                    });
                }
            });
            confirmDialog.show();
        });

    }

    /**
     * 当TableLayout的字数大小或数量不能把TabLayout撑满时，通过反射拿到TabLayout的Indicator,并重新设置Tab属性
     */
    public void setIndicator(TabLayout tabLayout, int leftDip, int rightDip) {
        // Reads TabLayout's private tab-strip field by reflection. If the field is absent or
        // unreadable, the method returns without changing anything.
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        if (tabStrip == null) {
            return;
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (llTab == null) {
            return;
        }
        // Converts dip to pixels using the system display metrics. For example, 15 dip at a
        // density of 2.0 gives 30 px.
        int left = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics()));
        int right = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics()));

        // Each tab is given equal weight across the strip, with its padding cleared and the left
        // and right margins applied. This narrows the indicator under each tab by those margins.
        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * Time in ms of the last back press that did not exit. It starts at 0, so the first press only
     * shows the toast.
     */
    private long lastClickBack = 0;

    @Override
    public void onBackPressed() {
        long current = System.currentTimeMillis();
        // A second back press within 500 ms of the previous one performs the normal back action.
        // Otherwise the press is recorded and a toast is shown.
        if (current - lastClickBack < 500) {
            super.onBackPressed();
        } else {
            lastClickBack = current;
            Toast.makeText(this, "连按返回退出应用", Toast.LENGTH_SHORT).show();
        }
    }


}
