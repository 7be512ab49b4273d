/*
 * Static string helpers for checking email and mobile-number input, converting between strings and
 * Dates, and collapsing whitespace. The two validators return false for null or empty input
 * instead of throwing. stringToDate accepts only two exact digit shapes and returns null for
 * anything else.
 */
package cn.welnenia.medilinks.view.view.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * 匹配Email地址的正则表达式
     */
    public static boolean isEmail(String email) {
        boolean isValid = false;
        if (email != null && !"".equals(email)) {
            String expression = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
            Pattern p = Pattern.compile(expression);
            Matcher m = p.matcher(email);
            isValid = m.matches();
        }
        return isValid;
    }

    /**
     * 匹配国内手机号码：以1开头的11位数字，如137********
     */
    public static boolean isMobileNumber(String mobiles) {
        if (TextUtils.isEmpty(mobiles)) {
            return false;
        } else {
            // Only the leading 1 and a total of 11 digits are checked: 10000000000 passes, while a
            // 12-digit string, spaces or a +86 prefix fail.
            Pattern p = Pattern.compile("^(1)\\d{10}$");
            Matcher m = p.matcher(mobiles);
            return m.matches();
        }

    }

    /**
     * 把字符串转为日期，支持yyyy-MM-dd和yyyyMMdd格式，解析失败返回null
     */
    public static Date stringToDate(String dateString) {
        Date strtodate = null;
        // The shape is checked before parsing, so single-digit months or days return null. A
        // shaped but out-of-range value, such as month 13, is rolled over by the default lenient
        // parser and not rejected.
        if (Pattern.matches("^\\d{4}(-)\\d{2}(-)\\d{2}$", dateString)) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            try {
                strtodate = formatter.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            } finally {
                // After a ParseException the trace is printed and the still-null strtodate is
                // returned.
                return strtodate;
            }
        } else if (Pattern.matches("^\\d{8}$", dateString)) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            try {
                strtodate = formatter.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            } finally {
                return strtodate;
            }
        }
        // Reached only when the input matches neither shape, so it returns null.
        return strtodate;
    }

    /**
     * 把日期转为字符串
     */
    public static String dateToString(Date date, String pattern) {
        // Default locale and time zone apply. A new instance per call matters because
        // SimpleDateFormat is not thread-safe.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(date);
    }

    /**
     * 去掉首尾空白，字符串内部的连续空白保留为一个空格
     */
    public static String saveStrInnerSpace(String str) {
        // Example: "  a \t\n b  " becomes "a b". A null str throws a NullPointerException at trim.
        return str.trim().replaceAll("\\s+", " ");
    }
}
