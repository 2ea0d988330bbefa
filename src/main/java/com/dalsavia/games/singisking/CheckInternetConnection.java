/*
 * Runs the connectivity check off the main thread and hands the yes-or-no result to an optional
 * callback on the main thread. doInBackground asks ConnectionReciever to check with the context
 * held by GameDataSingleton, and onPostExecute forwards the result.
 */
package com.dalsavia.games.singisking;

import android.os.AsyncTask;
import android.util.Log;

public class CheckInternetConnection extends AsyncTask<String, Integer, Boolean> {

	private String TAG = "CheckInternetConnection";

	private OnInternetConnection onInternetConn;

	/**
	 * With this constructor no callback is set, so the task only updates the stored connection
	 * flag.
	 */
	public CheckInternetConnection() {

	}

	public CheckInternetConnection(OnInternetConnection onInternetConn) {
		Log.v(TAG, "In ConnectionReceiver constructor");
		this.onInternetConn = onInternetConn;
	}

	@Override
	protected Boolean doInBackground(String... arg0) {
		boolean result;

		result = ConnectionReciever.getInstance().checkConnection(
				GameDataSingleton.getInstance().context);

		return result;

	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		if (onInternetConn != null) {
			if (result) {
				onInternetConn.onInternetConnectionCheck(true);
			} else {
				onInternetConn.onInternetConnectionCheck(false);
			}
		}
	}
}
