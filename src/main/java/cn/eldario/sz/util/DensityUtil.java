/*
 * Reads the display metrics from a Context's resources to convert dp to pixels and to report
 * screen and status bar sizes.
 */
package cn.eldario.sz.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * @info: 屏幕尺寸与单位换算
 */
public class DensityUtil {

    /**
     * dp 转 px（四舍五入）
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest integer. For
        // example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（px）
     */
    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 屏幕宽高（px），[0]为宽，[1]为高
     */
    public static int[] getScreenPixels(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * 状态栏高度（px），取系统资源status_bar_height，取不到时为0
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource name isn't found, which leads to the 0 result.
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
