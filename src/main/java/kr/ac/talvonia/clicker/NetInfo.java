/*
 * Reads the SSID of the current Wi-Fi connection through the application context's WifiManager,
 * and returns the empty string when there is no usable name.
 */
package kr.ac.talvonia.clicker;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 연결된 와이파이 정보
 */
public class NetInfo {

	Context mContext;

	public NetInfo(Context context) {
		mContext = context;
	}

	// 플랫폼이 주는 그대로의 SSID (따옴표 포함), 없으면 ""
	public String getWiFiSSID()
	{
		WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		// No connection info, a null SSID and the platform's unknown-SSID marker all give the same
		// empty result, so a caller needs only one test.
		if (wifiInfo == null || wifiInfo.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(wifiInfo.getSSID()))
			return "";
		return wifiInfo.getSSID();
	}
}
