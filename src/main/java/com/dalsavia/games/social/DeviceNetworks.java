package com.dalsavia.games.social;

/**
 * The device ids a BSB user can be found by.
 */
public enum DeviceNetworks {
	ANDROID, MAC, IMEI
}
