/*
 * Reads the running app's version code and name from the PackageManager, and the OS release
 * string. Both app lookups go through one helper that turns a failed lookup into null, which the
 * public getters map to 0 or an empty string.
 */
package cn.eldario.sz.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * @info: 应用及系统版本信息
 */
public class AppInfoUtil {

    /**
     * 当前应用的versionCode，取不到时为0
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 当前应用的versionName，取不到时为""
     */
    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 系统版本，例如 "5.1.1"
     */
    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Looks up this app's own package with no extra flags, which is enough for the version
            // fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
