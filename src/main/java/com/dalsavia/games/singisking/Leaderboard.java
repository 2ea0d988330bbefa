/*
 * Wraps a GameHelper sign-in session to submit quest and challenge scores, unlock and show
 * achievements, and open leaderboard screens. The score, achievement and display calls do nothing
 * unless the player is signed in. Sign-in is started through beginGplusLogin, which stores flags
 * that onSignInSucceeded reads, passes to GoogleServicesListener and then clears. setRankOnServer
 * loads the player's ranks for the two leaderboards asynchronously into static fields shared by
 * all instances. Each load then reports ranks within set ranges through Counter tasks stamped with
 * the date in the PST8PDT zone. The hosting activity must forward onStart, onStop and
 * onActivityResult so the helper can connect and resolve sign-in.
 */
package com.dalsavia.games.singisking;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dalsavia.games.singisking.counters.Counter;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.OnLeaderboardScoresLoadedListener;
import com.google.android.gms.games.leaderboard.OnScoreSubmittedListener;
import com.google.android.gms.games.leaderboard.SubmitScoreResult;
import com.google.example.games.basegameutils.GameHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Acts as the helper's sign-in listener and as the result listener for immediate quest score
 * submissions.
 */
public class Leaderboard implements GameHelper.GameHelperListener, OnScoreSubmittedListener {

	private Activity activity;
	/**
	 * Ranks are static, so every instance and the static getters share the last values loaded.
	 * They start at 0, which the reporting checks treat as no rank.
	 */
	private static int rankChallengeDaily;
	private static int rankChallengeWeekly;
	private static int rankChallengeAllTime=0;
	private static int rankQuestDaily;
	private static int rankQuestWeekly;
	private static int rankQuestAllTime;

	/**
	 * Request codes passed to startActivityForResult; onActivityResult forwards only these four to
	 * the helper.
	 */
	private int GOOGLE_LEADERBOARDS_REQUEST = 666;
	private int GOOGLE_RC_RESOLVE = 9001;
	private int GOOGLE_RC_UNUSED = 9002;
	private int GOOGLE_ACHIVEMENTS_REQUEST = 911;

	private GameHelper mHelper;
	private GoogleServicesListener googleServicesListener;
	/**
	 * Set by beginGplusLogin, then read and reset by onSignInSucceeded, so each sign-in carries
	 * the flags of the call that started it.
	 */
	private boolean isOpenLeaderboard = false;
	private boolean isOpenAchivement = false;

	public Leaderboard(Activity activity,
			GoogleServicesListener gplusloginHelperListener) {
		// The helper is set up with this object as its listener, so sign-in outcomes arrive at
		// onSignInFailed and onSignInSucceeded below.
		mHelper = new GameHelper(activity);
		mHelper.enableDebugLog(true, "Leaderboard");
		mHelper.setup(this, 3);
		this.activity = activity;
		this.googleServicesListener = gplusloginHelperListener;
	}

	/**
	 * Returns the rank from the last completed load, or 0 if no load has stored one yet; the other
	 * rank getters work the same way.
	 */
	public static int getRankChallengeDaily() {
		return rankChallengeDaily;
	}

	public static int getRankChallengeWeekly() {
		return rankChallengeWeekly;
	}

	public static int getRankChallengeAllTime() {
		return rankChallengeAllTime;
	}

	public static int getQuestRankDaily() {
		return rankQuestDaily;
	}

	public static int getQuestRankWeekly() {
		return rankQuestWeekly;
	}

	public static int getQuestRankAllTime() {
		return rankQuestAllTime;
	}

	public void getAchivement(String achivementID) {
		Log.d("Achivements", "in getAchivement");
		final String achivement = achivementID;
		// The unlock is posted to the UI thread and the signed-in check runs there, so a call made
		// while signed out is dropped, not queued.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				GamesClient mGamesCLient = mHelper.getGamesClient();
				if (mHelper.isSignedIn()) {
					mGamesCLient.unlockAchievement(achivement);
				}
			}
		});
	}

	public void displayAchivement() {
		Log.d("Achivements", "display achivements");
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				GamesClient mGamesCLient = mHelper.getGamesClient();
				if (mHelper.isSignedIn()) {
					// The achievements screen is opened with the achievements request code, so its
					// result comes back through onActivityResult to the helper.
					activity.startActivityForResult(mGamesCLient
							.getAchievementsIntent(), GOOGLE_ACHIVEMENTS_REQUEST);
				}
			}
		});
	}

	public void onStart() {
		// Exceptions from the helper are printed and not thrown on to the activity's lifecycle
		// callback.
		try {
			mHelper.onStart(this.activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onStop() {
		try {
			mHelper.onStop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onActivityResult(int request, int response, Intent data) {
		try {
			// Results for any other request code are not passed to the helper.
			if (request == GOOGLE_LEADERBOARDS_REQUEST
					|| request == GOOGLE_RC_RESOLVE
					|| request == GOOGLE_RC_UNUSED
					|| request == GOOGLE_ACHIVEMENTS_REQUEST) {
				mHelper.onActivityResult(request, response, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void beginGplusLogin(final boolean isOpenLeaderboard) {
		// Stored before sign-in starts so onSignInSucceeded can tell what the caller meant to
		// open; this overload leaves the achievement flag as it was.
		this.isOpenLeaderboard = isOpenLeaderboard;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mHelper.beginUserInitiatedSignIn();
			}
		});
	}

	public void beginGplusLogin(final boolean isOpenLeaderboard, final boolean isOpenAchivement) {
		this.isOpenLeaderboard = isOpenLeaderboard;
		// Sets both flags; onSignInSucceeded uses them to pick which listener callback to call.
		this.isOpenAchivement = isOpenAchivement;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mHelper.beginUserInitiatedSignIn();
			}
		});
	}

	public void restoreDefaultData() {
		// Both saved scores default to 0 when never stored, and the submit calls below drop them
		// if the player is signed out.
		final int dailyChallengeScore = activity.getSharedPreferences("leaderboardPref",
				Activity.MODE_PRIVATE).getInt("dailyChallengeScore", 0);
		final int dailyScore = activity.getSharedPreferences("leaderboardPref",
				Activity.MODE_PRIVATE).getInt("dailyScore", 0);

		Log.d("Leaderboard", "Submitting Quest Score :" + dailyScore);
		Log.d("Leaderboard", "Submitting ChallengeBoard Score :"
				+ dailyChallengeScore);

		submitScoreQuestLeaderBoard(dailyScore);
		submitScoreChallengeLeaderBoard(dailyChallengeScore);
		
		int levelNumber = PlayerDataSingleton.getInstance().getLevel();
		
		// unlock the achievements matching the player's current level
		if(levelNumber > 3) {
			getAchivement(activity.getResources().getString(R.string.achivements_beginner));
		}
		
		if(levelNumber > 10) {
			getAchivement(activity.getResources().getString(R.string.achivements_intermediate));
		}
		
		if(levelNumber > 17) {
			getAchivement(activity.getResources().getString(R.string.achivements_skilled));
		}
		
		if(levelNumber > 24) {
			getAchivement(activity.getResources().getString(R.string.achivements_pro));
		}
		
		if(levelNumber > 49) {
			getAchivement(activity.getResources().getString(R.string.achivements_songking));
		}
		
	}

	public void setRankOnServer() {
		// The two loads run independently and asynchronously, and either may finish first. Each
		// callback writes only its own three ranks before reporting them.
		final String leaderboardQuestId = activity.getResources().getString(
				R.string.leaderboard_quest);
		final String leaderboardChallengeId = activity.getResources().getString(
				R.string.leaderboard_challenge);
		
		mHelper.getGamesClient()
				.loadPlayerCenteredScores(new OnLeaderboardScoresLoadedListener() {

					@Override
					public void onLeaderboardScoresLoaded(int statuscode,
							com.google.android.gms.games.leaderboard.Leaderboard leaderboard,
							LeaderboardScoreBuffer leaderboardScoreBuffer) {
						// With no leaderboard the buffer is still closed and the ranks keep their
						// previous values, so a first failed load leaves them at 0 and nothing is
						// reported.
						if (leaderboard == null) {
							if (leaderboardScoreBuffer != null)
								leaderboardScoreBuffer.close();
							return;
						}
						Log.d("LeaderboardScore",
								"Name :" + leaderboard.getDisplayName());
						Log.d("LeaderboardScore",
								"LeaderboardId :" + leaderboard.getLeaderboardId());

						// Each variant is matched by its time span; variants with any other span
						// are logged but not stored.
						for (int j = 0; j < leaderboard.getVariants().size(); j++) {
							Log.d("LeaderboardScore", "TimeSpan :"
									+ leaderboard.getVariants().get(j).getTimeSpan());
							Log.d("LeaderboardScore", "DisplayPlayerRank :"
									+ leaderboard.getVariants().get(j).getPlayerRank());
							Log.d("LeaderboardScore",
									"DisplayPlayerScore :"
											+ leaderboard.getVariants().get(j)
													.getDisplayPlayerScore());

							Log.d("LeaderboardScore",
											"PlayerRank :"+ leaderboard.getVariants().get(j).getPlayerRank());
							// time span 0 = daily, 1 = weekly, 2 = all time
							if (leaderboard.getVariants().get(j).getTimeSpan() == 0) {
								String rank = String.valueOf(leaderboard
										.getVariants().get(j).getPlayerRank());
								rankQuestDaily = Integer.parseInt(rank);
							} else if (leaderboard.getVariants().get(j)
									.getTimeSpan() == 1) {
								String rank = String.valueOf(leaderboard
										.getVariants().get(j).getPlayerRank());
								rankQuestWeekly = Integer.parseInt(rank);
							} else if (leaderboard.getVariants().get(j)
									.getTimeSpan() == 2) {
								String rank = String.valueOf(leaderboard
										.getVariants().get(j).getPlayerRank());
								rankQuestAllTime = Integer.parseInt(rank);
							}
						}

						if (leaderboardScoreBuffer != null)
							leaderboardScoreBuffer.close();
						// Reporting runs only after all variants are read, so the checks see this
						// load's ranks.
						verifyRankAndSetOnServerQuest();
					}
				}, leaderboardQuestId, 2, 1, 25);

		mHelper.getGamesClient()
			.loadPlayerCenteredScores(new OnLeaderboardScoresLoadedListener() {

					@Override
					public void onLeaderboardScoresLoaded(int statuscode,
							com.google.android.gms.games.leaderboard.Leaderboard leaderboard,
							LeaderboardScoreBuffer leaderboardScoreBuffer) {
						// Handled as in the quest load, but the challenge ranks are written.
						if (leaderboard == null) {
							if (leaderboardScoreBuffer != null)
								leaderboardScoreBuffer.close();
							return;
						}
						Log.d("LeaderboardScore",
								"Name :" + leaderboard.getDisplayName());
						Log.d("LeaderboardScore",
								"LeaderboardId :" + leaderboard.getLeaderboardId());

						for (int j = 0; j < leaderboard.getVariants().size(); j++) {
							Log.d("LeaderboardScore", "TimeSpan :"
									+ leaderboard.getVariants().get(j).getTimeSpan());
							Log.d("LeaderboardScore", "DisplayPlayerRank :"
									+ leaderboard.getVariants().get(j).getPlayerRank());
							Log.d("LeaderboardScore",
									"DisplayPlayerScore :"+ leaderboard.getVariants().get(j).getDisplayPlayerScore());

							Log.d("LeaderboardScore","PlayerRank :"+ leaderboard.getVariants().get(j).getPlayerRank());

							if (leaderboard.getVariants().get(j).getTimeSpan() == 0) {
								String rank = String.valueOf(leaderboard
										.getVariants().get(j).getPlayerRank());
								rankChallengeDaily = Integer.parseInt(rank);
							} else if (leaderboard.getVariants().get(j)
									.getTimeSpan() == 1) {
								String rank = String.valueOf(leaderboard
										.getVariants().get(j).getPlayerRank());
								rankChallengeWeekly = Integer.parseInt(rank);
							} else if (leaderboard.getVariants().get(j)
									.getTimeSpan() == 2) {
								String rank = String.valueOf(leaderboard
										.getVariants().get(j).getPlayerRank());
								rankChallengeAllTime = Integer.parseInt(rank);
							}
						}

						if (leaderboardScoreBuffer != null)
							leaderboardScoreBuffer.close();
						verifyRankAndSetOnServerChallenge();
					}
				}, leaderboardChallengeId, 2, 1, 25);
	}

	/**
	 * Returns a calendar at the current instant in the PST8PDT zone, so the day of year, week and
	 * year sent with rank reports follow that zone and not the device's.
	 */
	private Calendar getPSTCalendar() {
		TimeZone tz = TimeZone.getTimeZone("PST8PDT");
		Log.d("Calendar", tz.getID() + " " + tz.getDisplayName() + " ZoneId: "  + "PST8PDT");
		Calendar calTZ = new GregorianCalendar(tz);
		Date currentTime = new Date();
		calTZ.setTimeInMillis(currentTime.getTime());
		
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, calTZ.get(Calendar.YEAR));
		cal.set(Calendar.MONTH, calTZ.get(Calendar.MONTH));
		cal.set(Calendar.DATE, calTZ.get(Calendar.DATE));
		cal.set(Calendar.HOUR_OF_DAY, calTZ.get(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, calTZ.get(Calendar.MINUTE));
		cal.set(Calendar.SECOND, calTZ.get(Calendar.SECOND));
		cal.set(Calendar.MILLISECOND, calTZ.get(Calendar.MILLISECOND));
		
		Log.d("Calendar", "  " + cal.getTime());
		
		return calTZ;
	}
	
	/**
	 * Starts one Counter task for each time span whose quest rank is in range: ranks 1 to 99 for
	 * all-time and weekly, but 1 to 9 for daily. For example, a daily rank of 12 and a weekly rank
	 * of 40 send only the weekly report.
	 */
	private void verifyRankAndSetOnServerQuest() {
		Calendar cal= getPSTCalendar();
		
		if (getQuestRankAllTime() < 100 && getQuestRankAllTime() > 0) {
			new Counter()
					.execute("feature_name", "leaderboards", "all_time","questking",
							PlayerDataSingleton.getInstance().getPlayerId(),
							String.valueOf(getQuestRankAllTime()),
							String.valueOf(cal.get(Calendar.DAY_OF_YEAR)),
							String.valueOf(cal.get(Calendar.WEEK_OF_YEAR)),
							String.valueOf(cal.get(Calendar.YEAR)), "");
		}
		if (getQuestRankDaily() < 10 && getQuestRankDaily() > 0) {
			new Counter()
					.execute("feature_name", "leaderboards", "daily","questking",
							PlayerDataSingleton.getInstance().getPlayerId(),
							String.valueOf(getQuestRankDaily()),
							String.valueOf(cal.get(Calendar.DAY_OF_YEAR)),
							String.valueOf(cal.get(Calendar.WEEK_OF_YEAR)),
							String.valueOf(cal.get(Calendar.YEAR)), "");
		}
		if (getQuestRankWeekly() < 100 && getQuestRankWeekly() > 0) {
			new Counter()
					.execute("feature_name", "leaderboards", "weekly","questking",
							PlayerDataSingleton.getInstance().getPlayerId(),
							String.valueOf(getQuestRankWeekly()),
							String.valueOf(cal.get(Calendar.DAY_OF_YEAR)),
							String.valueOf(cal.get(Calendar.WEEK_OF_YEAR)),
							String.valueOf(cal.get(Calendar.YEAR)), "");
		}
	}

	/**
	 * Works like the quest report, but all three challenge spans accept ranks 1 to 99, so a daily
	 * rank of 12 is reported here.
	 */
	private void verifyRankAndSetOnServerChallenge() {
		Calendar cal= getPSTCalendar();
		if (getRankChallengeAllTime() < 100 && getRankChallengeAllTime() > 0) {
			new Counter()
					.execute("feature_name", "leaderboards", "all_time","challenge",
							PlayerDataSingleton.getInstance().getPlayerId(),
							String.valueOf(getRankChallengeAllTime()),
							String.valueOf(cal.get(Calendar.DAY_OF_YEAR)),
							String.valueOf(cal.get(Calendar.WEEK_OF_YEAR)),
							String.valueOf(cal.get(Calendar.YEAR)), "");
		}
		if (getRankChallengeDaily() < 100 && getRankChallengeDaily() > 0) {
			new Counter()
					.execute("feature_name", "leaderboards", "daily","challenge",
							PlayerDataSingleton.getInstance().getPlayerId(),
							String.valueOf(getRankChallengeDaily()),
							String.valueOf(cal.get(Calendar.DAY_OF_YEAR)),
							String.valueOf(cal.get(Calendar.WEEK_OF_YEAR)),
							String.valueOf(cal.get(Calendar.YEAR)), "");
		}
		if (getRankChallengeWeekly() < 100 && getRankChallengeWeekly() > 0) {
			new Counter()
					.execute("feature_name", "leaderboards", "weekly","challenge",
							PlayerDataSingleton.getInstance().getPlayerId(),
							String.valueOf(getRankChallengeWeekly()),
							String.valueOf(cal.get(Calendar.DAY_OF_YEAR)),
							String.valueOf(cal.get(Calendar.WEEK_OF_YEAR)),
							String.valueOf(cal.get(Calendar.YEAR)), "");
		}
	}

	/**
	 * Mirrors the helper's current signed-in state.
	 */
	public boolean isGoogleLoggedin() {
		if (mHelper.isSignedIn())
			return true;
		else
			return false;
	}

	public void beginGplusLogout() {
		mHelper.signOut();
	}

	/**
	 * The immediate submission sends its result to onScoreSubmitted on this object; the plain
	 * submission then sends the same score again.
	 */
	public void submitScoreQuestLeaderBoard(int Score) {
		Log.d("LeaderboardScore", "Submitting score : " + Score);
		final int scores = Score;
		if (mHelper.isSignedIn()) {
			Log.d("LeaderboardScore", "Submitting score : " + Score);
			GamesClient client = mHelper.getGamesClient();
			String leaderBoardId = activity.getResources().getString(
					R.string.leaderboard_quest);
			client.submitScoreImmediate(this, leaderBoardId, scores);
			client.submitScore(leaderBoardId, scores);
		}
	}

	/**
	 * Unlike the quest submit, this sends no result to onScoreSubmitted.
	 */
	public void submitScoreChallengeLeaderBoard(int score) {
		final int scores = score;
		if (mHelper.isSignedIn()) {
			GamesClient client = mHelper.getGamesClient();
			String leaderBoardId = activity.getResources().getString(
					R.string.leaderboard_challenge);
			client.submitScore(leaderBoardId, scores);
		}
	}

	/**
	 * Does nothing when signed out; the screen's result returns under the leaderboards request
	 * code.
	 */
	public void displayLeaderBoardsQuest() {
		GamesClient mGamesClient = mHelper.getGamesClient();
		if (mHelper.isSignedIn()) {
			String leaderBoardId = activity.getResources().getString(
					R.string.leaderboard_quest);
			activity.startActivityForResult(
					mGamesClient.getLeaderboardIntent(leaderBoardId),
					GOOGLE_LEADERBOARDS_REQUEST);
		}

	}

	public void displayLeaderBoardsChallenge() {
		GamesClient mGamesClient = mHelper.getGamesClient();
		if (mHelper.isSignedIn()) {
			String leaderBoardId = activity.getResources().getString(
					R.string.leaderboard_challenge);
			activity.startActivityForResult(
					mGamesClient.getLeaderboardIntent(leaderBoardId),
					GOOGLE_LEADERBOARDS_REQUEST);
		}
	}

	/**
	 * The rank loads start before the screen opens but finish asynchronously, so the reports do
	 * not wait for the screen.
	 */
	public void displayAllLeaderboards() {
		GamesClient mGamesClient = mHelper.getGamesClient();
		if (mHelper.isSignedIn()) {
			setRankOnServer();
			activity.startActivityForResult(
					mGamesClient.getAllLeaderboardsIntent(),
					GOOGLE_LEADERBOARDS_REQUEST);
		}

	}

	@Override
	public void onSignInFailed() {
		if (googleServicesListener != null)
			googleServicesListener.onSignInFailed();
	}

	@Override
	public void onSignInSucceeded() {
		// commit writes the flag synchronously, before the listener hears of the sign-in.
		activity.getSharedPreferences("leaderboard", Activity.MODE_PRIVATE)
				.edit().putBoolean("user_is_google", true).commit();
		
		logData();
		
		// The leaderboard flag wins. The two-argument callback is used only when the leaderboard
		// flag is off and the achievement flag is on. Both flags are cleared afterwards.
		if (googleServicesListener != null) {
			if(isOpenLeaderboard)
				googleServicesListener.onSignInSucceeded(isOpenLeaderboard);
			else if(isOpenAchivement) {
				googleServicesListener.onSignInSucceeded(isOpenLeaderboard, isOpenAchivement);
			}else	
				googleServicesListener.onSignInSucceeded(isOpenLeaderboard);
		}
		isOpenLeaderboard = false;
		isOpenAchivement = false;
	}

	private void logData() {
	}

	@Override
	public void onScoreSubmitted(int arg0, SubmitScoreResult arg1) {
		Log.d("Leaderboard", "OnScoreSubmitted arg0:" + arg0);
		Log.d("Leaderboard",
				"OnScoreSubmitted SubmitScoreResultStatusCode:"
						+ arg1.getStatusCode());

	}

	/**
	 * Implemented by the caller to receive sign-in results; the stored flags decide which
	 * onSignInSucceeded overload is called.
	 */
	public interface GoogleServicesListener {
		public void onSignInFailed();

		public void onSignInSucceeded(boolean isOpenLeaderboard);
		public void onSignInSucceeded(boolean isOpenLeaderboard, boolean isOpenAchivement);
	}
}
