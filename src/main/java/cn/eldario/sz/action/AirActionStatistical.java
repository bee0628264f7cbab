/*
 * Holds the single ActionDao that ActionHelper writes through. It stays null until initAtatistical
 * runs, each later call replaces it, and the device id is only logged.
 */
package cn.eldario.sz.action;

import android.content.Context;

import cn.eldario.sz.util.LogUtil;

/**
 * 行为统计的初始化：应用启动时打开行为记录库，之后ActionHelper把页面与按钮行为写入其中
 */
public class AirActionStatistical {

    private static ActionDao actionDao;

    /**
     * @param context  应用
     * @param deviceId 手机IMEI，可能为空
     */
    public static void initAtatistical(Context context, String deviceId) {
        actionDao = new ActionDao(context);
        LogUtil.log(AirActionStatistical.class, "init action statistical, device : " + deviceId);
    }

    /**
     * 未初始化时为null
     */
    static ActionDao getActionDao() {
        return actionDao;
    }
}
