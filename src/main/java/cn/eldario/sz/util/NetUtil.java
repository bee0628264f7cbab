/*
 * Answers connectivity questions through ConnectivityManager and reads the device ID through
 * TelephonyManager. The two network checks return false for a null context or a missing service
 * instead of throwing. getIMEI returns an empty string when no ID is obtained. Each call asks the
 * system service afresh and keeps no state.
 */
package cn.eldario.sz.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * @info: 网络状态工具
 */
public class NetUtil {

    /**
     * 当前是否有可用（已连接）的网络
     */
    public static boolean isNetDeviceAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // getActiveNetworkInfo is null when no network is active, and isConnected also rules out a
        // network that is still connecting.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 当前是否已连上wifi
     */
    public static boolean isWifiActive(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // This checks the Wi-Fi network only, so a phone on mobile data alone gives false here
        // while isNetDeviceAvailable gives true.
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /**
     * 手机的IMEI，取不到（无电话模块或无权限）时返回""
     */
    public static String getIMEI(Context context) {
        String imei = null;
        // Only SecurityException is caught; it is logged through LogUtil.e and leaves imei null.
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            LogUtil.e("getIMEI : " + e.getMessage());
        }
        // Callers get an empty string rather than null, so they can use the result without a null
        // check.
        return imei == null ? "" : imei;
    }
}
