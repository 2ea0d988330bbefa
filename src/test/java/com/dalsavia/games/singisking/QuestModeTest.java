/*
 * Plays quest mode through the Phone driver, launching a new guest per test with an id that ends
 * in RUN. A round is five phone.answer calls, and each test waits with phone.until until the
 * result screen shows nextButton before it reads any totals. Server state is read by refreshing a
 * PlayerImpl taken from SWApp and is compared with PlayerDataSingleton and UserAlbumStore. The
 * helpers at the end read text from list rows and from dialogs that ShadowDialog recorded as
 * shown, and that record includes dialogs already dismissed.
 */
package com.dalsavia.games.singisking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import com.dalsavia.games.singisking.sdk.appserver.SWApp;
import com.dalsavia.games.singisking.sdk.appserver.user.impl.PlayerImpl;
import com.dalsavia.games.singisking.ui.AlbumMasteredDialog;
import com.dalsavia.games.singisking.ui.AlbumUnlockedDialog;
import com.dalsavia.games.singisking.ui.LevelUpDialog;
import com.dalsavia.games.singisking.ui.OverflowMenuPopup;

/**
 * Quest mode from the start: browsing the albums on the dashboard, playing single-player rounds with their results and
 * rewards, buying and using power-ups, and the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestModeTest {

	/** Each run of the tests is a new set of phones, since the stand-in server keeps its players. */
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);
	/**
	 * Indexes 0 to 3 map to options A to D, the same order as "ABCD".charAt(correct), so the index
	 * from correctOption picks the matching view.
	 */
	private static final int[] OPTIONS = { R.id.optionA, R.id.optionB, R.id.optionC, R.id.optionD };

	@Test
	public void dashboardShowsTheAlbumsWithTheirLockStateAndThePlayersStanding() throws Exception {
		Phone phone = new Phone().launch("quest-albums-" + RUN).step("playAsGuestButton");

		assertEquals(DashboardActivity.class, phone.activity().getClass());
		assertEquals("500", phone.text("header_coin"));
		assertEquals("1", phone.text("header_level"));
		assertEquals("0 XP", phone.text("header_xp"));
		// The texts helper reads album_name from each row in order, so exactly these three rows
		// must be laid out.
		assertEquals(List.of("RETRO HITS", "MONSOON MELODIES", "DANCE FLOOR"), texts((ViewGroup) phone.find("myalbums_listview"), R.id.album_name));
		assertEquals("unlocks at level2", phone.text("album_unlock_at"));
		assertEquals("200", phone.text("next_unlocks_at"));
		assertEquals("Premium Picks", phone.text("premium_album_name_left"));
		assertEquals("500", phone.text("left_premium_album_price"));

		phone.step("overflow_menu");
		assertEquals(OverflowMenuPopup.class, phone.dialog().getClass());
		// back closes the overflow menu first. Row 1 is Monsoon Melodies, which opens the loading
		// page and sets the current playlist to id 2.
		phone.step("back").step("myalbums_listview:1");
		assertEquals(LoadingPageNew.class, phone.activity().getClass());
		assertEquals("MONSOON MELODIES", phone.text("album_name"));
		assertEquals(2, GameDataSingleton.getInstance().getCurrentPlaylistId());

		// A song that can't be fetched doesn't hold up the ones queued after it.
		String song = "http://assets.example/media/101.mp3?g=queued";
		// The first URL cannot be fetched. until waits only on the second, so a queue that stopped
		// at the failure would never satisfy it.
		DownloadMgr.getInstance().addPendingDownloads(new String[] { "http://assets.example/media/gone", song }, new int[] { 0, 0 });
		phone.until(() -> DownloadMgr.getInstance().IsDonwloadComplete(song));
	}

	@Test
	public void roundsScoreAndTheServersResultLevelsUpUnlocksAndMastersAlbums() throws Exception {
		Phone phone = new Phone().launch("quest-round-" + RUN).step("playAsGuestButton").step("myalbums_listview:0").step("startButton");
		assertEquals(SQSinglePlayerActivity.class, phone.activity().getClass());
		phone.answer(true);
		// This waits for the score to leave 0 after the first right answer before the next answer
		// is given.
		phone.until(() -> !"0".equals(((TextView) phone.activity().findViewById(R.id.player1_score)).getText().toString()));
		phone.answer(true);
		phone.answer(false);
		phone.answer(false);
		phone.answer(false);
		// Once nextButton shows, the round's score, XP and coins are final.
		phone.until(() -> phone.activity() instanceof BattleResultNew && phone.activity().findViewById(R.id.nextButton).isShown());

		int points = PointsDataSingleton.getInstance().getScore();
		PlayerDataSingleton player = PlayerDataSingleton.getInstance();
		assertTrue(points > 0);
		assertEquals(String.valueOf(points), phone.text("player1_score"));
		// A round with two right answers is worth 15 XP, and the offline test expects 30 after two
		// such rounds.
		assertEquals("15", phone.text("numXP"));
		// numCoins shows the coins earned in the round: the balance minus the starting 500.
		assertEquals(String.valueOf(player.getCoins() - 500), phone.text("numCoins"));
		assertEquals(player.getCoins() + "", phone.text("header_coin"));
		assertEquals("15 XP", phone.text("header_xp"));
		assertEquals(points, UserAlbumStore.getInstance().getPlaylistFromId(1).getPoints());
		// The server's copy must match the phone after a refresh.
		PlayerImpl onServer = (PlayerImpl) SWApp.getPlayer(player.getPlayerId());
		onServer.refresh();
		assertEquals(15, onServer.getXP());
		assertEquals(player.getCoins(), onServer.getCoins());

		// Opening quest mode again goes through the name and avatar choice (Zoe, avatar 2) before
		// the dashboard, as the profile test also does.
		phone.step("back").step("questModeButton").step("nameText=Zoe").step("avatar_chooser_view:2").step("macButton");
		phone.step("myalbums_listview:0").step("startButton");
		for (int i = 0; i < 5; i++) {
			phone.answer(true);
		}
		// The wait ends once the unlocked dialog has been shown and no dialog remains open, so all
		// three reward dialogs have come and gone.
		phone.until(() -> shown(AlbumUnlockedDialog.class) != null && phone.dialog() == null);

		// The reward dialogs appear in this order: mastered, then level up, then unlocked.
		assertEquals(List.of(AlbumMasteredDialog.class, LevelUpDialog.class, AlbumUnlockedDialog.class), rewardDialogs());
		assertEquals("Retro Hits", dialogText(AlbumMasteredDialog.class, R.id.album_name));
		assertEquals("2", dialogText(LevelUpDialog.class, R.id.levelNum));
		assertEquals("Dance Floor", dialogText(AlbumUnlockedDialog.class, R.id.album_name));
		assertEquals("2", phone.text("header_level"));
		assertEquals(2, player.getLevel());
		// Dance Floor, id 3, unlocks on reaching level 2.
		assertEquals(0, UserAlbumStore.getInstance().getPlaylistFromId(3).getState());
		List<PlaylistData> albums = UserAlbumStore.getInstance().getDashboardPlaylists();
		// After the level-up, album 4 is the last one on the dashboard.
		assertEquals(4, albums.get(albums.size() - 1).getId());
		assertTrue(UserAlbumStore.getInstance().getPlaylistFromId(1).getPoints() >= 6000);
		onServer.refresh();
		assertEquals(2, onServer.getLevel());
		assertEquals(player.getCoins(), onServer.getCoins());
	}

	@Test
	public void aRoundPlayedOfflineReachesTheServerWithTheNextRound() throws Exception {
		Phone phone = new Phone().launch("quest-offline-" + RUN).step("playAsGuestButton").step("myalbums_listview:0").step("startButton");
		// The online network info is saved before going offline so it can be put back afterwards.
		ConnectivityManager connectivity = (ConnectivityManager) phone.activity().getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager network = shadowOf(connectivity);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		phone.answer(true);
		phone.answer(true);
		phone.answer(false);
		phone.answer(false);
		// The network is dropped before the fifth answer, so the first round ends and reports its
		// result while offline.
		network.setActiveNetworkInfo(null);
		phone.answer(false);
		phone.until(() -> phone.activity() instanceof BattleResultNew && phone.activity().findViewById(R.id.nextButton).isShown());
		// Both the active network and the Wi-Fi entry are restored.
		network.setActiveNetworkInfo(online);
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);

		phone.step("nextButton").step("questModeButton").step("nameText=Zoe").step("avatar_chooser_view:2").step("macButton");
		phone.step("myalbums_listview:0").step("startButton");
		phone.answer(true);
		phone.answer(true);
		phone.answer(false);
		phone.answer(false);
		phone.answer(false);
		phone.until(() -> phone.activity() instanceof BattleResultNew && phone.activity().findViewById(R.id.nextButton).isShown());
		PlayerImpl onServer = (PlayerImpl) SWApp.getPlayer(PlayerDataSingleton.getInstance().getPlayerId());
		// 30 = 15 × 2, which is reached only if the offline round's result also gets to the
		// server. The server is refreshed on each poll.
		phone.until(() -> refreshed(onServer).getXP() == 30);
	}

	@Test
	public void masteryStarsStartAtEachThresholdOfTheAlbumsPoints() throws Exception {
		new Phone().launch("quest-mastery-" + RUN).step("playAsGuestButton");
		UserAlbumStore store = UserAlbumStore.getInstance();
		int base = PointsDataSingleton.getInstance().baseScore;
		int[] thresholds = { 30, 90, 150, 230, 300 };
		for (int stars = 1; stars <= 5; stars++) {
			PlaylistData album = store.getPlaylistFromId(1);
			// updatePlaylistPoints adds a delta, so subtracting the current points sets the total
			// to exactly base × threshold. For example, stars = 3 gives base × 150 and must read
			// mastery 3.
			store.updatePlaylistPoints(album, base * thresholds[stars - 1] - album.getPoints());
			assertEquals(stars, album.getMastery());
		}
	}

	@Test
	public void powerUpsAreBoughtWithCoinsUntilTheShopOpensAndWorkInTheRound() throws Exception {
		Phone phone = new Phone().launch("quest-powerups-" + RUN).step("playAsGuestButton").step("myalbums_listview:0");
		// Each buy costs 50 coins and adds one power-up: 500 → 450, and the fifty count goes from
		// 3 to 4.
		phone.step("fiftyButton");
		assertEquals("4", phone.text("numFiftyPowerup"));
		assertEquals("450", phone.text("header_coin"));
		for (int i = 0; i < 4; i++) {
			phone.step("fiftyButton");
		}
		for (int i = 0; i < 5; i++) {
			phone.step("freezeButton");
		}
		// Ten buys at 50 coins each spend all 500 coins, leaving 3 + 5 = 8 of each power-up.
		assertEquals("0", phone.text("header_coin"));
		// With no coins left, the tap opens the coin shop and the counts stay at 8.
		phone.step("fiftyButton");
		assertEquals(BuyCoinsDialog.class, phone.dialog().getClass());
		assertEquals("8", phone.text("numFiftyPowerup"));
		assertEquals("8", phone.text("numFreezePowerup"));

		phone.step("back").step("startButton");
		// The right option is read before the fifty-fifty hides the others.
		int correct = phone.correctOption();
		phone.step("fiftyButton");
		List<Integer> left = new ArrayList<>();
		for (int option = 0; option < 4; option++) {
			if (phone.activity().findViewById(OPTIONS[option]).getVisibility() == View.VISIBLE) {
				left.add(option);
			}
		}
		// The fifty-fifty hides two wrong options and keeps the right one visible.
		assertEquals(2, left.size());
		assertTrue(left.contains(correct));
		assertEquals("7", phone.text("numFiftyPowerup"));
		phone.step("freezeButton");
		assertTrue(phone.find("freeze_time_icon").isShown());
		phone.step("option" + "ABCD".charAt(correct));
		// The second and the last question are left to run out of time: no XP for them, and the round goes on.
		phone.watch(12000);
		// Questions three and four are answered wrong, and the fifth is left to run out.
		for (int i = 0; i < 2; i++) {
			phone.answer(false);
		}
		phone.until(() -> phone.activity() instanceof BattleResultNew && phone.activity().findViewById(R.id.nextButton).isShown());

		assertEquals(" - - ", phone.text("timetaken_player1_score2"));
		assertEquals(" - - ", phone.text("timetaken_player1_score5"));
		// Only the first answer was right, with the help of both power-ups, and it gives 9 XP.
		assertEquals("9", phone.text("numXP"));
		PlayerDataSingleton player = PlayerDataSingleton.getInstance();
		// One of each power-up was used: 8 → 7.
		assertEquals(7, player.getNumPoFifty());
		assertEquals(7, player.getNumPoTS());
		PlayerImpl onServer = (PlayerImpl) SWApp.getPlayer(player.getPlayerId());
		// On the server, getNumPoFF holds the fifty-fifty count and getNumPoTF the freeze count.
		phone.until(() -> refreshed(onServer).getNumPoFF() == 7);
		assertEquals(7, onServer.getNumPoTF());
	}

	@Test
	public void profileShowsTheChosenNameAndAvatarAndTheStanding() throws Exception {
		// back leaves the dashboard for the home screen, where questModeButton starts the name and
		// avatar choice.
		Phone phone = new Phone().launch("quest-profile-" + RUN).step("playAsGuestButton").step("back");
		phone.step("questModeButton").step("nameText=Zoe").step("avatar_chooser_view:2").step("macButton");
		phone.step("overflow_menu").step("menu_profile");

		assertEquals(ProfileActivity.class, phone.activity().getClass());
		assertEquals("Zoe", phone.text("player_name"));
		ImageView avatar = (ImageView) phone.find("player_image");
		// Avatar 2 shows the badge3 drawable.
		assertEquals(R.drawable.badge3, shadowOf(avatar.getDrawable()).getCreatedFromResId());
		assertEquals("1", phone.text("profile_item_level"));
		assertEquals("0 XP", phone.text("experiance_level"));
		// At level 1 with 0 XP, 30 XP remain to reach level 2.
		assertEquals("30 XP more to reach level 2", phone.text("experiance_footer"));
		assertEquals("0", phone.text("mastered_level"));
		assertEquals("0 of 0", phone.text("challenges_level"));
		phone.step("back");
		assertEquals(DashboardActivity.class, phone.activity().getClass());
	}

	/**
	 * refresh can throw a checked exception. It is rethrown as an AssertionError so this helper
	 * can sit inside an until condition and still fail the test.
	 */
	private static PlayerImpl refreshed(PlayerImpl player) {
		try {
			player.refresh();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return player;
	}

	/**
	 * A ListView's getChildCount counts only the rows laid out on screen, and each of those rows
	 * must hold a TextView with the given id.
	 */
	private static List<String> texts(ViewGroup list, int id) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		}
		return texts;
	}

	/**
	 * The classes of the reward dialogs shown so far, in the order ShadowDialog recorded them.
	 */
	private static List<Class<?>> rewardDialogs() {
		List<Class<?>> shown = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlbumMasteredDialog || dialog instanceof LevelUpDialog || dialog instanceof AlbumUnlockedDialog) {
				shown.add(dialog.getClass());
			}
		}
		return shown;
	}

	/**
	 * This returns the first shown dialog of the given type, or null if none was shown.
	 */
	private static Dialog shown(Class<? extends Dialog> type) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(dialog)) {
				return dialog;
			}
		}
		return null;
	}

	/**
	 * This throws NullPointerException if no dialog of that type was shown.
	 */
	private static String dialogText(Class<? extends Dialog> type, int id) {
		return ((TextView) shown(type).findViewById(id)).getText().toString();
	}
}
