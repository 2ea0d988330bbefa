package com.dalsavia.games.singisking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dalsavia.games.singisking.ui.OverflowMenuPopup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The realtime game ("Play Live" in the overflow menu) against another player paired by the server, and the
 * leaderboards and achievements of the game service, where the player is never signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveGameAndLeaderboardTest {

	/** Server users outlive a run, so each run's phones are new devices. */
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

	@Test
	public void liveGameIsPairedAndSendsEachAnswerToTheOtherPlayer() throws Exception {
		Phone phone = new Phone().launch("live-" + RUN).step("playAsGuestButton");
		phone.step("overflow_menu").step("menu_realtime");
		assertTrue(phone.activity() instanceof DashboardActivity);
		assertTrue(GameDataSingleton.getInstance().isRealtimeMode());

		// Nobody else waits for this album, so the server pairs the player with one of its own after a while.
		phone.step("myalbums_listview:0");
		assertTrue(phone.activity() instanceof SQSinglePlayerActivity);
		String match = GameDataSingleton.getInstance().getMatchId();
		assertNotNull(match);
		String other = GameDataSingleton.getInstance().getGame().getChallenger().getBSBId();
		assertTrue(other, other.matches("BSB\\|90\\d"));

		for (int i = 1; i <= 5; i++) {
			int answered = phone.answer(true);
			// What the other player's phone polls for this question is this player's answer (options 1 to 4).
			JSONObject polled = Phone.server(other, "/realtime/answer/poll?mid=" + match + "&qid=" + i).getJSONObject("body");
			assertEquals(answered + 1, polled.getInt("option"));
		}
		phone.until(() -> phone.activity() instanceof BattleResultNew
				&& phone.activity().findViewById(R.id.nextButton).getVisibility() == View.VISIBLE);
	}

	@Test
	public void leaderboardsAndAchievementsTrySignInAndStayWhenItFails() throws Exception {
		Phone phone = new Phone().launch("live-board-" + RUN).step("playAsGuestButton");
		phone.step("overflow_menu").step("menu_leaderboards");
		assertTrue(phone.activity() instanceof DashboardActivity);
		assertTrue(phone.dialog() instanceof OverflowMenuPopup);
		phone.step("menu_achievements");
		assertTrue(phone.activity() instanceof DashboardActivity);
		assertTrue(phone.dialog() instanceof OverflowMenuPopup);

		phone.step("menu_home").step("leaderboardButton");
		assertTrue(phone.activity() instanceof HomeScreenActivity);
		phone.step("achievementsHeader");
		assertTrue(phone.activity() instanceof HomeScreenActivity);
		assertNull(phone.dialog());
		// No game-service screen opened, and the player is not marked as signed in.
		assertTrue(phone.outside.isEmpty());
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("leaderboard", 0).getBoolean("user_is_google", false));
	}
}
