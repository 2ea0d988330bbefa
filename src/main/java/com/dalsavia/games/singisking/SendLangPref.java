/*
 * Sends the language preference held in langPref to the app server through
 * SWApp.changeLanguageSettings on a background thread. langPref must be set before execute,
 * because the task parameters are ignored, and failures are only logged.
 */
package com.dalsavia.games.singisking;

import android.os.AsyncTask;
import android.util.Log;

import com.dalsavia.games.singisking.sdk.appserver.SWApp;

public class SendLangPref extends AsyncTask<String, Integer, Boolean> {

	private String langPref = "";
	
	public String getLangPref() {
		return langPref;
	}


	public void setLangPref(String s) {
		this.langPref = s;
	}


	@Override
	protected Boolean doInBackground(String... params) {
		try {
			Log.d("UserSettingsDismiss", "Seding language preference change");
			SWApp.changeLanguageSettings(langPref);
		} catch (Exception e) {
			Log.d("UserSettingsDismiss", "Something went wrong trying to change language preferences");
			e.printStackTrace();
		}
		return null;
	}
}
