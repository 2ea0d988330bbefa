package com.dalsavia.games.social.gcmclient;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.util.ConfigManager;
import com.dalsavia.games.social.util.Logger;
import com.google.android.gcm.GCMRegistrar;

import org.apache.commons.lang.StringUtils;

/**
 * GCM registration of the device for push messages. Results go to the listener on the main
 * thread; the time of each registration is kept in the default SharedPreferences (as a long under
 * the key named by BGS_gcm_token_registered_timestamp) so tokens can be refreshed before they
 * expire on the server.
 */
public class GCM {

	private static final String TAG = "GCM";

	private Context mContext = null;
	private GCMRegistrationListener mListener = null;
	private String mGoogleProjectId = null;
	private Handler mMainHandler = new Handler(Looper.getMainLooper());

	public GCM(Context context, GCMRegistrationListener listener,
			String googleProjectId) {
		mContext = context;
		mListener = listener;
		mGoogleProjectId = googleProjectId;
	}

	/**
	 * The current registration id, or "" when the device is not registered.
	 */
	public String getGCMRegistrationId() {
		return GCMRegistrar.getRegistrationId(mContext);
	}

	public void GCMRegister() throws IncompleteConfigException {
		GCMRegistrar.register(mContext, mGoogleProjectId);
		final String regId = GCMRegistrar.getRegistrationId(mContext);
		if (StringUtils.isBlank(regId)) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					mListener.onGCMRegistrationError(new IllegalStateException(
							"GCM registration failed"));
				}
			});
			return;
		}
		Logger.logi(TAG, "Registered with GCM : " + regId);
		PreferenceManager
				.getDefaultSharedPreferences(mContext)
				.edit()
				.putLong(ConfigManager.getString(mContext,
						"BGS_gcm_token_registered_timestamp"),
						System.currentTimeMillis()).commit();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onGCMRegistered(regId);
			}
		});
	}

	public void unRegister() {
		GCMRegistrar.unregister(mContext);
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onGCMUnRegistered();
			}
		});
	}
}
