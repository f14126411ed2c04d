package com.renvirix.jiangyinbusiness.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The order center's tab bar: the design library's TabLayout, with its Tab,
 * OnTabSelectedListener, setupWithViewPager, setTabMode and getTabAt.
 */
public class TabLayout extends android.support.design.widget.TabLayout {

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
