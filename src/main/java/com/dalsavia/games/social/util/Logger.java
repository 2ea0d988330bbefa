package com.dalsavia.games.social.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log used by the SDK.
 */
public class Logger {

	public static void logi(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void logd(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
