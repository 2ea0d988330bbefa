// Stand-in for the Play Games callback of GamesClient.loadPlayerCenteredScores.
package com.google.android.gms.games.leaderboard;

public interface OnLeaderboardScoresLoadedListener {

	void onLeaderboardScoresLoaded(int statusCode, Leaderboard leaderboard,
			LeaderboardScoreBuffer scores);
}
