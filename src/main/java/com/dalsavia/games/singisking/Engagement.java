/*
 * Reports a named engagement to the promotion server once per install, recording success in the
 * "engagementActivity" shared preferences under the engagement's name. The flag becomes true only
 * in the success callback; a failed response writes false, so the next setEngagement call retries.
 * When the flag is already true, nothing is sent. Any exception while reading the preferences or
 * sending is logged and otherwise ignored.
 */
package com.dalsavia.games.singisking;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.dalsavia.games.Promotion.PromoEngagementHandler;
import com.dalsavia.games.Promotion.PromoSingleton;

public class Engagement {
	private Activity activity;
	protected String TAG = "EngagementTTR";
	
	public Engagement(Activity activity) {
		this.activity = activity;
	}
	
	public void setEngagement(final String engagement) {
		Log.d(TAG, "calling setEngagement");
		try {
			// Declared final so that both callbacks can write to the same preferences.
			final SharedPreferences engagementPrefs = activity.getSharedPreferences("engagementActivity",
					Activity.MODE_PRIVATE);
			boolean isEngagementDone = engagementPrefs.getBoolean(engagement, false);
			if (!isEngagementDone) {
				Log.d(TAG, "Engagement not set, setting now!");
				PromoSingleton.getInstance().setActivityCompleted(engagement,
						new PromoEngagementHandler() {
							@Override
							public void onResponseSuccess() {
								Log.d(TAG, "EngagementTTR updated Successfully");
								engagementPrefs.edit().putBoolean(engagement, true).commit();
							}
							@Override
							public void onResponseFailed() {
								Log.d(TAG, "EngagementTTR updated failed");
								engagementPrefs.edit().putBoolean(engagement, false).commit();
							}
						});
			} else {
				Log.d(TAG, "Engagement already set on server");
				// Do nothing if ttr engagement is already set
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "Engagement not set cause of error");
		}
	}
}
