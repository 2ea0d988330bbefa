// Stand-in for the promotion / offer-wall service: the offer wall only says it has no offers,
// engagement reports fail (so they are retried later) and no reward ever arrives.
package com.dalsavia.games.Promotion;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class PromoSingleton {

	private static final String TAG = "TTRAdReferer";
	private static PromoSingleton instance;

	private boolean devMode;
	private PromoRewardListener rewardListener;

	public static synchronized PromoSingleton getInstance() {
		if (instance == null)
			instance = new PromoSingleton();
		return instance;
	}

	public void setDevMode(boolean devMode) {
		this.devMode = devMode;
	}

	public void init(Context context, String appId, String playerId, String key, PromoRewardListener listener) {
		this.rewardListener = listener;
	}

	public void showTTROfferWall(Activity activity) {
		Log.d(TAG, "Offer wall not available");
		Toast.makeText(activity, "No offers available right now", Toast.LENGTH_SHORT).show();
	}

	public void setActivityCompleted(String engagementId, PromoEngagementHandler handler) {
		if (handler != null)
			handler.onResponseFailed();
	}
}
