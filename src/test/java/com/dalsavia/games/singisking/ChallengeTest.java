/*
 * Drives the app through Robolectric against the storage and messaging servers: each test launches
 * one or more phones, logs in as a guest or through Facebook, taps views by their resource names
 * and checks screens, dialogs, notifications, the local challenge store and server state. Pushes
 * are queued on the messaging server by push, and the phone is then let settle so it takes them.
 * Tests that need two phones save a phone's ANDROID_ID with phoneId and hand it to Phone.launch to
 * return to that phone. The helpers at the end turn view names into ids, pick out the newest
 * notification and its intent, and search the stored challenges.
 */
package com.dalsavia.games.singisking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalsavia.games.client.MessagingApi;
import com.dalsavia.games.client.model.MessagingKey;
import com.dalsavia.games.singisking.GameChallange.GameChallenge;
import com.dalsavia.games.singisking.sdk.appserver.SWApp;
import com.dalsavia.games.singisking.sdk.appserver.response.RandomPlayerResponse2;
import com.dalsavia.games.singisking.sdk.appserver.user.Player;
import com.dalsavia.games.singisking.ui.NotificationPopup;
import com.dalsavia.games.social.userstorage.UserStorageToken;
import com.dalsavia.games.social.util.UserTokens;
import com.db4o.ObjectSet;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowToast;

/**
 * Challenges between players, their results and rewards, the notification centre and the pushes
 * that carry them, each from the start on a phone (two phones where a job takes two).
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {

	/**
	 * Base path of the storage server; push tokens are written there and the messaging server's
	 * pending-push list is read under it.
	 */
	private static final String STORAGE = "https://dev-web-001.storage.example/api";

	private final Phone phone = new Phone();
	/**
	 * Taken once per test instance, and JUnit makes a new instance for each test method, so regId
	 * gives registration ids that no earlier test or run has used.
	 */
	private final long run = System.nanoTime();

	/**
	 * The challenger sends the challenge from a five-right round, the friend loses it with one
	 * right answer and asks for a rematch, and the challenger's phone then holds the result as a
	 * win.
	 */
	@Test
	public void randomPlayerPlaysTheChallengeAndTheResultGoesBack() throws Exception {
		String friend = guest("challenge-friend-");
		// Saved right after guest so launch can bring this phone back later; the challenger's
		// phone is saved the same way.
		String friendPhone = phoneId();
		String challenger = guest("challenge-challenger-");
		String challengerPhone = phoneId();
		// Now on the challenger's phone: the first album, then a round with every answer right.
		phone.step("myalbums_listview:0");
		phone.step("startButton");
		play(5);
		until(BattleResultNew.class);
		whenShown("nextButton");
		phone.step("nextButton");

		assertTrue(phone.activity() instanceof SendChallengeActivityNew);
		// The six players fetched for this round; the send screen's row i+1 must show the name at
		// index i.
		RandomPlayerResponse2.PlayerData[] players = GameDataSingleton.getInstance().getRandomPlayersResponse().body.random_players.random_player;
		assertEquals(6, players.length);
		boolean offered = false;
		for (int i = 0; i < players.length; i++) {
			assertEquals(players[i].name, phone.text("challenge_player" + (i + 1) + "_name"));
			if (players[i].bsb_id.equals(friend)) {
				offered = true;
			} else {
				// Only the other players' images are tapped; the friend's is left as it is, and
				// offered proves the friend was among the six.
				phone.step("challenge_player" + (i + 1) + "_image");
			}
		}
		assertTrue(offered);
		phone.step("sendChallenge");
		assertTrue(phone.activity() instanceof HomeScreenActivity);
		assertEquals("Challenges sent!!", ShadowToast.getTextOfLatestToast());

		// The friend's phone takes the push while the app is open; the next start shows it.
		phone.launch(friendPhone);
		phone.step("playAsGuestButton");
		phone.launch(friendPhone);
		phone.step("notiHeader");
		// As in notificationCentreListsChallengesAndResults, row 1 holds the pushed challenge and
		// row 0 the sample one.
		assertEquals("2", phone.text("noti_challenge_count"));
		assertEquals("Retro Hits", rowText("noti_challenge_list", 1, "challenge_listitem_playlist"));
		phone.step("noti_challenge_list:1");
		assertTrue(phone.activity() instanceof LoadingPageNew);
		// The friend's own name is player 1; the challenger, a guest, is shown as "Player".
		assertEquals(PlayerDataSingleton.getInstance().getFirstName(), phone.text("player1_name"));
		assertEquals("Player", phone.text("player2_name"));
		phone.step("startButton");
		assertTrue(phone.activity() instanceof SQTwoPlayerActivity);
		// The challenger's moves replay beside the friend's.
		assertEquals("Player", phone.text("player2_name"));
		// Starting at question 0, only question 0 is answered right and questions 1 to 4 wrong,
		// one right against the challenger's five.
		play(1);
		until(WinLoseActivity.class);
		// The friend lost: the losing footer shows, the winning one doesn't.
		phone.find("lose_footer_layout");
		assertEquals(View.INVISIBLE, phone.activity().findViewById(R.id.win_footer_layout).getVisibility());
		until(BattleResultNew.class);
		whenShown("rematch_layout");
		assertEquals("Player", phone.text("player2_name"));
		// The result screen opens once: the day's score counts the round once.
		assertEquals(PointsDataSingleton.getInstance().getScore(),
				phone.activity().getSharedPreferences("leaderboardPref", Context.MODE_PRIVATE).getInt("dailyScore", -1));
		phone.step("rematchButton");
		assertTrue(phone.activity() instanceof LoadingPageNew);
		assertEquals("RETRO HITS", phone.text("album_name"));
		// The rematch is against the challenger's BSB id as returned by guest.
		assertEquals(challenger, GameDataSingleton.getInstance().getRematchChallenge().getOppntID());

		phone.launch(challengerPhone);
		phone.step("playAsGuestButton");
		// On the challenger's phone the stored challenge against the friend records the friend's
		// loss as the challenger's win.
		GameChallenge result = opponent(friend);
		assertEquals(GameChallenge.Initiater.SELF, result.getInitiater());
		assertEquals(SQDataType.ChallengeState.CH_WIN, result.getState());
		assertEquals("Retro Hits", result.getAlubumName());
	}

	/**
	 * A pushed loss opens the rematch dialog from the reward tab; accepting replays the album, and
	 * even after leaving the send screen with back the rival's phone holds the rematch while the
	 * lost challenge has left the store.
	 */
	@Test
	public void lostChallengeIsRematched() throws Exception {
		String rival = guest("challenge-rival-");
		String rivalPhone = phoneId();
		String me = guest("challenge-rematch-");
		String cid = "challenge-l-" + System.nanoTime();
		// The rival reports having played and this player lost, with no coins gained.
		push(me, challenge("CH_CHALLENGER_PLAYED", cid, "Player", rival, "CH_LOSE", 0));
		restart();
		phone.step("notiHeader");
		phone.step("noti_reward");
		phone.step("noti_reward_list:0");
		assertEquals("Challenge Player to a rematch?", phone.text("dialog_text"));
		phone.step("btn_yes");
		assertTrue(phone.activity() instanceof LoadingPageNew);
		assertEquals("RETRO HITS", phone.text("album_name"));
		phone.step("startButton");
		play(5);
		until(BattleResultNew.class);
		whenShown("nextButton");
		phone.step("nextButton");
		assertTrue(phone.activity() instanceof SendChallengeActivityNew);
		phone.step("back");
		assertTrue(phone.activity() instanceof HomeScreenActivity);
		// The id is unique through its nanoTime suffix, so null means this very challenge was
		// removed.
		assertNull(stored(cid));

		phone.launch(rivalPhone);
		phone.step("playAsGuestButton");
		// On the rival's phone the rematch is one the other side started.
		GameChallenge rematch = opponent(me);
		assertEquals(GameChallenge.Initiater.OTHER, rematch.getInitiater());
		assertEquals("Retro Hits", rematch.getAlubumName());
	}

	/**
	 * A Facebook player's challenge reaches seeded players through their stored push tokens,
	 * together with friends added from the friend picker.
	 */
	@Test
	public void challengeGoesToFacebookFriendsWhoPlay() throws Exception {
		phone.launch("challenge-facebook-" + System.nanoTime());
		phone.step("facebookButton");
		String me = PlayerDataSingleton.getInstance().getPlayerId();
		// Each friend who plays (the seeded players) has a phone that takes pushes.
		String[] friends = { "BSB|901", "BSB|902", "BSB|903" };
		Map<String, List<String>> tokens = new HashMap<String, List<String>>();
		for (String friend : friends) {
			// Each token is "<project id>:ANDROID:<regId>", and the messaging server takes the
			// part after the last ':', so pushes for that friend are queued under regId, which
			// challengedBy reads back.
			tokens.put(friend, Collections.singletonList(UserTokens.getFormattedToken(regId(friend), "ANDROID", SQAppDataMgr.getGcmprojectid())));
		}
		// Blocks until the server has answered, so the challenge sent later finds the tokens.
		new UserStorageToken(STORAGE).storeTokens(tokens);
		phone.step("myalbums_listview:0");
		phone.step("startButton");
		play(5);
		until(BattleResultNew.class);
		whenShown("nextButton");
		// As when the loading screen could not fetch the random players: this screen fetches them itself.
		GameDataSingleton.getInstance().setRandomPlayersResponse(null);
		phone.step("nextButton");

		assertTrue(phone.activity() instanceof SendFBChallengeActivityNew);
		for (int i = 1; i <= 6; i++) {
			phone.step("challenge_player" + i + "_image");
		}
		assertEquals("3 Friends selected", phone.text("fb_num_friends_selected"));
		phone.step("fb_add_friends");
		int count = ((AdapterView<?>) phone.find("mfsFBList")).getCount();
		// Every friend in the picker is selected, so the total is three plus the picker's count,
		// e.g. seven for four friends.
		assertTrue(count >= 4);
		for (int i = 0; i < count; i++) {
			phone.step("mfsFBList:" + i);
		}
		phone.step("mfsSelectDone");
		assertEquals((3 + count) + " Friends selected", phone.text("fb_num_friends_selected"));
		phone.step("sendChallenge");
		assertTrue(phone.activity() instanceof HomeScreenActivity);
		// The friend's id is the assertion message, so a failure names the seeded player that got
		// no CH_SEND from this player.
		for (String friend : friends) {
			assertTrue(friend, challengedBy(me, regId(friend)));
		}
	}

	/**
	 * Walks each message_type through the notification it posts and the intent that notification
	 * opens; push clears all notifications first, so newest is always the one this push posted.
	 */
	@Test
	public void pushesOfEachTypeReachTheApp() throws Exception {
		String me = guest("challenge-push-");
		// While the app is open a challenge is only stored.
		push(me, challenge("CH_SEND", "challenge-open-" + System.nanoTime(), "Asha", "BSB|901", "CH_NEW", 0));
		assertNull(newest());
		// The prefix finds the stored challenge although its id ends in a nanoTime suffix.
		assertEquals("Asha", stored("challenge-open-").getOppntName());

		// Back twice then yes, so the app is no longer open and later pushes post notifications.
		phone.step("back");
		phone.step("back");
		phone.step("btn_yes");
		String cid = "challenge-sent-" + System.nanoTime();
		push(me, challenge("CH_SEND", cid, "Asha", "BSB|901", "CH_NEW", 0));
		assertEquals("Asha has challenged you in Retro Hits", text(newest()));
		// The notification opens the splash screen with the challenge id and the kind of
		// notification as extras.
		assertExtras(opens(newest()), "ChallengeId", cid, "NotiType", "challenge");
		assertEquals(GameChallenge.Initiater.OTHER, stored(cid).getInitiater());

		cid = "challenge-won-" + System.nanoTime();
		push(me, challenge("CH_CHALLENGER_PLAYED", cid, "Vikram", "BSB|902", "CH_WIN", 30));
		assertEquals("You beat Vikram. Tap to collect Rewards!", text(newest()));
		assertExtras(opens(newest()), "ChallengeId", cid, "NotiType", "reward_win");
		// The payload's coins_gained becomes the stored challenge's claim points.
		assertEquals(30, stored(cid).getClaimPoints());

		cid = "challenge-lost-" + System.nanoTime();
		push(me, challenge("CH_CHALLENGER_PLAYED", cid, "Meera", "BSB|903", "CH_LOSE", 0));
		assertEquals("Meera beat you. Tap to rematch!", text(newest()));
		assertExtras(opens(newest()), "ChallengeId", cid, "NotiType", "reward_lost");

		int coins = SQResource.getDb().getPlayerData().getCoins();
		push(me, "message_type", "REWARD_RECEIVE", "generic_msg", "Forty coins for you", "coins_reward", "40", "ff_reward", "0",
				"dd_reward", "0", "tf_reward", "0");
		assertEquals("Forty coins for you", text(newest()));
		// Extras are compared with equals, so the intent must carry a boolean and an int, not the
		// payload's strings "40".
		assertExtras(opens(newest()), "reward", true, "coins", 40);
		// The coins are added to the local database as the push arrives, before anything is
		// tapped.
		assertEquals(coins + 40, SQResource.getDb().getPlayerData().getCoins());

		push(me, "message_type", "REWARD_ALBUM", "generic_msg", "An album for you", "album_id", "5", "album_name", "Premium Picks",
				"album_price_coins", "500", "album_artwork", "http://assets.example/art/5.png");
		assertEquals("An album for you", text(newest()));
		// An album reward opens the splash screen and leaves the album's details in the bundle
		// kept by GameDataSingleton.
		assertEquals(SplashScreen.class.getName(), opens(newest()).getComponent().getClassName());
		assertEquals("Premium Picks", GameDataSingleton.getInstance().getAlbumRewardBundle().getString("album_name"));

		push(me, "message_type", "GENERIC_NOTI", "generic_msg", "New songs this week");
		assertEquals("New songs this week", text(newest()));
		assertEquals(SplashScreen.class.getName(), opens(newest()).getComponent().getClassName());
		// A generic message opens the splash screen with no extras at all.
		assertNull(opens(newest()).getExtras());

		push(me, "message_type", "X_PROMO", "generic_msg", "Try our word game", "cross_promo_package", "com.example.words");
		// Cross promotion opens the store page of the package named in the payload.
		assertEquals("market://details?id=com.example.words", opens(newest()).getDataString());

		// With empty title and message, version_update "1" posts nothing, while "2" posts a
		// default text that links to this app's store page with further query parameters.
		push(me, "message_type", "VR_UPDATE", "title", "", "generic_msg", "", "version_update", "1");
		assertNull(newest());
		push(me, "message_type", "VR_UPDATE", "title", "", "generic_msg", "", "version_update", "2");
		assertEquals("Faster, smoother and more songs!", text(newest()));
		assertTrue(opens(newest()).getDataString().startsWith("market://details?id=com.dalsavia.games.singisking&"));
	}

	/**
	 * A pushed power-up reward, opened from its notification, shows on the home screen in a dialog
	 * and is already counted before the dialog is accepted.
	 */
	@Test
	public void pushedRewardIsShownOnTheHomeScreen() throws Exception {
		String me = guest("challenge-gift-");
		// Read before the push so the increase of exactly two can be checked.
		int fifty = PlayerDataSingleton.getInstance().getNumPoFifty();
		phone.step("back");
		phone.step("back");
		phone.step("btn_yes");
		push(me, "message_type", "REWARD_RECEIVE", "generic_msg", "Two fifty-fifties", "coins_reward", "0", "ff_reward", "2",
				"dd_reward", "0", "tf_reward", "0");

		// Taps the posted notification instead of launching the app.
		phone.step("notification");
		assertTrue(phone.activity() instanceof HomeScreenActivity);
		assertTrue(phone.dialog() instanceof AcceptRewardNotificationDialog);
		assertEquals("2", phone.text("numFiftyPowerup"));
		assertEquals(fifty + 2, PlayerDataSingleton.getInstance().getNumPoFifty());
		phone.step("btn_yes");
		assertNull(phone.dialog());
	}

	/**
	 * Three pushes plus the sample challenge fill the notification centre; declining a rematch
	 * drops the lost result from list and store, and the sample challenge opens the loading
	 * screen.
	 */
	@Test
	public void notificationCentreListsChallengesAndResults() throws Exception {
		String me = guest("challenge-centre-");
		push(me, challenge("CH_SEND", "challenge-c-" + System.nanoTime(), "Asha", "BSB|901", "CH_NEW", 0));
		push(me, challenge("CH_CHALLENGER_PLAYED", "challenge-w-" + System.nanoTime(), "Vikram", "BSB|902", "CH_WIN", 30));
		push(me, challenge("CH_CHALLENGER_PLAYED", "challenge-l-" + System.nanoTime(), "Meera", "BSB|903", "CH_LOSE", 0));
		restart();
		// The sample challenge of the first home screen, Asha's, and the two results.
		assertEquals("4", phone.text("notiHeader"));

		phone.step("notiHeader");
		assertTrue(phone.dialog() instanceof NotificationPopup);
		assertEquals("2", phone.text("noti_challenge_count"));
		assertEquals("2", phone.text("noti_reward_count"));
		// Row 1 is the pushed challenge; row 0 holds the sample one, checked below.
		assertEquals("Asha", rowText("noti_challenge_list", 1, "challenge_listitem_name"));
		assertEquals("Retro Hits", rowText("noti_challenge_list", 1, "challenge_listitem_playlist"));

		phone.step("noti_reward");
		// The loss, pushed last, is listed above the win.
		assertEquals("Meera beat you", rowText("noti_reward_list", 0, "reward_listitem_name"));
		assertEquals("You beat Vikram", rowText("noti_reward_list", 1, "reward_listitem_name"));
		phone.step("noti_reward_list:0");
		assertTrue(phone.dialog() instanceof AskRematchDialog);
		assertEquals("Challenge Meera to a rematch?", phone.text("dialog_text"));
		// Declining returns to the popup, where one result is left.
		phone.step("btn_no");
		assertTrue(phone.dialog() instanceof NotificationPopup);
		assertEquals("1", phone.text("noti_reward_count"));
		assertEquals("You beat Vikram", rowText("noti_reward_list", 0, "reward_listitem_name"));
		assertNull(stored("challenge-l-"));

		phone.step("noti_challenge");
		assertEquals("Kavya", rowText("noti_challenge_list", 0, "challenge_listitem_name"));
		phone.step("noti_challenge_list:0");
		assertTrue(phone.activity() instanceof LoadingPageNew);
		assertEquals("Kavya", phone.text("player2_name"));
		assertEquals("CHALLENGE_FTUE", GameDataSingleton.getInstance().getGame().getChallengeId());
	}

	/**
	 * Claiming a won challenge from the reward tab adds its coins and XP locally and on the app
	 * server, and removes the challenge from the store.
	 */
	@Test
	public void challengeRewardIsClaimedFromTheNotificationCentre() throws Exception {
		String me = guest("challenge-claim-");
		String cid = "challenge-w-" + System.nanoTime();
		push(me, challenge("CH_CHALLENGER_PLAYED", cid, "Vikram", "BSB|902", "CH_WIN", 30));
		restart();
		// Read after restart, so only the claim changes them.
		int coins = PlayerDataSingleton.getInstance().getCoins();
		int xp = PlayerDataSingleton.getInstance().getExp();

		phone.step("notiHeader");
		phone.step("noti_reward");
		phone.step("noti_reward_list:0");
		assertTrue(phone.dialog() instanceof AcceptRewardDialog);
		assertEquals("30", phone.text("numCoins"));
		// The XP is 10 because challenge always sends xp_gained "10"; the coins are the 30 given
		// as coins_gained.
		assertEquals("10", phone.text("numXP"));
		assertEquals(coins + 30, PlayerDataSingleton.getInstance().getCoins());
		assertEquals(xp + 10, PlayerDataSingleton.getInstance().getExp());
		assertNull(stored(cid));
		// Refreshes the player from the app server to check that the claim reached it too.
		Player player = SWApp.getPlayer(me);
		player.refresh();
		assertEquals(coins + 30, player.getCoins());
		assertEquals(xp + 10, player.getXP());
	}

	/** Answers the round's questions from the current one on, the first rightCount of them right and the rest wrong. */
	private void play(int rightCount) throws Exception {
		// E.g. from question 2 with rightCount 3, question 2 is answered right and 3 and 4 wrong;
		// from question 0 with rightCount 5, all five are right.
		for (int q = GameDataSingleton.getInstance().getQuestionNum(); q < 5; q++) {
			phone.answer(q < rightCount);
		}
	}

	private void until(Class<? extends Activity> screen) throws Exception {
		// Lets the phone run until the current activity is an instance of that class.
		phone.until(() -> screen.isInstance(phone.activity()));
	}

	/** Lets the screen play on until the view shows (the result screen shows its buttons after its animations). */
	private void whenShown(String view) throws Exception {
		// Views are named as in the app's resources, so the id is looked up by name in the app's
		// package.
		int id = Phone.resources().getIdentifier(view, "id", "com.dalsavia.games.singisking");
		phone.until(() -> phone.activity().findViewById(id).isShown());
	}

	/** The stored challenge with that opponent. */
	private static GameChallenge opponent(String bsbId) {
		// Scans the stored challenges in turn; the first whose opponent id matches is returned,
		// and none fails the test instead of giving null.
		ObjectSet<GameChallenge> all = SQResource.getDb().getChallengeStore();
		while (all.hasNext()) {
			GameChallenge gc = all.next();
			if (bsbId.equals(gc.getOppntID())) {
				return gc;
			}
		}
		throw new AssertionError("no challenge with " + bsbId);
	}

	private String regId(String bsbId) {
		// E.g. "BSB|901" becomes "reg-challenge-BSB-901-" followed by run.
		return "reg-challenge-" + bsbId.replace('|', '-') + "-" + run;
	}

	/** Whether the pushes queued for that phone hold a challenge from the player. */
	private static boolean challengedBy(String bsbId, String regId) throws Exception {
		// Reads the messaging server's queue of pushes not yet delivered to that registration id.
		HttpURLConnection connection = (HttpURLConnection) new URL(STORAGE + "/messaging/pending?regId=" + regId).openConnection();
		// The \A delimiter makes next return the whole body as one token.
		try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
			JSONArray messages = new JSONArray(in.next());
			for (int i = 0; i < messages.length(); i++) {
				JSONObject message = messages.getJSONObject(i);
				// Only challenge sends count; other message types queued for that phone are
				// skipped.
				if (message.getString("message_type").equals("CH_SEND") && message.getString("sender_id").equals(bsbId)) {
					return true;
				}
			}
		}
		return false;
	}

	/** A new phone that logs in as a guest; the player's BSB id. */
	private String guest(String idPrefix) throws Exception {
		// A fresh id per call gives a new phone, so each call logs in a different guest.
		phone.launch(idPrefix + System.nanoTime());
		phone.step("playAsGuestButton");
		return PlayerDataSingleton.getInstance().getPlayerId();
	}

	/** The app starts again on the same phone. */
	private void restart() throws Exception {
		// Launching with the current ANDROID_ID brings back the same phone instead of a new one.
		phone.launch(phoneId());
	}

	/** The ANDROID_ID of the phone in hand. */
	private static String phoneId() {
		return Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The payload the app sends for a challenge (CH_SEND) or its result (CH_CHALLENGER_PLAYED). */
	private static String[] challenge(String type, String cid, String sender, String senderId, String state, int coins) {
		// Keys and values alternate as push expects; the message text, album, sender_url,
		// xp_gained and badge are the same for every challenge.
		return new String[] { "message_type", type, "challenge_id", cid, "message", "Play this Challenge", "sender_name", sender,
				"sender_id", senderId, "album_name", "Retro Hits", "sender_url", "3", "challenge_state", state, "coins_gained",
				String.valueOf(coins), "xp_gained", "10", "album_id", "1", "badge_id", "4" };
	}

	/** Queues a push for the player on the messaging server and lets the phone take it. */
	private void push(String bsbId, String... keysAndValues) throws Exception {
		((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// The app's flags cancel the earlier intent of a notification (FLAG_CANCEL_CURRENT); Robolectric would keep its
		// extras, the system drops them.
		ShadowPendingIntent.reset();
		// Pairs the alternating arguments into the payload, so they must come in key-value pairs.
		Map<String, String> message = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			message.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		MessagingKey key = new MessagingKey();
		// Addressed to this one BSB id, under the same project id the tokens are formatted with.
		key.setBsbKey(Collections.singletonList(bsbId));
		key.setMessage(message);
		key.setProjectId(SQAppDataMgr.getGcmprojectid());
		// Exactly one delivery must succeed, or the test stops here.
		assertEquals(1, new MessagingApi().sendVerboseNotificationMessage_json(key).getSuccess().intValue());
		// Lets the phone take the queued push before the test looks at its effects.
		phone.settle();
	}

	private static Notification newest() {
		StatusBarNotification[] all = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
		// Null when nothing is active, which tests use to check that a push posted no
		// notification.
		return all.length == 0 ? null : all[all.length - 1].getNotification();
	}

	private static String text(Notification notification) {
		// String.valueOf turns a missing text into "null" instead of failing.
		return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	private static Intent opens(Notification notification) {
		// The intent saved in the notification's content intent, which a tap on the notification
		// would start.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	private static void assertExtras(Intent intent, Object... keysAndValues) {
		// Also requires the splash screen as the intent's target before checking the extras.
		assertEquals(SplashScreen.class.getName(), intent.getComponent().getClassName());
		for (int i = 0; i < keysAndValues.length; i += 2) {
			assertEquals(keysAndValues[i + 1], intent.getExtras().get((String) keysAndValues[i]));
		}
	}

	/** The stored challenge whose id starts so, or null. */
	private static GameChallenge stored(String idStart) {
		ObjectSet<GameChallenge> all = SQResource.getDb().getChallengeStore();
		while (all.hasNext()) {
			GameChallenge gc = all.next();
			// Matched by prefix because the ids end in a nanoTime suffix; the first match is
			// returned.
			if (gc.getChallengeID().startsWith(idStart)) {
				return gc;
			}
		}
		return null;
	}

	private String rowText(String list, int row, String view) {
		AdapterView<?> rows = (AdapterView<?>) phone.find(list);
		// getChildAt counts the rows laid out on screen, and the view id is looked up by name as
		// in whenShown.
		return ((TextView) rows.getChildAt(row).findViewById(
				Phone.resources().getIdentifier(view, "id", "com.dalsavia.games.singisking"))).getText().toString();
	}
}
