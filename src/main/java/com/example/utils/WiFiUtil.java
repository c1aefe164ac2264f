package com.example.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.Gravity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：Wifi操作类
 */

public class WiFiUtil {
	private Context mContext = null;
	private WifiManager mWiFiManager = null;
	private List<ScanResult> mWiFiList = new ArrayList<ScanResult>();
	private WifiInfo mWiFiInfo;

	/**
	 * wifiState int: The wifi enabled state defined in (int) field
	 * WifiManager.EXTRA_WIFI_STATE, If (int) field is : {WIFI_STATE_DISABLING,
	 * WIFI_STATE_DISABLED,WIFI_STATE_ENABLING,WIFI_STATE_ENABLED,
	 * WIFI_STATE_UNKNOWN}
	 */
	public final static int WIFI_STATE_DISABLING = WifiManager.WIFI_STATE_DISABLING;
	public final static int WIFI_STATE_DISABLED = WifiManager.WIFI_STATE_DISABLED;
	public final static int WIFI_STATE_ENABLING = WifiManager.WIFI_STATE_ENABLING;
	public final static int WIFI_STATE_ENABLED = WifiManager.WIFI_STATE_ENABLED;
	public final static int WIFI_STATE_UNKNOWN = WifiManager.WIFI_STATE_UNKNOWN;

	/**
	 *
	 * 函数描述: 默认构造函数
	 * @param context
     */
	public WiFiUtil(Context context) {
		mContext = context;
		mWiFiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * 函数描述:打开WIFI
	 */
	public void open() {
		if (!mWiFiManager.isWifiEnabled()) {
			mWiFiManager.setWifiEnabled(true);
		}
	}

	/**
	 * 函数描述:连接指定WIFI(已经存在于网络列表)
	 *
	 * @param SSID
	 * @return boolean
	 */
	public boolean connect(String SSID) {
		// Turning WiFi on completes asynchronously; the steps below may run before the radio is
		// ready.
		if (!mWiFiManager.isWifiEnabled()) {
			mWiFiManager.setWifiEnabled(true);
		}
		// Check if exist.
		if (!this.isConfigured(SSID)) {
			showToast(mContext, "Authentication error!");
			return false;
		}
		int networkId = -1;
		// Checks whether there is previous configuration of NetWork existed,
		// if so, find out the network according to the SSID.
		List<WifiConfiguration> existingConfigs = mWiFiManager
				.getConfiguredNetworks();
		// With duplicate SSID entries the last match wins here, while connect(SSID, PSK) stops at
		// the first match.
		for (WifiConfiguration existingConfig : existingConfigs) {
			if (existingConfig.SSID != null) {
				// Have find out the SSID in existingConfigs.
				if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
					networkId = existingConfig.networkId;
				}
			}
		}
		// enableNetwork with true disables every other configured network, so reconnect can only
		// join this one.
		mWiFiManager.disconnect();
		mWiFiManager.enableNetwork(networkId, true);
		mWiFiManager.reconnect();
		return true;
	}

	/**
	 * 函数描述:连接指定WIFI()
	 *
	 * @param SSID
	 *            :目标连接WiFi的SSID
	 *            PSK:目标连接WiFi的密码（若目标WiFi不存在于网络列表）
	 * @return boolean
	 */
	public boolean connect(String SSID, String PSK) {
		// 若没打开WiFi，则先打开WiFi
		if (!mWiFiManager.isWifiEnabled()) {
			mWiFiManager.setWifiEnabled(true);
		}
		// Set up a configuration of NetWork
		WifiConfiguration APConfig = new WifiConfiguration();
		// Quoting the SSID and PSK marks them as text rather than hex, so the PSK is taken as a
		// WPA passphrase.
		APConfig.SSID = String.format("\"%s\"", SSID);
		APConfig.preSharedKey = String.format("\"%s\"", PSK);
		int networkId = -1;
		// Checks whether there is previous configuration of NetWork existed,
		// if so, find out the network according to the SSID.

		List<WifiConfiguration> existingConfigs = mWiFiManager
				.getConfiguredNetworks();
		// The list is null while WiFi is still turning on; the network is then added anew.
		for (int i = 0; existingConfigs != null && i < existingConfigs.size(); i++) {
			if (existingConfigs.get(i).SSID != null) {
				if (existingConfigs.get(i).SSID.equals("\"" + SSID + "\"")) {
					networkId = existingConfigs.get(i).networkId;
					break;
				}
			}
		}
		// An existing entry is reused as it is, and the PSK passed in is then not applied to it.
		if (networkId == -1) {
			// If not, set up a new configuration for NetWork.
			networkId = mWiFiManager.addNetwork(APConfig);
		}
		// addNetwork returns -1 when the system rejects the new configuration.
		if (-1 == networkId) {
			showToast(mContext, "Authentication error!");
			return false;
		}
		mWiFiManager.disconnect();
		mWiFiManager.enableNetwork(networkId, true);
		mWiFiManager.reconnect();
		return true;
	}

	/**
	 * 函数描述:关闭WIFI
	 */
	public void close() {
		if (mWiFiManager.isWifiEnabled()) {
			mWiFiManager.setWifiEnabled(false);
		}
	}

	/**
	 * 函数描述:检查指定的目标WiFi热点是否已配置过
	 *
	 * @param SSID
	 *            :目标WiFi的SSID
	 * @return boolean
	 */
	public boolean isConfigured(String SSID) {
		// Checks whether there is previous configuration of NetWork existed
		// (has been configured?), if so, return true.
		List<WifiConfiguration> existingConfigs = mWiFiManager
				.getConfiguredNetworks();
		// The list is null while WiFi is off or still turning on; nothing counts as configured.
		if (existingConfigs == null) {
			return false;
		}
		for (WifiConfiguration existingConfig : existingConfigs) {
			if (existingConfig.SSID != null) {
				// Have find out the SSID in existingConfigs.
				if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 函数描述：获取指定热点的ID
	 *
	 * @param SSID
	 *            ：热点的SSID号
	 * @return int :热点的SSID的ID号，失败返回-1
	 */
	public int getConfiguredID(String SSID) {
		// Returns -1 after a toast when the SSID is unknown; otherwise the last matching entry's
		// id.
		if (!isConfigured(SSID)) {
			showToast(mContext, "The Net work is not configured!");
			return -1;
		}
		List<WifiConfiguration> existingConfigs = mWiFiManager
				.getConfiguredNetworks();
		int networkId = -1;
		for (WifiConfiguration existingConfig : existingConfigs) {
			if (existingConfig.SSID != null) {
				// Have find out the SSID in existingConfigs.
				if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
					networkId = existingConfig.networkId;
				}
			}
		}
		return networkId;
	}

	/**
	 * 函数描述:取消配置指定的目标WiFi
	 *
	 * @param SSID
	 *            :目标WiFi的SSID
	 * @return boolean
	 */
	public boolean CancelConfigured(String SSID) {
		if (!isConfigured(SSID)) {
			showToast(mContext, "The Net work is not configured!");
			return false;
		}
		// Removes only the last entry matching the SSID; other duplicates stay configured.
		mWiFiManager.removeNetwork(this.getConfiguredID(SSID));
		return true;
	}

	/**
	 * 函数描述:检查WIFI的使用状态，返回值为WiFiUtil对应的类型
	 *
	 * @return int
	 */
	public int checkState() {
		// The result can be compared with the WIFI_STATE_* constants above, since they alias the
		// WifiManager values.
		return mWiFiManager.getWifiState();
	}

	/**
	 * 函数描述:扫描可用的WIFI，异步方式；调用后，需使用getAllWiFiList()或者getWiFiList()返回数据
	 */
	private void Scan() {
		// When WiFi is off, mWiFiList keeps whatever the previous scan left in it.
		if (!mWiFiManager.isWifiEnabled()) {
			showToast(mContext, "Please turn on WiFi firstly!");
			return;
		}
		mWiFiManager.startScan();
		// startScan only requests a scan, so these are the results of the last completed scan and
		// may predate this call.
		mWiFiList = mWiFiManager.getScanResults();
	}

	/**
	 * 函数描述:返回上次调用Scan()方法设置的WIFI列表
	 *
	 * @return List<ScanResult>
	 */
	private List<ScanResult> getWiFiList() {
		return mWiFiList;
	}

	/**
	 * 函数描述:返回所有可用的WIFI，同步方式
	 *
	 * @return List<ScanResult>
	 */
	public List<ScanResult> getAllWiFiList() {
		// The list reflects the most recent finished scan, not necessarily one started by this
		// call.
		Scan(); // 调用异步方法
		return getWiFiList();
	}

	/**
	 * 函数描述:返回所有已经配置的WIFI
	 *
	 * @return List<WifiConfiguration>
	 */
	public List<WifiConfiguration> getConfigWiFiList() {
		List<WifiConfiguration> wifiConfigList = new ArrayList<WifiConfiguration>();
		// Unless WiFi is fully enabled, an empty list is returned rather than null.
		if (this.checkState() == WIFI_STATE_ENABLED) {
			Scan();
			wifiConfigList = mWiFiManager.getConfiguredNetworks();
		}
		return wifiConfigList;
	}

	/**
	 * 函数描述:返回当前连接WIFI的状态信息，可以连接使用getters访问器获取详细的信息。
	 *
	 * @return WifiInfo
	 */
	public WifiInfo getCurrentConnection() {
		mWiFiInfo = mWiFiManager.getConnectionInfo();
		return mWiFiInfo;
	}

	/**
	 * 函数描述:返回当前连接的SSID
	 *
	 * @return String
	 */
	public String getCurrentWiFiSSID() {
		mWiFiInfo = this.getCurrentConnection();
		return mWiFiInfo.getSSID();
	}

	/**
	 * 函数描述：显示消息
	 *
	 * @param context
	 * @param text
	 */
	private void showToast(Context context, String text) {
		Toast tipInfoToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		tipInfoToast.setGravity(Gravity.CENTER, 0, 0);
		tipInfoToast.show();
	}

}
