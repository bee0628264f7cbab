/*
 * Small string helpers: a blank check that treats whitespace-only text as empty, its negation, and
 * two-digit padding for numbers.
 */
package cn.eldario.sz.util;

/**
 * @info: 字符串工具类
 */
public class StringUtil {

    /**
     * null、空串或只含空白字符时返回true
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 与isNullOrEmpty相反
     */
    public static boolean isNotNull(String str) {
        return !isNullOrEmpty(str);
    }

    /**
     * 小于10的数字前补0，例如 5 返回 "05"，12 返回 "12"
     */
    public static String addZreoIfLessThanTen(int num) {
        // Negative numbers are not padded, so -5 gives "-5", and numbers of 10 or more are
        // returned as they are.
        if (num >= 0 && num < 10) {
            return "0" + num;
        }
        return String.valueOf(num);
    }
}
