/*
 * A lazily created single instance holds the system WifiManager, reads the connected access
 * point's BSSID and turns Wi-Fi on.
 */
package cn.eldario.sz.wifi.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Wi-Fi 工具：当前连接的信息、打开Wi-Fi
 */
public class WifiUtil {

	private static WifiUtil instance;

	private WifiManager mWifiManager;

	private WifiUtil(Context context) {
		// getSystemService may return null, which is why every method checks mWifiManager.
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * 只保存 ApplicationContext，传入Activity不会被持有
	 */
	public static synchronized WifiUtil getInstance(Context context) {
		// Only the first caller's context is used; later contexts are ignored.
		if (instance == null) {
			instance = new WifiUtil(context);
		}
		return instance;
	}

	/**
	 * 当前连接的接入点的MAC(BSSID)
	 * 
	 * @return 未连接时为null
	 */
	public String getBSSID() {
		if (mWifiManager == null) {
			return null;
		}
		WifiInfo connectionInfo = mWifiManager.getConnectionInfo();
		if (connectionInfo == null) {
			return null;
		}
		return connectionInfo.getBSSID();
	}

	/**
	 * Wi-Fi未开启时开启
	 */
	public void openWifi() {
		if (mWifiManager != null && !mWifiManager.isWifiEnabled()) {
			// The result of setWifiEnabled is not checked.
			mWifiManager.setWifiEnabled(true);
		}
	}
}
