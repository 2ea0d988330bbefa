// Stand-in for the Play Games leaderboard metadata type.
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;

public interface Leaderboard {

	String getDisplayName();

	String getLeaderboardId();

	ArrayList<LeaderboardVariant> getVariants();
}
