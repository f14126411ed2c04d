/*
 * Static helpers that format epoch-millisecond times with a pattern the caller supplies, and that
 * check whether a string is all digits or a mobile number with one of a fixed set of prefixes.
 */
package com.renvirix.jiangyinbusiness.widget;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class CommonUtil {

    public static String getDateToString(long time, String dateFormat) {
        Date d = new Date(time);
        // The formatter uses the default locale and time zone. A new one is made per call, so no
        // SimpleDateFormat instance is shared between threads.
        SimpleDateFormat sf = new SimpleDateFormat(dateFormat);
        return sf.format(d);
    }

    //获取当前时间
    public static String getNowTime(String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        return formatter.format(curDate);
    }

    /**
     * 正则验证是否为数字
     *
     * @param str 待验证的数据
     * @return 全部为数字时返回true
     */
    public static boolean isNumeric(String str) {
        // The * quantifier also matches the empty string, so isNumeric("") is true. A null
        // argument makes matcher throw.
        Pattern pattern = Pattern.compile("[0-9]*");
        if (!pattern.matcher(str).matches()) {
            return false;
        }
        return true;
    }



    public static boolean isMobileNO(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        // The number must have exactly 11 digits: a three-digit prefix such as 13 with any third
        // digit, or 14 with only 5, 7 or 9, then eight more digits. A number starting 16 or 19
        // fails.
        String regex = "^((13[0-9])|(14[579])|(15[0-35-9])|(18[0-9])|(17[0135678]))\\d{8}$";
        return phone.matches(regex);
    }


}
