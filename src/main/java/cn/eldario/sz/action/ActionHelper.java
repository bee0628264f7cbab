/*
 * Both public methods funnel into saveAction, which fills in only the fields for its kind of event
 * and writes one row through the DAO held by AirActionStatistical.
 */
package cn.eldario.sz.action;

import cn.eldario.sz.action.bean.ActionBean;
import cn.eldario.sz.application.SoftApplication;
import cn.eldario.sz.util.LogUtil;

/**
 * 记录页面与按钮行为，供核心服务(AGA0)上传。每条记录带本次使用的开始时间
 * SoftApplication.action_start_time（为0时以当前时间开始新的一次使用，退出登录时清0）。
 * 统计未初始化时不记录；记录失败不影响调用方。
 */
public class ActionHelper {

    /**
     * 按钮点击
     */
    public static void buttonAction(String buttonAction) {
        saveAction(buttonAction, null, null);
    }

    /**
     * 页面状态
     *
     * @param statues    onStart / onStop
     * @param pageAction 页面（Activity类名）
     */
    public static void pagestatuesAction(String statues, String pageAction) {
        saveAction(null, pageAction, statues);
    }

    private static void saveAction(String buttonAction, String pageAction, String pageStatues) {
        ActionDao actionDao = AirActionStatistical.getActionDao();
        // Statistics not initialised yet: the event is dropped without error.
        if (actionDao == null) {
            return;
        }
        long now = System.currentTimeMillis();
        long startTime = now;
        SoftApplication application = SoftApplication.softApplication;
        if (application != null) {
            // The first event opens the session. An event at 1000 sets the start to 1000, and a
            // later one at 5000 is stored with start 1000 and exec 5000. Without the application
            // object, each event is stored with its own time as the start.
            if (application.action_start_time == 0) {
                application.action_start_time = now;
            }
            startTime = application.action_start_time;
        }
        ActionBean bean = new ActionBean();
        bean.setStartTime(String.valueOf(startTime));
        bean.setExecTime(String.valueOf(now));
        bean.setButtonAction(buttonAction);
        bean.setPageAction(pageAction);
        bean.setPageStatues(pageStatues);
        try {
            actionDao.saveAction(bean);
        } catch (Exception e) {
            LogUtil.e(ActionHelper.class, "save action failed : " + e.getMessage());
        }
    }
}
