/*
 * Holds process-wide state for the app. onCreate stores the single instance in a static field,
 * then sets up speech, action statistics, a broadcast receiver, the chat and core service
 * bindings, location, a debugging bridge, a crash handler and analytics, in that order. User info
 * and the login flag live in static fields. Chat, group and wifi values are passed between screens
 * through plain getters and setters. The quit and clear methods finish every activity in the
 * shared list, and getUserInfo and getOpenFireUid fall back to values saved in SharedPrefHelper
 * when nothing is set.
 */
package cn.eldario.sz.application;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.TelephonyManager;

import cn.eldario.sz.action.AirActionStatistical;
import cn.eldario.sz.bluetooth.BluetoothUtil;
import cn.eldario.sz.contactlist.bean.GroupInfo;
import cn.eldario.sz.crash.CrashHandler;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.login.bean.UserInfo;
import cn.eldario.sz.receiver.RestartServiceReceiver;
import cn.eldario.sz.service.util.ChatServiceHandler;
import cn.eldario.sz.service.util.CoreServiceHandler;
import cn.eldario.sz.thirdplatform.location.GdLocationUtil;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.StringUtil;

import com.facebook.stetho.Stetho;
import com.iflytek.cloud.SpeechUtility;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

/**
 * @DESC: 全局单例对象
 */
public class SoftApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Assigned first thing in onCreate, so any read before the process's Application is created
     * returns null.
     */
    public static SoftApplication softApplication;
    /**
     * Static, so it outlives any activity. Null means it was never set or was cleared by logout,
     * and getUserInfo then rebuilds it from stored preferences.
     */
    private static UserInfo userInfo;
    /**
     * Non-null exactly while a receiver is registered, which lets initReceiver and
     * unRegisterReceiver each act at most once.
     */
    private BroadcastReceiver receiver;
    public boolean isAppUpgrading = false;
    /**
     * Changed only by setLoginStatus and logout.
     */
    private static boolean isLogin;

    /**
     * Static and shared; clearAllActivity, destoryActivity and quit finish its entries and empty
     * it, skipping null entries.
     */
    public static List<Activity> unDestroyActivityList = new ArrayList<Activity>();
    private List<Message> messageList;
    private List<String> groupChatSelectPerson;
    /**
     * Reset to 0 by logout.
     */
    public long action_start_time = 0;
    private String currentChatFid;
    private String groupName;
    private String groupjid;
    private String groupNameToOpen;
    private List<Message> groupMessageList;
    public String openFireUid;
    private String wifiitem;
    private String wifipw;
    private String devicetype_jump;
    private String jumptofriendlist;
    private String naturalname;
    private String groupmaxnumbers;
    private List<GroupInfo> groupInfoList;
    /**
     * Initialized to false so the getters return non-null until a setter passes null; a null then
     * fails when a caller unboxes it.
     */
    private Boolean deleteSomeOneAllChatRecord = false;
    private Boolean deleteSomeGroupChatRecord = false;
    private ScanResult mwifi;


    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before initActionAnalysis, which calls getSystemService on this static field
        // and would throw if it were still null.
        softApplication = this;
        // 初始化讯飞语音
        SpeechUtility.createUtility(SoftApplication.this, "appid=" + "YOUR_IFLYTEK_APPID");
        // 初始化应用
        initActionAnalysis();
        initReceiver();
        // 蓝牙状态保存
        BluetoothUtil.saveBluetoothState();
        // 启动服务的入口
        ChatServiceHandler.getInstance().bindChatBinder(softApplication);
        // Both service handlers get the application context through the static instance assigned
        // above.
        CoreServiceHandler.getInstance().bindCoreBinder(softApplication);
        GdLocationUtil.getInstance().init(SoftApplication.this);

        //调试
        Stetho.initialize(
                Stetho.newInitializerBuilder(SoftApplication.this)
                        .enableDumpapp(
                                Stetho.defaultDumperPluginsProvider(SoftApplication.this))
                        .enableWebKitInspector(
                                Stetho.defaultInspectorModulesProvider(SoftApplication.this))
                        .build());

        //bug跟踪
        CrashHandler mCrashHandler = CrashHandler.getInstance();
        // Installed only after the earlier setup steps, so a failure in those steps happens before
        // this handler is in place.
        mCrashHandler.init(SoftApplication.this);


        // 友盟对上传的统计数据进行加密
        AnalyticsConfig.enableEncrypt(true);
        // 友盟关闭调试模式
        MobclickAgent.setDebugMode(false);
        // Turns on the analytics SDK's own per-activity duration tracking.
        MobclickAgent.openActivityDurationTrack(true);
        MobclickAgent.updateOnlineConfig(this);

    }

    /**
     * 定义检测StrictMode
     */
    private void enabledStrictMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // StrictMode exists only from API 9, hence the guard; penaltyDeath makes any detected
            // thread-policy violation crash the process.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll()
                    .penaltyLog().penaltyDeath().build());
        }
    }

    /**
     * 定义广播接受者以及注册
     */
    public void initReceiver() {
        // Skips a second registration, so calling this twice keeps the first receiver.
        if (receiver == null) {
            receiver = new RestartServiceReceiver();
            final IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            // TIME_TICK arrives once a minute and reaches only receivers registered in code, as
            // this one is.
            filter.addAction("android.intent.action.TIME_TICK");
            filter.addAction("com.action.repeat");
            // The maximum priority puts this receiver ahead of lower-priority receivers for
            // ordered broadcasts of these actions.
            filter.setPriority(Integer.MAX_VALUE);
            registerReceiver(receiver, filter);
        }
    }

    /**
     * 解除广播接受者
     */
    public void unRegisterReceiver() {
        if (receiver != null) {
            // The null check avoids unregistering twice, which throws IllegalArgumentException;
            // resetting to null lets initReceiver register again later.
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * 行为统计初始化配置
     */
    private void initActionAnalysis() {
        TelephonyManager mTelephonyManager = (TelephonyManager) softApplication
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Starts empty so the statistics setup gets a non-null id when there is no telephony
        // service; getDeviceId itself may still return null.
        String deviceId = "";
        if (mTelephonyManager != null) {
            deviceId = mTelephonyManager.getDeviceId();
        }
        AirActionStatistical.initAtatistical(softApplication, deviceId);
    }

    /**
     * 清楚全部Activity
     */
    public void clearAllActivity() {
        // finish only requests destruction, so the activities go away later and do not edit this
        // list while it is being iterated.
        for (final Activity activity : unDestroyActivityList) {
            if (activity != null) {
                activity.finish();
            }
        }
        // Clearing after the loop, not inside it, avoids a ConcurrentModificationException.
        unDestroyActivityList.clear();
    }

    /**
     * 将所有的Activity一并摧毁
     */
    public static void destoryActivity() {
        // Does the same work as clearAllActivity, but as a static method it needs no instance.
        for (final Activity activity : unDestroyActivityList) {
            if (activity != null) {
                activity.finish();
            }
        }
        unDestroyActivityList.clear();
    }

    /**
     * 应用退出，清除对象
     */
    public void quit() {
        for (final Activity activity : unDestroyActivityList) {
            if (activity != null) {
                activity.finish();
            }
        }
        unDestroyActivityList.clear();
        // Runs after the activities are finished, so in-memory user state is dropped last.
        logout();
    }

    /**
     * 登出应用，清楚用户数据
     */
    public void logout() {
        // Stored preferences are left alone, so the next getUserInfo rebuilds a user from the
        // saved user id and account.
        userInfo = null;
        action_start_time = 0;
        isLogin = false;

    }

    /**
     * 设置用户数据
     */
    public void setUserInfo(UserInfo result) {
        // Passing null makes the next getUserInfo rebuild the user from preferences.
        SoftApplication.userInfo = result;
    }

    /**
     * 判断用户的登录状态
     */
    public boolean isLogin() {

        return isLogin;
    }

    /**
     * 获取用户信息
     */
    public UserInfo getUserInfo() {
        // Lazy fallback. After logout, this returns a new UserInfo whose user_id is
        // spf.getUserId() and user_name is spf.getCurrentAccount(), with other fields at their
        // defaults. The object is cached, so later calls return the same one.
        if (userInfo == null) {
            SharedPrefHelper spf = SharedPrefHelper.getInstance();
            userInfo = new UserInfo();
            userInfo.user_id = spf.getUserId();
            userInfo.user_name = spf.getCurrentAccount();
        }
        return SoftApplication.userInfo;
    }

    /**
     * 设置登录状态
     */
    public void setLoginStatus(boolean b) {

        SoftApplication.isLogin = b;
    }


    public List<String> getGroupChatSelectPerson() {
        return groupChatSelectPerson;
    }

    public void setGroupChatSelectPerson(List<String> groupChatSelectPerson) {
        this.groupChatSelectPerson = groupChatSelectPerson;
    }


    public String getGroupmaxnumbers() {
        return groupmaxnumbers;
    }

    public void setGroupmaxnumbers(String groupmaxnumbers) {
        this.groupmaxnumbers = groupmaxnumbers;
    }

    public Boolean getDeleteSomeGroupChatRecord() {
        return deleteSomeGroupChatRecord;
    }

    public void setDeleteSomeGroupChatRecord(Boolean deleteSomeGroupChatRecord) {
        this.deleteSomeGroupChatRecord = deleteSomeGroupChatRecord;
    }

    public String getJumptofriendlist() {
        return jumptofriendlist;
    }

    public void setJumptofriendlist(String jumptofriendlist) {
        this.jumptofriendlist = jumptofriendlist;
    }

    public String getNaturalname() {
        return naturalname;
    }

    public void setNaturalname(String naturalname) {
        this.naturalname = naturalname;
    }

    public String getGroupjid() {
        return groupjid;
    }

    public void setGroupjid(String groupjid) {
        this.groupjid = groupjid;
    }

    public String getGroupNameToOpen() {
        return groupNameToOpen;
    }

    public void setGroupNameToOpen(String groupNameToOpen) {
        this.groupNameToOpen = groupNameToOpen;
    }

    public void setOpenFireUid(String openFireUid) {
        this.openFireUid = openFireUid;
    }

    public String getOpenFireUid() {
        // Null or empty falls back to the stored current account, which is cached in the field.
        // For example, after setOpenFireUid("") this returns the saved account.
        if (StringUtil.isNullOrEmpty(openFireUid)) {
            openFireUid = SharedPrefHelper.getInstance().getCurrentAccount();
        }
        return openFireUid;

    }

    /**
     * Holds the id of the friend in the current chat; null until set.
     */
    public void setCurrrentChatFriendId(String fid) {
        currentChatFid = fid;
    }

    public String getCurrrentChatFriendId() {
        return currentChatFid;
    }

    public void setCurrentGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getCurrentGroupName() {
        return groupName;
    }

    /**
     * Keeps the caller's list reference as is, so later changes to that list show up here.
     */
    public void setGroupMessageList(List<Message> groupMessageList) {
        this.groupMessageList = groupMessageList;
    }

    public List<Message> getGroupMessageList() {
        return groupMessageList;
    }

    /**
     * Like the group list, this keeps the caller's reference rather than copying it.
     */
    public void setMessageList(List<Message> messageList) {
        this.messageList = messageList;
    }

    public List<Message> getMessageList() {
        return messageList;
    }

    public String getWifiitem() {
        return wifiitem;
    }

    public void setWifiitem(String wifiitem) {
        this.wifiitem = wifiitem;
    }

    public String getWifipw() {
        return wifipw;
    }

    public void setWifipw(String wifipw) {
        this.wifipw = wifipw;
    }

    public ScanResult getMwifi() {
        return mwifi;
    }

    /**
     * The chosen wifi scan result, read back with getMwifi; null until set.
     */
    public void setMwifi(ScanResult mwifi) {
        this.mwifi = mwifi;
    }

    public String getDevicetype_jump() {
        return devicetype_jump;
    }

    public void setDevicetype_jump(String devicetype_jump) {
        this.devicetype_jump = devicetype_jump;
    }

    /**
     * Returns the boxed value, which is null only if the setter was given null.
     */
    public Boolean getDeleteSomeOneAllChatRecord() {
        return deleteSomeOneAllChatRecord;
    }

    public void setDeleteSomeOneAllChatRecord(Boolean deleteSomeOneAllChatRecord) {
        this.deleteSomeOneAllChatRecord = deleteSomeOneAllChatRecord;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The only lifecycle callback with behaviour: it logs the created activity's simple class
        // name; the rest are empty.
        LogUtil.log(getClass(), "onActivityCreated : " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
