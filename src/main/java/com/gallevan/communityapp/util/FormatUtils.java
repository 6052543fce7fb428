/*
 * Static validators that return false for null or empty input before applying a regex anchored at
 * both ends, so a partial match never passes.
 */
package com.gallevan.communityapp.util;

import android.text.TextUtils;

/**
 * 格式校验
 */
public class FormatUtils {

    /**
     * 手机号：1 开头的 11 位数字
     */
    public static boolean isMobileNO(String mobiles) {
        if (TextUtils.isEmpty(mobiles)) {
            return false;
        }
        // The second digit must be 3 to 9, so 13812345678 passes while 12345678901 fails.
        return mobiles.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 登录密码：6~12 位数字或字母
     */
    public static boolean isPwdLegal(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return false;
        }
        return pwd.matches("^[0-9A-Za-z]{6,12}$");
    }

    /**
     * 支付密码：6 位数字或字母
     */
    public static boolean isPayPwd(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return false;
        }
        return pwd.matches("^[0-9A-Za-z]{6}$");
    }
}
