/*
 * Opens the order center on a given status, for a manager and for staff, and checks that the tab
 * bar matches the page. center returns the page index followed by each tab's text, with * after
 * the selected tab. Along the way it asserts that the page's tab is bold and red and every other
 * tab is plain and gray.
 */
package com.renvirix.jiangyinbusiness;

import static org.junit.Assert.*;

import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.renvirix.jiangyinbusiness.ui.store.OrderCenterActivity;
import com.renvirix.jiangyinbusiness.ui.store.contract.OrderCenterContract.Status;
import com.renvirix.jiangyinbusiness.widget.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class OrderCenterTest extends AppTest {

    static String center(String phone, Status status) {
        signIn(phone);
        OrderCenterActivity.start(RuntimeEnvironment.getApplication(), status);
        OrderCenterActivity a = open(OrderCenterActivity.class, nextStarted());
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        int page = ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem();
        int red = ContextCompat.getColor(a, R.color.bg_color_e52f17_red);
        int gray = ContextCompat.getColor(a, R.color.color_333333_gray);
        String s = page + ":";
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TextView t = (TextView) tabs.getTabAt(i).getCustomView();
            boolean on = i == page;
            // Typeface style 1 is BOLD and 0 is NORMAL; the tab text serves as the assert message.
            assertEquals(t.getText() + "", on ? 1 : 0, t.getTypeface().getStyle());
            assertEquals(t.getText() + "", on ? red : gray, t.getCurrentTextColor());
            s += t.getText() + (i == tabs.getSelectedTabPosition() ? "*;" : ";");
        }
        return s;
    }

    @Test
    public void opensOnStartedStatusWithSelectedTabStyledPerRole() {
        // Managers get five tabs and staff four, with the manager's second tab missing, so CANCEL
        // lands on page 4 for a manager and FINISH on page 2 for staff.
        assertEquals("4:全部;待接单;待服务;已完成;已取消*;", center(MANAGER, Status.CANCEL));
        assertEquals("2:全部;待服务;已完成*;已取消;", center(STAFF, Status.FINISH));
    }
}
