/*
 * Shares fixed-pattern SimpleDateFormat instances and parses the two full date-time patterns into
 * epoch milliseconds. Each parse method locks on the format object it uses, because
 * SimpleDateFormat keeps mutable state and is not thread-safe.
 */
package cn.eldario.sz.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * @info: 日期格式及转换（格式对象为共用的静态实例）
 */
public class DateUtil {

    /** 2016-03-08 14:05:09 */
    public static final SimpleDateFormat yyyy_MM_dd_HHmmss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /** 20160308140509 */
    public static final SimpleDateFormat yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
    /** 20160308_140509 */
    public static final SimpleDateFormat yyyyMMdd_HHmmss = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
    /** 20160308 */
    public static final SimpleDateFormat shortyyyyMMdd = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    /** 14:05 */
    public static final SimpleDateFormat HHmm = new SimpleDateFormat("HH:mm", Locale.CHINA);

    /**
     * yyyyMMddHHmmss 格式的时间转为毫秒数，无法解析时返回 defaultValue
     */
    public static long getTimeLong(String time, int defaultValue) {
        // Null or empty input returns defaultValue without parsing, and the int default is widened
        // to long.
        if (StringUtil.isNullOrEmpty(time)) {
            return defaultValue;
        }
        try {
            synchronized (yyyyMMddHHmmss) {
                // Leading and trailing spaces are trimmed first, and parsing uses the device's
                // default time zone. DateFormat.parse may stop before the end of the string, so
                // trailing text after a valid time is ignored.
                return yyyyMMddHHmmss.parse(time.trim()).getTime();
            }
        } catch (ParseException e) {
            return defaultValue;
        }
    }

    /**
     * yyyy-MM-dd HH:mm:ss 格式的时间转为毫秒数，无法解析时返回0
     */
    public static long getMillisecondsFromString(String time) {
        if (StringUtil.isNullOrEmpty(time)) {
            return 0;
        }
        try {
            synchronized (yyyy_MM_dd_HHmmss) {
                return yyyy_MM_dd_HHmmss.parse(time.trim()).getTime();
            }
        } catch (ParseException e) {
            return 0;
        }
    }
}
