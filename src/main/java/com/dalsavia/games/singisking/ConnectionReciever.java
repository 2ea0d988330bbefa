/*
 * Decides whether the device is online by checking that the active network is Wi-Fi or mobile and
 * then making a real HTTP request, storing the answer in GameDataSingleton. onReceive does this
 * when a broadcast arrives. checkConnection does the same and also returns the stored value to its
 * caller. getInstance creates one shared instance lazily.
 */
package com.dalsavia.games.singisking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectionReciever extends BroadcastReceiver {
	private static OnInternetConnection onInternetConn;
	private static ConnectionReciever instance = null;
	private static final String GOOGLE_ADDRESS = "74.125.236.197";
	String TAG = "ConnectionReciever";

	boolean isConnected = false;

	private ConnectionReciever() {
	}

	public static ConnectionReciever getInstance() {
		if (instance == null) {
			instance = new ConnectionReciever();
			return instance;
		} else {
			return instance;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Log.v(TAG, "broadcast reciver called");
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
			// Wi-Fi and mobile both go through ping; any other network type, or no active network,
			// counts as offline without a request.
			if (activeNetwork != null
					&& activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				GameDataSingleton.getInstance().setConnected(ping());
			} else if (activeNetwork != null
					&& activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
				GameDataSingleton.getInstance().setConnected(ping());
			} else {
				GameDataSingleton.getInstance().setConnected(false);
			}
		} catch (Exception e) {
			// Exceptions are printed and swallowed, so the stored flag keeps its previous value if
			// the failure comes before it is set.
			e.printStackTrace();
		}
	}

	public boolean checkConnection(Context context) {
		try {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
			if (activeNetwork != null
					&& activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
							
				GameDataSingleton.getInstance().setConnected(ping());
				// The return value is read back from GameDataSingleton right after it is stored,
				// so this caller and later readers see the same answer.
				return GameDataSingleton.getInstance().isConnected();
			} else if (activeNetwork != null
					&& activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
				GameDataSingleton.getInstance().setConnected(ping());
				return GameDataSingleton.getInstance().isConnected();

				
			} else {
				
				GameDataSingleton.getInstance().setConnected(false);
				return GameDataSingleton.getInstance().isConnected();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when an exception is thrown above; the method then reports true and leaves
		// the stored flag as it was.
		return true;
	}

	private boolean ping() {
		Log.v(TAG, "Pinging Google servers");
		return isInternetReachable();
	}

	
	
	
	
	
	/**
	 * Connects to http://www.google.com and checks the response code.
	 * @return true if the server answered with HTTP OK and false otherwise
	 */
	
	public static boolean isInternetReachable(){
		
		try {
			URL url = new URL("http://www.google.com");

			HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
			try {
				urlc.connect();
				// Only a 200 response counts as reachable; any other code or any exception returns
				// false, and the finally block disconnects on both outcomes. This is blocking
				// network I/O, and CheckInternetConnection runs it from a background task.
				return urlc.getResponseCode() == HttpURLConnection.HTTP_OK;
			} finally {
				urlc.disconnect();
			}
	    } catch (Exception e) {
	        e.printStackTrace();
	        return false;
	    }
		
		
	}
}
