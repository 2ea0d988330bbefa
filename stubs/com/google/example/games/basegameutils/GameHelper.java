// Stand-in for the BaseGameUtils GameHelper sample: no sign-in service, so the player stays signed out.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.GamesClient;

public class GameHelper {

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private final GamesClient gamesClient = new GamesClient();
	private GameHelperListener listener;

	public GameHelper(Activity activity) {
	}

	public void enableDebugLog(boolean enabled, String tag) {
	}

	/** Only keeps the listener; it is called back by beginUserInitiatedSignIn, never from here. */
	public void setup(GameHelperListener listener, int clientsToUse) {
		this.listener = listener;
	}

	public GamesClient getGamesClient() {
		return gamesClient;
	}

	public boolean isSignedIn() {
		return false;
	}

	public void onStart(Activity activity) {
	}

	public void onStop() {
	}

	public void onActivityResult(int requestCode, int responseCode, Intent data) {
	}

	/** Sign-in is unavailable, so the attempt fails at once. */
	public void beginUserInitiatedSignIn() {
		if (listener != null) {
			listener.onSignInFailed();
		}
	}

	public void signOut() {
	}
}
