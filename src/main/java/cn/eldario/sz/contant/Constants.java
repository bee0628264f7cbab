/*
 * Gathers app-wide constants: the config file name, scene and execution keywords, broadcast
 * actions, IM push and device command codes, XMPP and DNS settings, and lookup tables for
 * instructions, voice phrases and serial-number prefixes. Most members are final; DNS_OPEN,
 * DNS_QUERY, DNS_REGISTER and DIFF_TIME are plain statics, so one assignment changes them for
 * every reader in the process. MAP_INST and MAP_VOICE are filled by static initializers when the
 * class first loads, while gettypemap builds a new map on every call.
 */
package cn.eldario.sz.contant;

import java.util.HashMap;
import java.util.Map;

/**
 * 常量
 */
public class Constants {

    public static final String APP_CONFIG_FILE_NAME = "AppConfig.json";

    // 场景围栏
    public static final String SCENE_FENCE_IN = "intofence";
    public static final String SCENE_FENCE_OUT = "leavefence";
    public static final String SCENE_FENCE_HOME = "backhome";
    // 执行模式
    public static final String MODEL_AUTO = "auto";
    // 执行类型
    public static final String TIME_TYPE_IMME = "IMME"; // 立即执行
    public static final String TIME_TYPE_DELAY = "DELAY"; // 延时执行
    public static final String TIME_TYPE_CERT = "CERT"; // 定时执行
    // 缓存开关
    public static final boolean CACHE_ENABLE = true;
    // 该方案的缓存刷新时间（秒）
    public static final int CACHE_TIME = 300;
    /**
     * Sender and receiver must use these action strings literally, since an intent filter matches
     * actions by exact text.
     */
    public static final String BROADCAST_IM_PUSH_STATUES = "com.action.im.push.statues";
    public static final String BROADCAST_IM_PUSH_REBOUND = "com.action.im.push.rebound";
    public static final String BROADCAST_IM_PUSH_INFRA = "com.action.im.push.infra";
    /** The signature permission that the push broadcasts are sent and received with. */
    public static final String PERMISSION_IM_PUSH = "cn.eldario.sz.permission.IM_PUSH";
    public static final String BROADCAST_XMPP_RECONNECTED = "com.action.xmpp.reconnected";
    //错误码
    public static final int ERROR_CODE_OK = 0;

    /**
     * The separator has no regex metacharacters, so String.split matches it literally:
     * "a_and_b".split("_and_") gives "a" and "b".
     */
    public static final String XMPP_NICKNAME_SEPARATOR = "_and_";
    public static final String CONTACT_PERSON_SORT = "家人";
    public static final String CONTACT_DEVICE_NAME = "控控";
    /**
     * Each account name pairs with the nickname declared after it: US_NAME with US_NICKNAME, and
     * FACTORY_NAME with FACTORY_NICKNAME.
     */
    public static final String IM_CONTACT_US_NAME = "support_account";
    public static final String IM_CONTACT_US_NICKNAME = "控控服务";
    public static final String IM_CONTACT_FACTORY_NAME = "vendor_account";
    public static final String IM_CONTACT_FACTORY_NICKNAME = "厂家服务";
    // 如果有需要直接查询后台的动作，需要定义action
    public static final String ACTION_NEED_FLUSH_FRIEND_LIST = "com.action.needFlushFriendList";
    public static final String ACTION_REPEAT = "com.action.repeat";
    public static final String ACTION_DELETE_FRIEND_SUCCEED = "com.action.delete.friend.succeed";
    // 信息推送push
    public static final String IM_PUSH_STATUES = "N0A0";
    public static final String IM_PUSH_INFRA_CHANGE = "N1A0";
    public static final String IM_PUSH_INFRA_CHANGE_TY = "N1A1";
    public static final String IM_PUSH_REBOUND = "N2A0";
    public static final String IM_PUSH_ADDRESS = "N3A0";
    public static final String IM_PUSH_INFRA_UPDATE = "N4A0";
    public static final String IM_PUSH_ANOTHER_STATUES = "N5A0";
    // 语音服务AppId
    public static final String SPEECH_CONSTANT_APP_ID = "YOUR_SPEECH_APP_ID";
    //  命令字
    public static final String CMD_MSG_SHOW = "A7B4";
    public static final String CMD_FAMILY = "A0A0";
    public static final String CMD_FAMILY_RTN_SUCCEED = "A0B0";
    public static final String CMD_FAMILY_RTN_FAIL = "A0B2";
    public static final String CMD_FAMILY_UPDATE = "A6A0";
    public static final String CMD_FAMILY_ADD_SUCCEED = "A6B0";
    public static final String CMD_SEND_MSG = "A7A0";
    public static final String CMD_SEND_MSG_SUCCEED = "A7B0";
    public static final String CMD_SEND_MSG_FAIL = "A7B2";
    //绑定
    public static final String CMD_BINDING_DEVICE = "F0A0";
    public static final String CMD_BINDING_DEVICE_SUCCEED = "F0B0";
    public static final String CMD_BINDING_DEVICE_FAIL = "F0B2";
    //发送地址簿命令
    public static final String CMD_SEND_ADDRESS = "A8A0";
    public static final String CMD_SEND_ADDRESS_ORDER_SUCCEED = "A8B0";
    public static final String CMD_SEND_ADDRESS_ORDER_FAIL = "A8B2";
    //编辑模式
    public static final String CMD_EDIT_MODEL = "ADA0";
    public static final String CMD_EDIT_MODEL_SUCCEED = "ADB0";
    public static final String CMD_EDIT_MODEL_FAIL = "ADB2";
    //下发执行模式指令
    public static final String CMD_EXECUTE = "AEA0";
    public static final String CMD_EXECUTE_SUCCEED = "AEB0";
    public static final String CMD_EXECUTE_FAIL = "AEB2";
    //获取模式
    public static final String CMD_GET_MODEL = "ACA0";
    public static final String CMD_GET_MODEL_SUCCEED = "ACB0";
    public static final String CMD_GET_MODEL_FAIL = "ACB2";
    //健康上报
    public static final String CMD_HEALTH_REPORT = "M1A0";
    public static final String CMD_HEALTH_REPORT_FAIL = "M1B2";
    //通用查询指令
    public static final String CMD_COMMON_QUERY = "D8A0";
    public static final String CMD_COMMON_QUERY_SUCCEED = "D8B0";
    //设备查询指令
    public static final String CMD_DEVICE_INFO_SUCCEED = "D9B0";
    //公共查询指令
    public static final String CMD_PUBLIC_INFO = "A9A0";
    public static final String CMD_PUBLIC_INFO_SUCCEED = "A9B0";
    //获取执行指令
    public static final String CMD_GET_ORDER = "A3A0";
    public static final String CMD_GET_ORDER_SUCCEED = "A3B0";
    public static final String CMD_GET_ORDER_FAIL = "A3B2";
    //执行结果
    public static final String CMD_RESULT = "A4A0";
    public static final String CMD_RESULT_SUCCEED = "A4B0";
    public static final String CMD_CLEAR_ORDER = "ABA0";
    public static final String CMD_CLEAR_ORDER_SUCCEED = "ABB0";
    public static final String CMD_DELETE_MODEL = "AHA0";
    public static final String CMD_DELETE_MODEL_SUCCEED = "AHB0";
    public static final String CMD_SET_THREDHOLD = "AIA0";
    public static final String CMD_SET_THREDHOLD_SUCCEED = "AIB0";
    public static final String CMD_EXECUTE_MODEL = "AFA0";
    public static final String CMD_EXECUTE_MODEL_SUCCEED = "AFB0";
    public static final String CMD_EXECUTE_MODEL_FAIL = "AFB2";
    public static final String CMD_UPLOAD_ACTION = "AGA0";
    public static final String CMD_UPLOAD_ACTION_SUCCEED = "AGB0";
    public static final String CMD_UNBIND_DEVICE = "AVA0";
    //固件升级
    public static final String CMD_UPDATE_ROM = "AXA0";
    public static final String CMD_UPDATE_ROM_SUCC = "AXB0";
    public static final String CMD_CHECK_ROM = "AWA0";
    public static final String CMD_CHECK_ROM_SUCC = "AWB0";
    //版本检查
    public static final String CMD_CHECK_APP_VERSION = "A5A0";
    public static final String CMD_CHECK_APP_VERSION_SUCCEED = "A5B0";
    public static final String CMD_CHECK_APP_VERSION_FAIL = "A5B2";
    //分享二维码
    public static final String CMD_QRCODE_SHARE = "AKA0";
    public static final String CMD_QRCODE_SHARE_SUCC = "AKB0";
    //二维码开关
    public static final String CMD_QRCODE_SWITCH = "AMA0";
    //电费设置
    public static final String CMD_SET_ELEC_PRICE="AZA0";
    //聊天开关
    public static final String CMD_CHAT_CHANGE ="F8A0";
    public static final String CMD_CHAT_CHANGE_SUCCEED ="F8B0";

    public static final String TAG = "IM";

    /**
     * XMPP配置的SharedPreferences名称
     */
    public static final String SHARED_PREF_XMPP_CONFIG = "com.bw.acrophone.xmppconfig";

    public static final int XMPP_TIME_OUT = 30000;

    /**
     * String filters, unlike the int tags in FriendInfo; "all" has no int counterpart.
     */
    public static final String FRIEND_TYPE_ALL = "all";
    public static final String FRIEND_TYPE_PERSON = "person";
    public static final String FRIEND_TYPE_DEV = "dev";

    // 连接超时
    public static final int CONNECT_TIMEOUT = 60;

    // 调试环境，如果要用测试环境的DNS需要打开
    public static boolean DNS_OPEN = false;

    // DNS查询、注册地址
    public static String DNS_QUERY = "http://dns.service.example/dns/api/ip/query/%s";
    public static String DNS_REGISTER = "http://dns.service.example/dns/api/ip/regist/%s";

    /**
     * Maps an instruction code made of a letter, a sign and a step to readable text. get("T+1")
     * returns the text for raising the temperature by one degree, and an unlisted code such as
     * "T+3" returns null.
     */
    public static final HashMap<String, String> MAP_INST = new HashMap<String, String>();
    static {
        MAP_INST.put("T+1", "温度升高1度");
        MAP_INST.put("T+2", "温度升高2度");
        MAP_INST.put("T-1", "温度降低1度");
        MAP_INST.put("T-2", "温度降低2度");
        MAP_INST.put("F+1", "增加1档风量");
        MAP_INST.put("F-1", "降低1档风量");
    }

    /**
     * Only two entries; each key sounds like its value, and a lookup of any other phrase returns
     * null.
     */
    public static final HashMap<String, String> MAP_VOICE = new HashMap<String, String>();
    static {
        MAP_VOICE.put("炙热", "制热");
        MAP_VOICE.put("第一封", "低风");
    }

    /* 时间差（毫秒） */
    public static int DIFF_TIME = 10 * 60 * 1000;

    /* APP名称 */
    public static final CharSequence APP_NAME = "控控";
    /**
     * Same text as DEVICE_TITLE without its trailing underscore.
     */
    public static final CharSequence CKRLVAU = "ckrlvau";

    /**
     * Stored as text; Double.parseDouble gives 0.35.
     */
    public static final String DEFAULT_PRICE="0.35";

    public static final String DEFAULT_ELEC_PRICE="默认电价";

    /* * 和服务器约定sn编码规则——字典*/
    public static Map<String, String> gettypemap() {
        Map<String, String> typemap = new HashMap<String, String>();
        typemap.put("空调", "KGHW");
        typemap.put("电视","KGHW");
        typemap.put("遥控电风扇","KGHW");
        typemap.put("电视机顶盒","KGHW");
        typemap.put("遥控音箱","KGHW");
        typemap.put("DVD播放器","KGHW");
        typemap.put("空气净化器", "KGHW");
        typemap.put("玩具", "KGHW");
        typemap.put("台灯", "KG");
        typemap.put("插座", "KG");
        typemap.put("开关", "KG");
        typemap.put("电灯", "KG");
        typemap.put("空净", "KGKJ");
        return typemap;
    }

    /**
     * Prefixes end in an underscore, except DEVICE_SYS, which has none, so a startsWith check on
     * DEVICE_SYS also matches longer strings that begin with those letters.
     */
    public static final String WX_TITLE = "ckrlvwx_";           //微信
    public static final String DEVICE_TITLE = "ckrlvau_";   //萤石
    public static final String DEVICE_SYS = "ckrlvsys";    //厂家

}
