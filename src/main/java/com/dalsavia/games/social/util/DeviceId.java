package com.dalsavia.games.social.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dalsavia.games.social.DeviceNetworks;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Reads the raw device ids: ANDROID_ID, the Wi-Fi MAC address and the telephony device id (IMEI).
 */
public class DeviceId {

	/** What Android reports instead of the MAC address when it hides it; it names no device. */
	private static final String HIDDEN_MAC_ADDRESS = "02:00:00:00:00:00";

	private Context mContext = null;

	public DeviceId(Context context) {
		mContext = context;
	}

	/**
	 * Only ids that are available and not blank are in the map.
	 */
	public Map<DeviceNetworks, String> getAvailableDeviceNetworks() {
		Map<DeviceNetworks, String> deviceIds = new HashMap<DeviceNetworks, String>();

		put(deviceIds, DeviceNetworks.ANDROID, Settings.Secure.getString(
				mContext.getContentResolver(), Settings.Secure.ANDROID_ID));

		try {
			WifiManager wifi = (WifiManager) mContext.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
			if (info != null && !HIDDEN_MAC_ADDRESS.equals(info.getMacAddress())) {
				put(deviceIds, DeviceNetworks.MAC, info.getMacAddress());
			}
		} catch (SecurityException e) {
			Logger.logd("DeviceId", "No Wi-Fi MAC address: " + e.getMessage());
		}

		try {
			TelephonyManager telephony = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephony != null) {
				put(deviceIds, DeviceNetworks.IMEI, telephony.getDeviceId());
			}
		} catch (SecurityException e) {
			Logger.logd("DeviceId", "No telephony device id: " + e.getMessage());
		}

		return deviceIds;
	}

	private static void put(Map<DeviceNetworks, String> deviceIds,
			DeviceNetworks network, String id) {
		if (StringUtils.isNotBlank(id)) {
			deviceIds.put(network, id.trim());
		}
	}
}
