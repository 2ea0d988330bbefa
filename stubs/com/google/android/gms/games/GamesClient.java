// Stand-in for the Play Games GamesClient (Play services 3.x/4.x): no game service, nothing is sent or loaded.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.OnLeaderboardScoresLoadedListener;
import com.google.android.gms.games.leaderboard.OnScoreSubmittedListener;

public class GamesClient {

	public void unlockAchievement(String achievementId) {
	}

	public Intent getAchievementsIntent() {
		return new Intent();
	}

	/**
	 * The listener is never called here, unlike Play Games, which calls it once loading finishes.
	 */
	public void loadPlayerCenteredScores(OnLeaderboardScoresLoadedListener listener,
			String leaderboardId, int span, int leaderboardCollection, int maxResults) {
	}

	public void submitScoreImmediate(OnScoreSubmittedListener listener, String leaderboardId,
			long score) {
	}

	public void submitScore(String leaderboardId, long score) {
	}

	public Intent getLeaderboardIntent(String leaderboardId) {
		return new Intent();
	}

	public Intent getAllLeaderboardsIntent() {
		return new Intent();
	}
}
