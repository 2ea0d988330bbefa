// Stand-in for the Play Games callback of GamesClient.submitScoreImmediate.
package com.google.android.gms.games.leaderboard;

public interface OnScoreSubmittedListener {

	void onScoreSubmitted(int statusCode, SubmitScoreResult result);
}
