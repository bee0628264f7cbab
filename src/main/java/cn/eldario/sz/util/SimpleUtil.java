/*
 * Converts user-entered time strings into the compact digit formats used for timing and builds
 * time-based IDs. Each call creates its own SimpleDateFormat, so no formatter state is shared
 * between threads. Parse failures reach the caller as ParseException.
 */
package cn.eldario.sz.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @info: 定时用的时间字符串转换
 */
public class SimpleUtil {

    /**
     * "yyyy-M-d HH:mm:ss" 转为下发的执行时间 yyyyMMddHHmmss，例如 "2016-3-8 09:30:00" 得到
     * "20160308093000"
     */
    public static String toExecTime(String time) throws ParseException {
        // Single-digit months and days are accepted on input, and the output always pads them to
        // two digits.
        Date date = new SimpleDateFormat("yyyy-M-d HH:mm:ss", Locale.CHINA).parse(time);
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(date);
    }

    /**
     * "HH:mm" 转为场景中的执行时间 HHmm，例如 "9:05" 得到 "0905"
     */
    public static String toSceneTime(String time) throws ParseException {
        // Only hours and minutes are parsed; the date part defaults to the epoch day and is not in
        // the output.
        Date date = new SimpleDateFormat("H:mm", Locale.CHINA).parse(time);
        return new SimpleDateFormat("HHmm", Locale.CHINA).format(date);
    }

    /**
     * 以当前时间生成的编号 yyyyMMddHHmmssSSS
     */
    public static String newTimeId() {
        // The ID has millisecond precision, so two calls within the same millisecond give the same
        // ID.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
    }
}
