/*
 * Each list is numbered from "01" in array order. The lazily created singleton fills both maps
 * once in its constructor, and lookups only read them afterwards.
 */
package cn.eldario.sz.action;

import java.util.HashMap;
import java.util.Map;

/**
 * 行为名称到上传编号的对照。页面按Activity类名，按钮按记录时的名称；
 * "device_tempAdd_<温度>" 的编号为前缀编号加温度。没有编号的行为不上传。
 */
public class ActionMapUtil {

    private static final String TEMP_ADD_PREFIX = "device_tempAdd_";

    private static ActionMapUtil instance;

    /** 页面类名 -> 编号 */
    public Map<String, String> actionPageMap = new HashMap<String, String>();
    /** 按钮名称 -> 编号 */
    private Map<String, String> actionButtonMap = new HashMap<String, String>();

    /**
     * Array order fixes the codes: WelcomeActivity is "01" and the tenth entry,
     * ChatDeviceActivity, is "10". Inserting or reordering entries shifts every later code.
     */
    private static final String[] PAGES = {
            "WelcomeActivity", "LoginActivity", "Regist", "GuideActivityFir", "GuideActivityS",
            "GuideActivityT", "GuideActivityFor", "HomeFragmentActivity", "ChatDeviceNewActivity",
            "ChatDeviceActivity", "ChatActivity", "SingleChatDeviceSettingActivity",
            "SingleChatSettingActivity", "SetDeviceActivity", "SortInfraActivity", "InfraListActivity",
            "NewHistoryPowerActivity", "CModelActivity", "CAddTimingActivity", "ModelActivity",
            "SetTimeActivity", "FriendDetailActivity", "FriendInfoActivity", "FriendMark", "ChatDetail",
            "ChatAddGroup", "GroupInfoActivity", "QRcodeShareActivity", "SystemMsgActivity",
            "WebActivity", "FeedbackActivity", "SettingActivity", "ElecPriceSetting",
            "ChangePasswordActivity", "AboutUs", "FunctionInfo", "InfoDetailActivity",
            "StatisticalActivity", "WarnActivity", "WifiSetting", "BluetoothActivity",
            "SetServerIPActivity", "ModeSetActivity", "SettingElecActivity",
            "ModeDeviceListChoiceActivity", "FactoryService", "FeedBack"};

    /**
     * Numbered the same way as PAGES; the prefix itself is the 27th entry, so its code is "27".
     */
    private static final String[] BUTTONS = {
            "进入插空", "button_groupchat", "device_history", "device_send", "device_KG_AIR",
            "device_timing", "device_KG", "device_model", "device_temp", "device_timing_air",
            "device_windspeed", "device_windoption", "device_model_auto", "device_model_cold",
            "device_model_hot", "device_model_wet", "device_model_wind", "device_windoption_auto",
            "device_windoption_hor", "device_windoption_oblique", "device_windoption_ver",
            "device_wind_auto", "device_wind_big", "device_wind_middle", "device_wind_small",
            "set_device_type", TEMP_ADD_PREFIX};

    private ActionMapUtil() {
        for (int i = 0; i < PAGES.length; i++) {
            actionPageMap.put(PAGES[i], code(i + 1));
        }
        for (int i = 0; i < BUTTONS.length; i++) {
            actionButtonMap.put(BUTTONS[i], code(i + 1));
        }
    }

    public static synchronized ActionMapUtil getInstance() {
        if (instance == null) {
            instance = new ActionMapUtil();
        }
        return instance;
    }

    /**
     * 按钮的编号，例如 "device_tempAdd_26" 得到前缀编号加 "_26"；没有编号时为null
     */
    public String getButtonActionValue(String buttonAction) {
        if (buttonAction == null) {
            return null;
        }
        // Example: "device_tempAdd_26" gives "27" + "_" + "26" = "27_26". The bare prefix with
        // nothing after it fails the length test and is looked up as an ordinary name, giving
        // "27".
        if (buttonAction.startsWith(TEMP_ADD_PREFIX) && buttonAction.length() > TEMP_ADD_PREFIX.length()) {
            return actionButtonMap.get(TEMP_ADD_PREFIX) + "_" + buttonAction.substring(TEMP_ADD_PREFIX.length());
        }
        // Names in neither the prefix case nor the map return null.
        return actionButtonMap.get(buttonAction);
    }

    private static String code(int i) {
        // Zero-pads single digits: 7 becomes "07" and 12 stays "12". Values of 100 or more would
        // give three digits.
        return i < 10 ? "0" + i : String.valueOf(i);
    }
}
