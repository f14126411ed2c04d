/*
 * Shows the store's orders in a swipeable pager with one tab per order status. The tab set depends
 * on the logged-in role: role 1 gets five pages including the to-accept one, and other roles get
 * four pages built on the ALL2 and WAITSERVICE2 statuses. Tabs use custom text views styled bold
 * red when selected and normal gray otherwise. The listener keeps that styling in step with the
 * pager. The status passed to start picks the opening page through statusToPosition. The Adapter
 * and statusToPosition each read the role from Config, so both must keep the same position order
 * for every role.
 */
package com.renvirix.jiangyinbusiness.ui.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renvirix.jiangyinbusiness.R;
import com.renvirix.jiangyinbusiness.base.BaseActivity;
import com.renvirix.jiangyinbusiness.common.config.Config;
import com.renvirix.jiangyinbusiness.ui.store.contract.OrderCenterContract;
import com.renvirix.jiangyinbusiness.widget.TabLayout;

public class OrderCenterActivity extends BaseActivity {

    private static final String EXTRA_STATUS = "status";

    /**
     * The status is sent as a Serializable extra and read back in onCreate to choose the first
     * page.
     */
    public static void start(Context context, OrderCenterContract.Status status) {
        Intent starter = new Intent(context, OrderCenterActivity.class);
        starter.putExtra(EXTRA_STATUS, status);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_center);
        initView();
        Adapter adapter = new Adapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Roles other than 1 have only four tabs, so fixed mode spreads them across the width;
        // role 1 keeps the mode given by the layout.
        if (Config.get().loginInfo().get().role != 1) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        // Must run after setupWithViewPager, which creates one tab per adapter page; each tab's
        // default text is then replaced by the styled view from getTabView.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                tabAt.setCustomView(adapter.getTabView(i));
            }
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tapping a tab moves the pager, and the bold red style goes on the tab's custom
                // view only when it is a TextView.
                viewPager.setCurrentItem(tab.getPosition());
                View customView = tab.getCustomView();
                if (customView != null && customView instanceof TextView) {
                    TextView textView = (TextView) customView;
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.bg_color_e52f17_red));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null && customView instanceof TextView) {
                    TextView textView = (TextView) customView;
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    textView.setTextColor(ContextCompat.getColor(OrderCenterActivity.this, R.color.color_333333_gray));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // getTabView draws page 0 as selected. Moving to the started status's page after the
        // listener is added restyles both tabs, so the selected style and the current page agree.
        viewPager.setCurrentItem(statusToPosition((OrderCenterContract.Status) getIntent().getSerializableExtra(EXTRA_STATUS)));
    }

    private void initView() {
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
    }

    /**
     * Builds a StoreCenterFragment for each page, plus its title and tab view, from the role
     * captured once in the constructor.
     */
    public static class Adapter extends FragmentStatePagerAdapter {
        Context context;
        int role;
        public Adapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
            this.role = Config.get().loginInfo().get().role;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions must line up with getPageTitle and statusToPosition: for role 1, position
            // 2 is WAITSERVICE both here and in the title "待服务".
            if (role == 1) {
                switch (position) {
                    case 0:return StoreCenterFragment.newInstance(OrderCenterContract.Status.ALL,true);
                    case 1:return StoreCenterFragment.newInstance(OrderCenterContract.Status.RECEIPT,true);
                    case 2:return StoreCenterFragment.newInstance(OrderCenterContract.Status.WAITSERVICE,true);
                    case 3:return StoreCenterFragment.newInstance(OrderCenterContract.Status.FINISH,true);
                    case 4:return StoreCenterFragment.newInstance(OrderCenterContract.Status.CANCEL,true);
                }
            }
            else {
                switch (position) {
                    case 0:return StoreCenterFragment.newInstance(OrderCenterContract.Status.ALL2,true);
                    case 1:return StoreCenterFragment.newInstance(OrderCenterContract.Status.WAITSERVICE2,true);
                    case 2:return StoreCenterFragment.newInstance(OrderCenterContract.Status.FINISH,true);
                    case 3:return StoreCenterFragment.newInstance(OrderCenterContract.Status.CANCEL,true);
                }
            }
            // Reached only for a position outside getCount's range, which the pager does not
            // request.
            return null;
        }

        @Override
        public int getCount() {
            // The page count sets the valid positions: 0 to 4 for role 1 and 0 to 3 for other
            // roles.
            if (role == 1) {
                return 5;
            }
            else {
                return 4;
            }
        }

        public View getTabView(int position) {
            // Inflated with no parent because the TabLayout attaches the view itself when it is
            // set as a custom view.
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_tablayout, null);
            TextView textView = convertView.findViewById(R.id.tv_tablayout);
            textView.setText(getPageTitle(position));
            // Page 0 is drawn as selected because it is the pager's first page; onCreate then
            // moves to the requested page, and the listener restyles both tabs.
            if (position == 0) {
                textView.setTextColor(ContextCompat.getColor(context, R.color.bg_color_e52f17_red));
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                textView.setTextColor(ContextCompat.getColor(context, R.color.color_333333_gray));
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            return convertView;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            if (role == 1) {
                switch (position) {
                    case 0:return "全部";
                    case 1:return "待接单";
                    case 2:return "待服务";
                    case 3:return "已完成";
                    case 4:return "已取消";
                }
            }
            else {
                switch (position) {
                    case 0:return "全部";
                    case 1:return "待服务";
                    case 2:return "已完成";
                    case 3:return "已取消";
                }
            }
            // An empty title is the fallback for positions outside the role's tab range.
            return "";
        }
    }

    /**
     * Maps a status to its page index for the current role. Example: a role 2 user started with
     * FINISH gets index 2, the "已完成" page.
     */
    private static int statusToPosition(OrderCenterContract.Status status) {
        if (Config.get().loginInfo().get().role == 1) {
            switch (status) {
                case ALL: return 0;
                case RECEIPT: return 1;
                case WAITSERVICE: return 2;
                case FINISH: return 3;
                case CANCEL: return 4;
                default: return 0;
            }
        }
        else {
            // For roles other than 1, statuses with no tab here, such as RECEIPT or WAITSERVICE,
            // skip every case and open page 0.
            switch (status) {
                case FINISH: return 2;
                case CANCEL: return 3;
                case ALL2: return 0;
                case WAITSERVICE2: return 1;
            }
        }
        return 0;
    }
}
