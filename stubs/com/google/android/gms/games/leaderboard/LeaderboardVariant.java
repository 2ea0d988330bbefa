// Stand-in for the Play Games leaderboard variant (one time span of a leaderboard).
package com.google.android.gms.games.leaderboard;

public interface LeaderboardVariant {

	int getTimeSpan();

	long getPlayerRank();

	String getDisplayPlayerScore();
}
