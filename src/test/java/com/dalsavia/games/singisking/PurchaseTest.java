/*
 * Drives the app's purchase flows end to end: each test launches a new guest whose id ends in RUN,
 * walks the screens with Phone steps, and then checks the result in several places. Those places
 * are the header text, PlayerDataSingleton and the local database, UserAlbumStore, and the album
 * state on the server read through serverState. A local album state of 0 goes with the server's
 * UNLOCKED and 1 with LOCKED. The paid Google Play test flips IabHelper's static paid flag by
 * reflection around a single step, and indianPhone sets the SIM country before launch so the
 * premium album goes through carrier billing.
 */
package com.dalsavia.games.singisking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalsavia.games.singisking.gplay.utils.IabHelper;
import com.dalsavia.games.singisking.sdk.appserver.SWApp;
import com.dalsavia.games.singisking.sdk.appserver.entity.Playlist;
import com.dalsavia.games.singisking.sdk.appserver.user.Player;
import com.dalsavia.games.singisking.ui.InAppBillingPopup;
import com.dalsavia.games.singisking.ui.OpBillingDialog;
import com.dalsavia.games.singisking.ui.OperatorBillingFTUEDialog;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Buying as the users do: an album with coins, coins through Google Play, an album through carrier
 * billing, and the offer wall. The billing stand-ins answer unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	/** Server users outlive a run, so each run's phones are new devices. */
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

	@Test
	public void buysAlbumsWithCoinsAndOpensTheCoinShopWhenShort() throws Exception {
		Phone phone = new Phone().launch("purchase-album-" + RUN).step("playAsGuestButton");
		// A new guest holds 500 coins, and each later balance check in this test counts down from
		// it.
		assertEquals("500", phone.text("header_coin"));

		// Row 2 is the third album, which the next asserts show is Dance Floor at 200 coins.
		phone.step("myalbums_listview:2");
		assertTrue(phone.dialog() instanceof BuyAlbumDialog);
		assertEquals("Dance Floor", phone.text("album_name"));
		assertEquals("200", phone.text("album_price"));
		phone.step("btn_yes");

		// 500 − 200 = 300.
		assertEquals("300", phone.text("header_coin"));
		// The list shows the album once, unlocked.
		String screen = phone.describe();
		// The limit of -1 keeps trailing empty pieces, so the piece count minus one is exactly how
		// often the quoted name appears, and a duplicated row would give 2. The screen dump is the
		// failure message.
		assertEquals(screen, 1, screen.split("\"DANCE FLOOR\"", -1).length - 1);
		// If the name were followed directly by album_unlock_at on the next line, the row would
		// still carry its unlock label.
		assertFalse(screen, screen.contains("\"DANCE FLOOR\"\n  album_unlock_at"));
		// Album 3 is Dance Floor, and it is checked in memory here, in the database on the next
		// two lines, and on the server.
		assertEquals(0, UserAlbumStore.getInstance().getPlaylistFromId(3).getState());
		assertEquals(300, SQResource.getDb().getPlayerData().getCoins());
		assertEquals(0, SQResource.getDb().getUserAlbumStore().getPlaylistFromId(3).getState());
		assertEquals("UNLOCKED", serverState(3));

		// The featured album costs 500 coins: the coin shop opens instead.
		phone.step("left_premium_album_layout");
		assertTrue(phone.dialog() instanceof BuyCoinsDialog);
		for (int i = 1; i <= 4; i++) {
			phone.find("payment_item" + i);
		}
		// Album 5, the featured one, stays locked with state 1 because nothing was paid.
		assertEquals(1, UserAlbumStore.getInstance().getPlaylistFromId(5).getState());

		// The album of the day on the home screen's billboard costs 100.
		phone.step("back").step("back");
		assertTrue(phone.activity() instanceof HomeScreenActivity);
		assertEquals("Play", phone.text("infoButton"));
		phone.step("infoButton");
		assertEquals("Album of the Day", phone.text("album_name"));
		phone.step("btn_yes");
		// 300 − 100 = 200, and the album of the day is id 6 on the server.
		assertEquals(200, SQResource.getDb().getPlayerData().getCoins());
		assertEquals("UNLOCKED", serverState(6));
	}

	@Test
	public void googlePlayAnswersUnpaidAndTheCoinsStay() throws Exception {
		Phone phone = new Phone().launch("purchase-gplay-" + RUN).step("playAsGuestButton").step("header_coin_layout");
		assertTrue(phone.dialog() instanceof InAppBillingPopup);

		phone.step("payment_item1");

		// The popup is still open and the coins are unchanged. The is_paying_google key was never
		// written, so the player is not recorded as paying.
		assertTrue(phone.dialog() instanceof InAppBillingPopup);
		assertEquals("500", phone.text("header_coin"));
		assertEquals(500, PlayerDataSingleton.getInstance().getCoins());
		assertFalse(phone.activity().getSharedPreferences("is_paying_google", 0).contains("is_paying_google"));
	}

	@Test
	public void aPaidGooglePlayPurchaseCreditsItsCoins() throws Exception {
		Phone phone = new Phone().launch("purchase-gplay-paid-" + RUN).step("playAsGuestButton").step("header_coin_layout");
		// paid is a private static flag on IabHelper. The finally block resets it even if the step
		// throws, so later tests in the same JVM get the unpaid answer again.
		Field paid = IabHelper.class.getDeclaredField("paid");
		paid.setAccessible(true);
		paid.set(null, true);
		try {
			phone.step("payment_item2");
		} finally {
			paid.set(null, false);
		}

		// payment_item2 credits 1000 coins: 500 + 1000 = 1500.
		assertEquals(1500, PlayerDataSingleton.getInstance().getCoins());
		assertEquals(1500, SQResource.getDb().getPlayerData().getCoins());
		// The header is read only after back has closed the popup.
		phone.step("back");
		assertEquals("1500", phone.text("header_coin"));
		assertTrue(phone.activity().getSharedPreferences("is_paying_google", 0).getBoolean("is_paying_google", false));
	}

	@Test
	public void carrierBillingAnswersUnpaidAndTheAlbumStaysLocked() throws Exception {
		// In rupee mode prices are shown as coins ÷ 10.
		Phone phone = indianPhone("purchase-carrier-" + RUN);
		// The featured album is priced in rupees: 500 coins are Rs. 50.
		assertEquals("50", phone.text("left_premium_album_price"));

		phone.step("left_premium_album_layout");
		// The first tap shows a first-time explanation, and its yes leads on to the carrier
		// dialog.
		assertTrue(phone.dialog() instanceof OperatorBillingFTUEDialog);
		phone.step("btn_yes");
		assertTrue(phone.dialog() instanceof OpBillingDialog);
		assertEquals("Confirm purchase of Rs.50", phone.text("dialog_title"));
		// The number typed into ob_mob_num is the one the asserts below find stored as the
		// player's MSIDN.
		phone.step("airtelNetworkLayout").step("ob_mob_num=9876543210").step("btn_yes");
		assertTrue(phone.dialog() instanceof TypeOTPDialog);
		phone.step("dialog_text=4321").step("btn_yes");

		assertEquals("Payment Unsuccessful. Try again", ShadowToast.getTextOfLatestToast());
		// The operator and the number are kept even though the payment failed.
		assertEquals("Airtel", PlayerDataSingleton.getInstance().getMobOperator());
		assertEquals("9876543210", PlayerDataSingleton.getInstance().getPlayerMSIDN());
		assertEquals(1, UserAlbumStore.getInstance().getPlaylistFromId(5).getState());
		assertEquals("LOCKED", serverState(5));
		assertEquals(500, PlayerDataSingleton.getInstance().getCoins());
		assertFalse(phone.activity().getSharedPreferences("is_paying_operator", 0).contains("is_paying_operator"));
		// btn_no closes the carrier dialog without leaving the dashboard.
		phone.step("btn_no");
		assertNull(phone.dialog());
		// The first-time explanation is over: the next tap goes straight to the carrier dialog.
		phone.step("left_premium_album_layout");
		assertTrue(phone.dialog() instanceof OpBillingDialog);
	}

	@Test
	public void anotherCarrierIsSentToPayWithCoins() throws Exception {
		Phone phone = indianPhone("purchase-others-" + RUN);
		// btn_yes passes the first-time dialog, as in the Airtel test.
		phone.step("left_premium_album_layout").step("btn_yes");
		phone.step("othersNetworkLayout").step("ob_mob_num=9123456780").step("btn_yes");
		// Choosing Others asks the player to confirm the number, which dialog_text1 shows back.
		assertTrue(phone.dialog() instanceof AskOthersNetworkConfirm);
		assertEquals("9123456780", phone.text("dialog_text1"));

		phone.step("btn_yes");

		assertNull(phone.dialog());
		assertEquals("Others", SQResource.getDb().getPlayerData().getMobOperator());
		// With rupee mode off, the premium album is sold for coins again.
		assertFalse(SQResource.getDb().getPlayerData().isInRupeeMode());
		// Now the album is bought with coins.
		phone.step("left_premium_album_layout");
		assertTrue(phone.dialog() instanceof BuyAlbumDialog);
		phone.step("btn_yes");
		// 500 − 500 = 0.
		assertEquals(0, PlayerDataSingleton.getInstance().getCoins());
		assertEquals("UNLOCKED", serverState(5));
	}

	@Test
	public void theOfferWallOpensFromTheMenuAndTheHomeScreenWithoutReward() throws Exception {
		Phone phone = new Phone().launch("purchase-offers-" + RUN).step("playAsGuestButton");
		phone.step("overflow_menu").step("menu_offerwall");
		assertEquals("No offers available right now", ShadowToast.getTextOfLatestToast());
		phone.step("back").step("back");
		assertTrue(phone.activity() instanceof HomeScreenActivity);
		// Clearing the toast record means the next assert can only pass on a new toast from the
		// home screen's header.
		ShadowToast.reset();

		phone.step("offerwallHeader");

		assertEquals("No offers available right now", ShadowToast.getTextOfLatestToast());
		assertTrue(phone.activity() instanceof HomeScreenActivity);
		assertEquals(500, PlayerDataSingleton.getInstance().getCoins());
	}

	/** A guest on a phone with an Indian SIM, on the dashboard. */
	private static Phone indianPhone(String id) throws Exception {
		// sim comes before launch, so the SIM country is already set when the app starts.
		return new Phone().sim("in").launch(id).step("playAsGuestButton");
	}

	/** The album's state on the game server, as the app's player object reads it. */
	private static String serverState(int albumId) throws Exception {
		// The playlists are refreshed before they are read, so the state comes from the server at
		// the time of the call.
		Player player = SWApp.getPlayer(PlayerDataSingleton.getInstance().getPlayerId());
		player.refreshPlaylist();
		for (Playlist playlist : player.getAllPlaylists()) {
			if (playlist.getId() == albumId) {
				return playlist.getState();
			}
		}
		// This returns null when the player has no album with that id, and null fails any
		// assertEquals against UNLOCKED or LOCKED.
		return null;
	}
}
