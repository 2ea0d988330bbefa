/*
 * Records first-time-user steps as boolean flags in the private preferences file FTUE_STORE; a
 * step counts as on until setFTUEOver writes true under its key.
 */
package com.dalsavia.games.singisking;

import android.content.Context;
import android.content.SharedPreferences;

public class SQFtueState {

	private static String FTUE_STORE = "FTUE_STORE";

	static String FTUE_LOGIN_AVATAR = "FTUE_LOGIN_AVATAR"; 
	static String FTUE_FIRST_DASHBOARD = "FTUE_FIRST_DASHBOARD"; 
	static String FTUE_LOGIN_SKIP = "LOGIN_SKIP";
	static String FTUE_CHALLENGE_UNLOCK_FBLOGIN = "FTUE_CHALLENGE_UNLOCK_FBLOGIN";
	static String FTUE_TRIVIA_FEEDBACK = "FTUE_TRIVIA_FEEDBACK";
	
	/**
	 * Returns true for a key that was never written, since the default is false, and also when
	 * reading fails, so an error shows the step again.
	 */
	static boolean isFTUEOn(Context ctx, String Key) {

		try {
			SharedPreferences settings = ctx.getSharedPreferences(FTUE_STORE,
					Context.MODE_PRIVATE);

			boolean keyVal = settings.getBoolean(Key, false);

			return !keyVal;

		} catch (Exception e) {
			e.printStackTrace();
			return (true);

		}

	}

	/**
	 * commit() writes synchronously; the method returns true even on failure, so its result tells
	 * the caller nothing.
	 */
	static boolean setFTUEOver(Context ctx, String Key) {

		try {
			SharedPreferences settings = ctx.getSharedPreferences(FTUE_STORE,
					Context.MODE_PRIVATE);

			SharedPreferences.Editor edit = settings.edit();
			edit.putBoolean(Key, true);
			edit.commit();

			return (true);

		} catch (Exception e) {
			e.printStackTrace();
			return (true);

		}

	}

}
