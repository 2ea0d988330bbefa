// Stand-in for the Play Games buffer of loaded leaderboard scores (only passed through and closed).
package com.google.android.gms.games.leaderboard;

public class LeaderboardScoreBuffer {
	public void close() {
	}
}
