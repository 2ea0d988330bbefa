// Stand-in for the Play Games result of a score submission.
package com.google.android.gms.games.leaderboard;

public interface SubmitScoreResult {

	int getStatusCode();
}
