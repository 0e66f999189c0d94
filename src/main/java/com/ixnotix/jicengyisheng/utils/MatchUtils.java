/*
 * A mobile number, trimmed first, must be 11 digits starting with 1 and then 3–9. An ID must be 15
 * digits, or 17 digits plus a digit, X or x.
 */
package com.ixnotix.jicengyisheng.utils;

/**
 * 手机号、身份证号格式
 */
public class MatchUtils {
    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.trim().matches("^1[3-9]\\d{9}$");
    }

    public static boolean isIDCardNO(String id) {
        return id != null && id.matches("^\\d{15}$|^\\d{17}[0-9Xx]$");
    }
}
