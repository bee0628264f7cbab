/*
 * Validates input fields with precompiled regular expressions and simple length checks. Each
 * method returns false for null input instead of throwing.
 */
package cn.eldario.sz.util;

import java.util.regex.Pattern;

/**
 * @info: 输入格式校验
 */
public class VerifyCheck {

    /** 11位手机号，1开头、第二位3-9 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /** 6-18位字母或数字 */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,18}$");
    /** 设备名称最长字数 */
    private static final int DEVICE_NAME_MAX = 20;

    public static boolean isMobilePhoneVerify(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    public static boolean isEmailVerify(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean isPasswordVerify(String pwd) {
        return pwd != null && PASSWORD.matcher(pwd).matches();
    }

    /**
     * 两次输入的密码是否一致
     */
    public static boolean isPwdEqualsConfirmPwd(String pwd, String confirmPwd) {
        // A null pwd returns false, and two empty strings count as equal.
        return pwd != null && pwd.equals(confirmPwd);
    }

    /**
     * 设备名称不为空且不超过20个字
     */
    public static boolean isDeviceNameVerify(String name) {
        // Length is counted after trimming and in UTF-16 units, so leading and trailing spaces do
        // not count toward the limit.
        return StringUtil.isNotNull(name) && name.trim().length() <= DEVICE_NAME_MAX;
    }
}
