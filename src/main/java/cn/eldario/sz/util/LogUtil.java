/*
 * Wraps android.util.Log so that info and error messages are written only while the static isLog
 * flag is true, tagged with TAG or with the simple name of the given class.
 */
package cn.eldario.sz.util;

import android.util.Log;

/**
 * @info: 日志输出工具，isLog 为false时不输出（设置页长按可切换）
 */
public class LogUtil {

    private static final String TAG = "kongkong";

    /**
     * It is public and mutable and is read on every call, so changing it affects all callers at
     * once.
     */
    public static boolean isLog = true;

    public static void log(String msg) {
        if (isLog) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    /**
     * A null class falls back to TAG, and String.valueOf turns a null message into the text
     * "null".
     */
    public static void log(Class<?> clazz, String msg) {
        if (isLog) {
            Log.i(clazz == null ? TAG : clazz.getSimpleName(), String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (isLog) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void e(Class<?> clazz, String msg) {
        if (isLog) {
            Log.e(clazz == null ? TAG : clazz.getSimpleName(), String.valueOf(msg));
        }
    }
}
