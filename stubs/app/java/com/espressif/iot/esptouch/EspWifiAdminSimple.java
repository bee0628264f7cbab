/* Stand-in for Espressif's ESPTouch library (the modified fork the app calls; not available):
 * reads the connected access point from Android's WifiManager. */
package com.espressif.iot.esptouch;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class EspWifiAdminSimple {

	private final Context mContext;

	public EspWifiAdminSimple(Context context) {
		mContext = context;
	}

	/**
	 * @return the BSSID of the access point the phone is connected to, or null when not connected
	 */
	public String getWifiConnectedBssid() {
		WifiManager wifiManager = (WifiManager) mContext.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return null;
		}
		WifiInfo info = wifiManager.getConnectionInfo();
		return info == null ? null : info.getBSSID();
	}
}
