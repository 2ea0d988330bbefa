package com.dalsavia.games.singisking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.dalsavia.games.singisking.sdk.appserver.response.ActiveChallengeResponse;
import com.dalsavia.games.singisking.ui.AlbumUnlockedDialog;
import com.dalsavia.games.singisking.ui.QuickChallengeUnlockDialog;
import com.dalsavia.games.singisking.ui.WinStreakDialog;
import com.todddavies.components.progressbar.ProgressWheel;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Quick challenge: a game against another player's recorded game, the win streak with its free album, and the
 * unlock dialog for players who may not play it yet.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickChallengeTest {

	/** Server users outlive a run, so each run's phones are new devices. */
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

	@Test
	public void thirdWinInARowGivesAFreeAlbumAndPlayAgainFetchesAnotherGame() throws Exception {
		Phone phone = new Phone().launch("quick-win-" + RUN).step("facebookButton").step("back");
		// Two quick challenges won in a row before this one; the next opponent's recorded game scored nothing.
		streak().edit().putInt("streak", 2).commit();
		// The day's points so far were made on another day.
		int today = Calendar.getInstance(TimeZone.getTimeZone("PST8PDT")).get(Calendar.DAY_OF_MONTH);
		SharedPreferences daily = RuntimeEnvironment.getApplication().getSharedPreferences("leaderboardPref", 0);
		daily.edit().putInt("dailyScore", 5000).putInt("lastUpdatedDate", today % 28 + 1).commit();
		recordedGameFor(PlayerDataSingleton.getInstance().getPlayerId(), false);

		phone.step("challengeModeButton");
		assertTrue(phone.activity() instanceof QuickChallengeActivity);
		String opponent = phone.text("player2_name");
		phone.until(() -> phone.activity() instanceof LoadingPageNew);
		ActiveChallengeResponse fetched = GameDataSingleton.getInstance().getActiveChallenges().getActiveChallenge();
		assertEquals(fetched.body.challenge.player.name, opponent);
		assertEquals(fetched.body.challenge_id, GameDataSingleton.getInstance().getCurrentChallenge().getChallengeID());
		assertEquals(fetched.body.challenge.player.name, phone.text("player2_name"));

		start(phone);
		assertTrue(phone.activity() instanceof SQTwoPlayerActivity);
		playRound(phone, true);
		phone.until(() -> phone.dialog() instanceof WinStreakDialog);
		assertTrue(phone.activity() instanceof BattleResultNew);
		assertEquals(3, streak().getInt("streak", 0));
		assertEquals(PointsDataSingleton.getInstance().getScore(), daily.getInt("dailyScore", -1));
		// The free album was shown, and the streak dialog after it.
		AlbumUnlockedDialog albumDialog = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			albumDialog = dialog instanceof AlbumUnlockedDialog ? (AlbumUnlockedDialog) dialog : albumDialog;
		}
		assertNotNull(albumDialog);
		assertTrue(phone.dialog() instanceof WinStreakDialog);
		assertTrue(phone.find("pw_spinner") instanceof ProgressWheel);
		assertEquals("Win 3 times in a row to get a free album!", phone.text("dialog_text"));
		// The album is the player's now: unlocked, and no longer among the ones for sale.
		String name = ((TextView) albumDialog.findViewById(R.id.album_name)).getText().toString();
		PlaylistData album = null;
		for (PlaylistData unlocked : UserAlbumStore.getInstance().getDashboardPlaylists()) {
			album = unlocked.getName().equalsIgnoreCase(name) ? unlocked : album;
		}
		assertNotNull(name, album);
		assertEquals(0, UserAlbumStore.getInstance().getPlaylistFromId(album.getId()).getState());
		assertFalse(UserAlbumStore.getInstance().getFeaturedLockedPlaylists().contains(album));

		phone.step("btn_yes");
		assertTrue(phone.activity() instanceof QuickChallengeActivity);
		phone.until(() -> phone.activity() instanceof LoadingPageNew);
		assertFalse(fetched.body.challenge_id.equals(GameDataSingleton.getInstance().getCurrentChallenge().getChallengeID()));
		phone.step("back");
		assertTrue(phone.activity() instanceof HomeScreenActivity);
	}

	@Test
	public void aLossResetsTheStreakAndPlayLiveFromItsResultPairsANewGame() throws Exception {
		Phone phone = new Phone().launch("quick-loss-" + RUN).step("facebookButton");
		streak().edit().putInt("streak", 2).commit();
		recordedGameFor(PlayerDataSingleton.getInstance().getPlayerId(), true);

		phone.step("overflow_menu").step("menu_quick_challenge");
		phone.settle();
		start(phone);
		playRound(phone, false);
		assertTrue(phone.activity() instanceof BattleResultNew);
		assertEquals(0, streak().getInt("streak", -1));
		assertEquals("Play Again", phone.text("rematchButton"));
		assertEquals("Home", phone.text("skipRematch"));

		phone.step("overflow_menu").step("menu_realtime").step("myalbums_listview:0");
		assertTrue(phone.activity() instanceof SQSinglePlayerActivity);
		assertFalse(GameDataSingleton.getInstance().isQuickChallengeMode());
		assertNotNull(GameDataSingleton.getInstance().getMatchId());
		// Leaving abandons the game.
		phone.step("back");
		assertTrue(phone.activity() instanceof HomeScreenActivity);
	}

	@Test
	public void lockedQuickChallengeOffersFacebookWhichOpensIt() throws Exception {
		Phone phone = new Phone().launch("quick-locked-" + RUN).step("playAsGuestButton");
		assertTrue(PlayerDataSingleton.getInstance().getLevel() < 3);

		phone.step("overflow_menu").step("menu_quick_challenge");
		assertTrue(phone.dialog() instanceof QuickChallengeUnlockDialog);
		phone.step("btn_no");
		assertTrue(phone.activity() instanceof DashboardActivity);
		assertFalse(phone.dialog() instanceof QuickChallengeUnlockDialog);

		// The menu is still open under the dialog that went.
		phone.step("back").step("back").step("challengeModeButton");
		assertTrue(phone.dialog() instanceof QuickChallengeUnlockDialog);
		assertEquals("Connect with Facebook", phone.text("btn_yes"));
		phone.step("btn_yes");
		assertNotNull(PlayerDataSingleton.getInstance().getFbUser());
		assertTrue(phone.activity() instanceof QuickChallengeActivity);
	}

	/** Taps Start once the songs are loaded and the button shows. */
	private static void start(Phone phone) throws Exception {
		phone.until(() -> phone.activity().findViewById(R.id.startButton) != null && phone.activity().findViewById(R.id.startButton).isShown());
		phone.step("startButton");
	}

	/** Answers the five questions as they come, right or wrong, and waits until the result screen offers its buttons. */
	private static void playRound(Phone phone, boolean right) throws Exception {
		for (int i = 0; i < 5; i++) {
			phone.answer(right);
		}
		phone.until(() -> resultShown(phone));
	}

	private static boolean resultShown(Phone phone) {
		if (!(phone.activity() instanceof BattleResultNew)) {
			return false;
		}
		if (phone.dialog() != null) {
			return phone.dialog() instanceof WinStreakDialog;
		}
		for (int id : new int[] { R.id.nextButton, R.id.rematch_layout, R.id.share_fb_layout }) {
			View view = phone.activity().findViewById(id);
			if (view != null && view.getVisibility() == View.VISIBLE) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Another player records a game, all answers right or all wrong, and challenges the player: the next quick
	 * challenge plays against that game (the server hands out open challenges first).
	 */
	private static void recordedGameFor(String player, boolean allRight) throws Exception {
		String opponent = "BSB|quick-" + Long.toString(System.nanoTime(), 36);
		JSONObject game = Phone.server(opponent, "/game/new/2").getJSONObject("body");
		JSONArray questions = game.getJSONObject("trivia").getJSONArray("question");
		StringBuilder moves = new StringBuilder("<result>");
		for (int i = 0; i < questions.length(); i++) {
			int correct = questions.getJSONObject(i).getInt("correctoption");
			moves.append("<answer><selectedOptionId>").append(allRight ? correct : (correct + 1) % 4)
					.append("</selectedOptionId><timeTaken>1000</timeTaken><deltaScore>").append(allRight ? 900 : 0)
					.append("</deltaScore></answer>");
		}
		String gid = game.getString("game_id");
		Phone.server(opponent, "/game/setmoves?gid=" + gid + "&data=" + URLEncoder.encode(moves + "</result>", "UTF-8"));
		Phone.server(opponent, "/challenge/new?gid=" + gid + "&recipient_id=" + URLEncoder.encode(player, "UTF-8"));
	}

	private static SharedPreferences streak() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("winStreak", 0);
	}
}
