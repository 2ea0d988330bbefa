// Stands in for Google's GCM client library (gcm.jar): registers without Google and delivers pushes queued on the storage stand-in.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GCMRegistrar {

	public static final long DEFAULT_ON_SERVER_LIFESPAN_MS = 1000L * 3600 * 24 * 7;

	private static final String TAG = "GCMRegistrar";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String PENDING_URL = "https://dev-web-001.storage.example/api/messaging/pending?regId=";
	private static final long POLL_INTERVAL_MS = 3000;

	/** The context pushes are delivered to; the latest one seen. */
	private static volatile Context sContext = null;
	private static Thread sPoller = null;

	private GCMRegistrar() {
	}

	/**
	 * Registers at once: the id is "reg-" + ANDROID_ID, or a random one when the device has none.
	 */
	public static void register(Context context, String... senderIds) {
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String regId = "reg-" + (androidId != null && androidId.trim().length() > 0
				? androidId.trim() : UUID.randomUUID().toString());
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
		startDelivery(context);
	}

	public static void unregister(Context context) {
		getPreferences(context).edit().remove(PROPERTY_REG_ID).commit();
	}

	/**
	 * The stored registration id, or "" when the app is not registered.
	 */
	public static String getRegistrationId(Context context) {
		String regId = getPreferences(context).getString(PROPERTY_REG_ID, "");
		if (regId.length() > 0) {
			startDelivery(context);
		}
		return regId;
	}

	public static boolean isRegistered(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "").length() > 0;
	}

	/**
	 * Fetches the messages queued for this device and broadcasts each as a GCM RECEIVE intent to
	 * the app, on the main thread. Returns how many were delivered.
	 */
	public static int deliverPending(final Context context) {
		String regId = getPreferences(context).getString(PROPERTY_REG_ID, "");
		if (regId.length() == 0) {
			return 0;
		}
		JSONArray messages;
		try {
			messages = new JSONArray(get(PENDING_URL + URLEncoder.encode(regId, "UTF-8")));
		} catch (IOException e) {
			Log.d(TAG, "No pending messages: " + e);
			return 0;
		} catch (JSONException e) {
			Log.d(TAG, "No pending messages: " + e);
			return 0;
		}
		for (int i = 0; i < messages.length(); i++) {
			JSONObject message = messages.optJSONObject(i);
			if (message == null) {
				continue;
			}
			final Intent intent = new Intent(ACTION_RECEIVE);
			intent.setPackage(context.getPackageName());
			Iterator<String> keys = message.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				intent.putExtra(key, message.optString(key));
			}
			if (Looper.myLooper() == Looper.getMainLooper()) {
				context.sendBroadcast(intent);
			} else {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						context.sendBroadcast(intent);
					}
				});
			}
		}
		return messages.length();
	}

	/**
	 * Starts, once per process, the daemon thread that delivers pushes every few seconds.
	 */
	private static synchronized void startDelivery(Context context) {
		sContext = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
		if (sPoller != null) {
			return;
		}
		sPoller = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(POLL_INTERVAL_MS);
						deliverPending(sContext);
					} catch (InterruptedException e) {
						return;
					} catch (RuntimeException e) {
						Log.d(TAG, "Push delivery failed: " + e);
					}
				}
			}
		}, "GCM-delivery");
		sPoller.setDaemon(true);
		sPoller.start();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private static String get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			try (InputStream in = connection.getInputStream()) {
				return new String(in.readAllBytes(), "UTF-8");
			}
		} finally {
			connection.disconnect();
		}
	}
}
