/*
 * Wraps one private SharedPreferences file as a process-wide singleton, with typed get/set pairs
 * for login credentials, server and IM endpoints, user settings, counters and timestamps. Each
 * setter writes one key and calls commit, so the write reaches disk synchronously on the calling
 * thread. Each getter supplies its own default when the key is absent. A few getters derive values
 * rather than return them raw: the serial number advances on every read, the IM port maps -1 back
 * to the built-in port, and the share secret is returned only for the user it was saved under.
 */
package cn.eldario.sz.framework.spfs;

import android.content.Context;
import android.content.SharedPreferences;

import cn.eldario.sz.R;
import cn.eldario.sz.application.SoftApplication;
import cn.eldario.sz.contant.Constants;
import cn.eldario.sz.util.StringUtil;
import cn.eldario.sz.xmppmanager.XmppConnection;

import com.alibaba.fastjson.JSONObject;

public class SharedPrefHelper {
    private static SharedPrefHelper sharedPrefHelper = null;
    private static final String SP_FILE_NAME = "APPLICATION_SP";
    private static final String LATITUDE = "LATITUDE";
    /**
     * Static handle set only by the constructor; every accessor below reads through it, so it is
     * valid once getInstance has run.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * Synchronized so that concurrent first calls cannot build two instances;
     * SoftApplication.softApplication must already be set, because the constructor reads it.
     */
    public static synchronized SharedPrefHelper getInstance() {
        if (sharedPrefHelper == null) {
            sharedPrefHelper = new SharedPrefHelper();
        }
        return sharedPrefHelper;
    }

    private SharedPrefHelper() {
        // MODE_PRIVATE keeps the preferences file readable only by this app.
        sharedPreferences = SoftApplication.softApplication.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
    }

    public void setPhoneNumber(String phoneNumber) {
        sharedPreferences.edit().putString("phoneNumber", phoneNumber).commit();
    }

    public String getPhoneNumber() {
        return sharedPreferences.getString("phoneNumber", "");
    }

    public void setPassword(String password) {
        sharedPreferences.edit().putString("password", password).commit();
    }

    public String getPassword() {
        return sharedPreferences.getString("password", "");
    }

    public void setCurrentAccount(String acount) {
        sharedPreferences.edit().putString("CurrentAccount", acount).commit();
    }

    public String getCurrentAccount() {
        return sharedPreferences.getString("CurrentAccount", "");
    }

    public void setCurrentPassword(String password) {
        sharedPreferences.edit().putString("CurrentPassword", password).commit();
    }

    public String getCurrentPassword() {
        return sharedPreferences.getString("CurrentPassword", "");
    }

    public String getLatitude() {
        return sharedPreferences.getString(LATITUDE, "");
    }

    public boolean getVoiceReminder() {
        // Voice and vibration reminders both default to enabled.
        return sharedPreferences.getBoolean("voiceReminder",true);
    }
    
    public boolean getVibrationReminder() {
        return sharedPreferences.getBoolean("vibrationReminder",true);
    }
    
    public void setCurrentNetState(int netState) {
        sharedPreferences.edit().putInt("netState", netState).commit();
    }

    public int getCurrentNetState() {
        // Returns -1 when no network state has been stored yet.
        return sharedPreferences.getInt("netState", -1);
    }

    public void setOpenFireUserState(int userState) {
        sharedPreferences.edit().putInt("OpenFireUserState", userState).commit();
    }

    public boolean isGettingFriendList() {
        return sharedPreferences.getBoolean("isGettingFriendList", false);
    }

    public void setLastRequestTime(String timestamp) {
        sharedPreferences.edit().putString("timestamp", timestamp).commit();
    }

    public String getLastRequestTime() {
        // Kept as a string; the default "-1" marks that no request time has been saved.
        return sharedPreferences.getString("timestamp", "-1");
    }

    public Boolean getIschecked() {
        return sharedPreferences.getBoolean("isselected", false);
    }

    public void setIschecked(Boolean ischecked) {
        sharedPreferences.edit().putBoolean("isselected", ischecked).commit(); // 默认不自动登录
    }

    public Boolean getWifiischecked() {
        // The Wi-Fi option defaults to true, while the flag under setIschecked defaults to false.
        return sharedPreferences.getBoolean("wifiisselected", true);
    }

    public void setWifiischecked(Boolean wifiischecked) {
        sharedPreferences.edit().putBoolean("wifiisselected", wifiischecked).commit(); // 默认自动下载
    }

    public void setIsLoginFirest(Boolean isloginfirest) {
        sharedPreferences.edit().putBoolean("loginfirst", isloginfirest).commit();
    }

    public void setIMAddress(String imIp) {
        sharedPreferences.edit().putString("IMIP", imIp).commit();
    }

    public String getIMAddress() {
        // With Constants.DNS_OPEN set, an unset address yields an empty string; otherwise it falls
        // back to XmppConnection.SERVER_HOST.
        return Constants.DNS_OPEN ? sharedPreferences.getString("IMIP", "") : sharedPreferences.getString("IMIP", XmppConnection.SERVER_HOST);
    }

    public void setIMAddressPort(int imPort) {
        sharedPreferences.edit().putInt("IMPORT", imPort).commit();
    }

    public int getIMAddressPort() {
        int port = sharedPreferences.getInt("IMPORT", XmppConnection.SERVER_PORT);
        // A stored -1 counts as unset, so setIMAddressPort(-1) restores the default: stored -1
        // returns SERVER_PORT, while stored 5223 returns 5223.
        if (port == -1) {
            port = XmppConnection.SERVER_PORT;
        }
        return port;
    }

    public void setServerAddress(String serverIp) {
        sharedPreferences.edit().putString("SERIP", serverIp).commit();
    }

    public String getServerAddress() {
        // Same fallback rule as getIMAddress: empty when DNS_OPEN is on, otherwise a fixed
        // built-in host.
        return Constants.DNS_OPEN ? sharedPreferences.getString("SERIP", "") : sharedPreferences.getString("SERIP", "203.0.113.10");
    }

    public void setServerAddressPort(String serverPort) {
        sharedPreferences.edit().putString("SERPORT", serverPort).commit();
    }

    public String getServerAddressPort() {
        // Unlike the IM port, this port is kept as a string, and it defaults to "80".
        return sharedPreferences.getString("SERPORT", "80");
    }

    public void setNeedLogShow(boolean isChecked) {
        sharedPreferences.edit().putBoolean("NeedLogShow", isChecked).commit();

    }

    public boolean isNeedLogShow() {
        return sharedPreferences.getBoolean("NeedLogShow", false);
    }

    public void setNeedSLogShow(boolean isChecked) {
        sharedPreferences.edit().putBoolean("NeedSLogShow", isChecked).commit();
    }

    public boolean isNeedSLogShow() {
        return sharedPreferences.getBoolean("NeedSLogShow", false);
    }

    public void setUserId(String userid) {
        sharedPreferences.edit().putString("userId", userid).commit();
    }

    public String getUserId() {
        return sharedPreferences.getString("userId", "");
    }

    public void setSeriaNum(int seriaNum) {
        sharedPreferences.edit().putInt("seriaNum", seriaNum).commit();
    }

    public String getSerialNum() {
        // Advances the stored counter on every call, so reading is also a write; with nothing
        // stored, the first call returns "000002".
        int num = sharedPreferences.getInt("seriaNum", 1) + 1;
        setSeriaNum(num);
        // Left-pads to six digits by prefixing zeros and keeping the last six characters: 42 gives
        // "000000042" and then "000042"; values above 999999 keep only their low six digits, so
        // 1000000 yields "000000".
        String numStr = "000000" + num;
        return numStr.substring(numStr.length() - 6, numStr.length());
    }

    public void setUHomePsw(String uhomePsw) {
        sharedPreferences.edit().putString("UHomePsw", uhomePsw).commit();
    }

    public void setUhomeChecked(boolean isChecked) {
        sharedPreferences.edit().putBoolean("UhomeChecked", isChecked).commit();
    }

    public String getShowPwd() {
        // Only the password length is persisted, and this rebuilds a placeholder of that length: a
        // stored 6 gives the first six characters of this string.
        String pwd = "AAAAAAAAAAAAAAAAAA";
        int index = sharedPreferences.getInt("plen", 0);
        // A length of 0, including the unset default, yields null rather than an empty string; a
        // negative length, or one longer than the placeholder, makes substring throw.
        if (index == 0) {
            return null;
        }
        return pwd.substring(0, index);
    }

    public void setShowPwd(int length) {
        sharedPreferences.edit().putInt("plen", length).commit();
    }

    public void setShowGuide(boolean needShow) {
        sharedPreferences.edit().putBoolean("ShowGuide", needShow).commit();
    }

    public boolean isShowGuide() {
        return sharedPreferences.getBoolean("ShowGuide", true);
    }

    public boolean isNeedFreshFriend() {
        return sharedPreferences.getBoolean("NeedFreshFriend", false);
    }

    public void setNeedFreshFriend(boolean needFreshFriend) {
        sharedPreferences.edit().putBoolean("NeedFreshFriend", needFreshFriend).commit();
    }

    public void setShareSecret(String username, String secret) {
        // Holds a single username/secret pair as one JSON string, so saving for a new user
        // replaces the previous user's secret.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("username", username);
        jsonObject.put("secret", secret);
        sharedPreferences.edit().putString("secret", jsonObject.toJSONString()).commit();
    }

    public String getShareSecret(String username) {
        String returnStr = "";
        String content = sharedPreferences.getString("secret", "");
        if (StringUtil.isNotNull(content)) {
            JSONObject parseObject = JSONObject.parseObject(content);
            String usernameBef = parseObject.getString("username");
            // The secret is returned only when the stored username matches exactly; an empty store
            // or another user's entry gives "".
            if (usernameBef.equals(username)) {
                returnStr = parseObject.getString("secret");
            }
        }
        return returnStr;
    }

    public void setRequestUpdateTime(long time) {
        sharedPreferences.edit().putLong("DeviceInfoUpdateTime", time).commit();
    }

    public long getRequestUpdateTime() {
        // 0 means no update time has been recorded.
        return sharedPreferences.getLong("DeviceInfoUpdateTime", 0);
    }

    public void setBluetoothStatues(boolean isBluetoothOpen) {
        sharedPreferences.edit().putBoolean("isBluetoothOpen", isBluetoothOpen).commit();
    }

    public boolean isBluetoothStatues() {
        return sharedPreferences.getBoolean("isBluetoothOpen", false);
    }

    public void saveTheme(int theme) {
        sharedPreferences.edit().putInt("theme", theme).commit();
    }

    public int getTheme() {
        // Stores and returns a style resource id; without a saved theme, R.style.AppThemeOne is
        // used.
        return sharedPreferences.getInt("theme", R.style.AppThemeOne);
    }

    public void setLogin(boolean isLogin) {
        sharedPreferences.edit().putBoolean("login", isLogin).commit();
    }

    public boolean isLogin() {
        return sharedPreferences.getBoolean("login", false);
    }

    public void savePriceInfo(String priceInfo) {
        sharedPreferences.edit().putString("elecPrice", priceInfo).commit();
    }

    public String getPriceInfo() {
        return sharedPreferences.getString("elecPrice", "");
    }

    public void setFamilyInfoLastUpdateTime(long time) {
        sharedPreferences.edit().putLong("FamilyInfoLastUpdateTime", time).commit();
    }

    public long getFamilyInfoLastUpdateTime() {
        return sharedPreferences.getLong("FamilyInfoLastUpdateTime", 0);
    }

    public void addEnterPowerTimes() {
        // Increments by reading and then writing the counter, which starts from 0 when unset, so
        // the first call stores 1.
        long time = getEnterPowerTimes();
        sharedPreferences.edit().putLong("EnterPowerTimes", ++time).commit();
    }

    public long getEnterPowerTimes() {
        return sharedPreferences.getLong("EnterPowerTimes", 0);
    }

    public void setDisturbStatues(boolean isDisturb) {
        sharedPreferences.edit().putBoolean("BeDisturb", isDisturb).commit();
    }

    public boolean isDisturb() {
        // Disturb mode counts as on until setDisturbStatues(false) is stored.
        return sharedPreferences.getBoolean("BeDisturb", true);
    }

    public void saveDeviceLastUsed(String lastUsed) {
        sharedPreferences.edit().putString("a", lastUsed).commit();
    }

    public String getDeviceLastUsed() {
        return sharedPreferences.getString("a", "");
    }
}
