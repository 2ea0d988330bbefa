/*
 * Each test drives the app through a Phone, which launches under a device name and then takes
 * named steps on views and dialogs. The tests then check the current activity or dialog, the shown
 * texts, the PlayerDataSingleton and GameDataSingleton state, and the storage server's copy of the
 * profile. RUN is appended to every device name, so each run creates new server users. Helpers
 * cover the common setup and reads: home() returns a guest's second start at the home screen,
 * storedName polls the server lookup, and boards, board and page read billboard pages out of the
 * ViewPager.
 */
package com.dalsavia.games.singisking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dalsavia.games.singisking.ui.FtueSettingsDialog;
import com.dalsavia.games.singisking.ui.NotificationPopup;
import com.dalsavia.games.social.SocialUser;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start of the app as its users run it: a fresh install, guest and Facebook login, the name and
 * avatar choice, settings, help and exit, the billboard and the first-time tips; and the device login
 * through BSB with the profile kept on the storage server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAndHomeTest {

	/** Server users outlive a run, so each run's phones are new devices. */
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

	@Test
	public void freshInstallShowsTheLoginScreenAfterTheSplash() throws Exception {
		// No step follows the launch, so the phone is left wherever the splash hands over.
		Phone phone = new Phone().launch("home-fresh-" + RUN);

		// The launcher intent must name the splash, so launch starts the app the way a user's tap
		// would.
		assertEquals(SplashScreen.class.getName(), phone.activity().getPackageManager()
				.getLaunchIntentForPackage(phone.activity().getPackageName()).getComponent().getClassName());
		assertTrue(phone.activity() instanceof LoginPage);
		assertEquals("Login with Facebook", phone.text("facebookButton"));
		assertEquals("Play as Guest", phone.text("playAsGuestButton"));
		// No player id exists until one of the two login buttons is pressed.
		assertNull(PlayerDataSingleton.getInstance().getPlayerId());
		// The splash fetched the billboard for the home screen.
		assertNotNull(new BillboardSingleton(phone.activity()).getBillboardResponse());
	}

	@Test
	public void guestGetsABsbIdAndTheDashboardThenTheHomeScreen() throws Exception {
		String device = "home-guest-" + RUN;
		Phone phone = new Phone().launch(device).step("playAsGuestButton");

		assertTrue(phone.activity() instanceof DashboardActivity);
		String bsbId = PlayerDataSingleton.getInstance().getPlayerId();
		// The pipe is escaped because it is a regex operator, so the id must be the literal "BSB|"
		// followed only by digits.
		assertTrue(bsbId, bsbId.matches("BSB\\|\\d+"));
		assertEquals("Player", PlayerDataSingleton.getInstance().getFirstName());
		assertEquals(4, PlayerDataSingleton.getInstance().getAvatarId());
		// The guest's name reached the user storage under the BSB id.
		assertEquals("Player", storedName(bsbId));

		// A second launch of a device that already logged in skips the login page and keeps the
		// same id and name.
		phone.launch(device);
		assertTrue(phone.activity() instanceof HomeScreenActivity);
		assertEquals(bsbId, PlayerDataSingleton.getInstance().getPlayerId());
		assertEquals("Player", PlayerDataSingleton.getInstance().getFirstName());
	}

	@Test
	public void reinstallOnTheSamePhoneLogsIntoTheSameBsbUser() throws Exception {
		String device = "home-reinstall-" + RUN;
		Phone phone = new Phone().launch(device).step("playAsGuestButton");
		String bsbId = PlayerDataSingleton.getInstance().getPlayerId();

		// Launching another device in between sends this device back to the login page. The guest
		// login must then recover the earlier BSB id for the same device name.
		phone.launch("home-reinstall-other-" + RUN);
		phone.launch(device);
		assertTrue(phone.activity() instanceof LoginPage);
		phone.step("playAsGuestButton");
		assertEquals(bsbId, PlayerDataSingleton.getInstance().getPlayerId());
	}

	@Test
	public void facebookLoginBringsTheNameAndFriends() throws Exception {
		String device = "home-facebook-" + RUN;
		Phone phone = new Phone().launch(device).step("facebookButton");

		assertTrue(phone.activity() instanceof DashboardActivity);
		// Expected values come from the bundled graph fixture, so changing users.json does not
		// require editing the test.
		JSONObject graph = new JSONObject(resource("/com/facebook/users.json"));
		PlayerDataSingleton player = PlayerDataSingleton.getInstance();
		assertEquals(graph.getJSONObject("me").getString("first_name"), player.getFirstName());
		assertEquals(graph.getJSONObject("me").getString("last_name"), player.getSecondName());
		// The Facebook nid is "FB|" plus the graph id, while the player id stays a separate BSB
		// id.
		assertEquals("FB|" + graph.getJSONObject("me").getString("id"), player.getFbUser().getNid());
		assertTrue(player.getPlayerId().matches("BSB\\|\\d+"));
		List<String> friends = new ArrayList<String>();
		JSONArray graphFriends = graph.getJSONArray("friends");
		for (int i = 0; i < graphFriends.length(); i++) {
			friends.add(graphFriends.getJSONObject(i).getString("first_name"));
		}
		// List equality also checks order, so the buddy list must follow the fixture's friend
		// order.
		assertEquals(friends, buddyNames());

		// The friends stay through the first visit of the home screen.
		phone.step("back");
		assertTrue(phone.activity() instanceof HomeScreenActivity);
		assertEquals(friends, buddyNames());
		phone.step("profileButton");
		assertEquals(player.getFirstName(), phone.text("player_name"));
	}

	@Test
	public void nameAndAvatarAreStored() throws Exception {
		Phone phone = home("home-avatar-" + RUN).step("questModeButton");
		assertTrue(phone.activity() instanceof UserProfileSelection);

		// Choosing chooser position 2 is expected to store avatar id 3, so positions and ids are
		// offset by one.
		phone.step("nameText=Alice").step("avatar_chooser_view:2").step("macButton");
		assertTrue(phone.activity() instanceof DashboardActivity);
		assertEquals("Alice", PlayerDataSingleton.getInstance().getFirstName());
		assertEquals(3, PlayerDataSingleton.getInstance().getAvatarId());
		assertEquals("Alice", storedName(PlayerDataSingleton.getInstance().getPlayerId()));

		// Chosen once: the quest button now leads to the dashboard.
		phone.step("back").step("questModeButton");
		assertTrue(phone.activity() instanceof DashboardActivity);
	}

	@Test
	public void emptyOrNonAlphanumericNamesAreRefused() throws Exception {
		Phone phone = home("home-badname-" + RUN).step("questModeButton");

		// A name with a space is wiped rather than trimmed, a toast explains why, and the confirm
		// button stays hidden.
		phone.step("nameText=Al ice");
		assertEquals("", phone.text("nameText"));
		assertEquals("Please do-not enter special charaters.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, phone.activity().findViewById(R.id.macButton).getVisibility());

		// "Alexandra9" has ten characters, and the field keeps only the first eight, "Alexandr".
		// The trailing "a9" never reaches the check.
		phone.step("nameText=Alexandra9");
		assertEquals("Alexandr", phone.text("nameText"));
		assertEquals(View.VISIBLE, phone.activity().findViewById(R.id.macButton).getVisibility());
		phone.step("nameText=");
		assertEquals(View.INVISIBLE, phone.activity().findViewById(R.id.macButton).getVisibility());
		assertTrue(phone.activity() instanceof UserProfileSelection);
		// Because every attempt was refused, the guest default name is still in place.
		assertEquals("Player", PlayerDataSingleton.getInstance().getFirstName());
	}

	@Test
	public void musicLanguagesAndSoundsAreKept() throws Exception {
		String device = "home-settings-" + RUN;
		Phone phone = home(device).step("settingsHeader").step("settingsMusic");

		// The only language can't be deselected.
		phone.step("settingsMusicOption1");
		// Option 1 is the only selected language here, so tapping it asks through LangDialog
		// instead of unticking. btn_yes then closes the dialog.
		assertTrue(phone.dialog() instanceof LangDialog);
		phone.step("btn_yes");
		assertNull(phone.dialog());

		// Option 2 is selected before option 1 is cleared, so option 1 is no longer the last
		// language and can be removed.
		phone.step("settingsMusicOption2").step("settingsMusicOption1").step("settingsSound").step("settingsSoundOptionBG");
		// Reopening settings reads the ticks from newly built views rather than from the ones just
		// tapped.
		phone.step("back").step("settingsHeader").step("settingsMusic");
		assertTrue(phone.activity() instanceof SettingsActivity);
		assertFalse(ticked(phone.find("settingsMusicOption1")));
		assertTrue(ticked(phone.find("settingsMusicOption2")));
		assertEquals(Arrays.asList(2), PlayerDataSingleton.getInstance().getLanguageSelection());
		assertTrue(PlayerDataSingleton.getInstance().isBgSoundOff());

		// A full relaunch shows the choices were persisted, not only held in the singleton.
		phone.launch(device).step("settingsHeader").step("settingsMusic");
		assertEquals(Arrays.asList(2), PlayerDataSingleton.getInstance().getLanguageSelection());
		assertTrue(PlayerDataSingleton.getInstance().isBgSoundOff());
		assertFalse(ticked(phone.find("settingsMusicOption1")));
		assertTrue(ticked(phone.find("settingsMusicOption2")));
		// The returned view is unused; only the lookup of option 4 is exercised.
		phone.find("settingsMusicOption4");
	}

	@Test
	public void helpAboutAndExit() throws Exception {
		Phone phone = home("home-exit-" + RUN).step("helpHeader");
		// The help page is opened outside the app, so its address is read from the phone's record
		// of outside intents.
		assertEquals("http://help.example", opened(phone));

		phone.step("settingsHeader").step("settingsAbout");
		assertTrue(phone.text("about_text").startsWith("About this game"));

		phone.step("back");
		Activity home = phone.activity();
		assertTrue(home instanceof HomeScreenActivity);
		phone.step("back");
		assertTrue(phone.dialog() instanceof ExitDialog);
		phone.step("btn_no");
		assertNull(phone.dialog());
		// btn_no only closes the dialog and leaves the home activity running.
		assertFalse(home.isFinishing());

		phone.step("back").step("btn_yes");
		assertTrue(home.isFinishing());
		assertTrue(GameDataSingleton.getInstance().isGameExited());
	}

	@Test
	public void billboardShowsTheServersBoards() throws Exception {
		String device = "home-billboard-" + RUN;
		Phone phone = home(device);
		assertEquals(Arrays.asList("Welcome", "Album of the Day", "News"), boards(phone));
		// With three boards, selector 3 is shown and selector 4 stays gone.
		assertEquals(View.VISIBLE, phone.activity().findViewById(R.id.billboard_selector_3).getVisibility());
		assertEquals(View.GONE, phone.activity().findViewById(R.id.billboard_selector_4).getVisibility());
		// An image whose download failed is fetched again at the next start.
		File image = new File(phone.activity().getDir("data", 0), "billboard_0.png");
		// Deleting the first stored image stands for a failed download. until then waits for the
		// next launch to write the file again.
		assertTrue(image.delete());
		phone.launch(device);
		phone.until(image::exists);

		// A dismissable link opens the browser and is not shown again.
		board(phone, "News").findViewById(R.id.infoButton).performClick();
		// settle lets the click's work finish before the opened address is read.
		phone.settle();
		assertEquals("http://gamestudio.example", opened(phone));
		phone.launch(device);
		// The dismissed News board is left out on the following start, and the other two keep
		// their order.
		assertEquals(Arrays.asList("Welcome", "Album of the Day"), boards(phone));
	}

	@Test
	public void homeScreenOpensWhenNoBillboardIsStored() throws Exception {
		Phone phone = new Phone().launch("home-nobillboard-" + RUN).step("playAsGuestButton");
		// As when the splash's billboard fetch failed.
		phone.activity().getSharedPreferences("billboard", 0).edit().clear().commit();

		phone.step("back");
		assertTrue(phone.activity() instanceof HomeScreenActivity);
		// The pager comes up empty, yet the notification count and the tip arrow still appear.
		assertEquals(0, ((ViewPager) phone.find("billboard_viewPager")).getAdapter().getCount());
		assertEquals("1", phone.text("notiHeader"));
		phone.find("arrow_ftue");
	}

	@Test
	public void firstTimeTips() throws Exception {
		Phone phone = new Phone().launch("home-ftue-" + RUN).step("playAsGuestButton");
		assertEquals("Tap on the album to start your quest!", phone.text("myalbums_bar"));

		// The home screen points at the sample challenge, whose popup links to the settings once.
		phone.step("back");
		phone.find("arrow_ftue");
		assertEquals("1", phone.text("notiHeader"));
		phone.step("notiHeader");
		assertTrue(phone.dialog() instanceof NotificationPopup);
		phone.step("settings_button");
		assertTrue(phone.activity() instanceof SettingsActivity);
		phone.step("back");
		// One visit to settings through the popup is enough to hide both the arrow and the popup's
		// settings link afterwards.
		assertEquals(View.GONE, phone.activity().findViewById(R.id.arrow_ftue).getVisibility());
		phone.step("notiHeader");
		assertEquals(View.GONE, phone.dialog().findViewById(R.id.settings_link_layout).getVisibility());
		phone.step("back");

		// After three rounds the dashboard offers the settings.
		for (int i = 0; i < 3; i++) {
			// Three session counts are added directly, so the dashboard reached next offers
			// FtueSettingsDialog.
			PlayerDataSingleton.getInstance().addSessionCount();
		}
		phone.step("questModeButton").step("nameText=Bo").step("macButton");
		assertTrue(phone.activity() instanceof DashboardActivity);
		assertEquals("My Albums", phone.text("myalbums_bar"));
		assertTrue(phone.dialog() instanceof FtueSettingsDialog);
		phone.step("btn_yes");
		assertTrue(phone.activity() instanceof SettingsActivity);
	}

	/** A guest's phone started a second time: the home screen. */
	private static Phone home(String device) throws Exception {
		// Launching the device a second time after a guest login goes straight to the home screen;
		// the assert checks this.
		Phone phone = new Phone().launch(device).step("playAsGuestButton").launch(device);
		assertTrue(phone.activity() instanceof HomeScreenActivity);
		return phone;
	}

	/** The first name the user storage holds for the BSB id, read through the app's lookup once the upload is done. */
	private static String storedName(String bsbId) throws Exception {
		// The lookup is retried for up to ten seconds because the profile upload may not have
		// finished.
		long end = System.currentTimeMillis() + 10000;
		String name;
		do {
			SocialUser user = GetBSBProfileUser.getUsers(Arrays.asList(bsbId)).get(0);
			name = user == null ? null : user.getFirstName();
		} while (name == null && System.currentTimeMillis() < end && sleep());
		return name;
	}

	private static boolean sleep() throws InterruptedException {
		Thread.sleep(100);
		return true;
	}

	/** The address of what the app opened last outside itself. */
	private static String opened(Phone phone) {
		// Only the newest outside intent matters; its data string is the address that was opened.
		return phone.outside.get(phone.outside.size() - 1).getDataString();
	}

	private static List<String> buddyNames() {
		List<String> names = new ArrayList<String>();
		for (PlayerBuddy buddy : PlayerBuddySingleton.getInstance().getFbBuddyList()) {
			names.add(buddy.getFirstName());
		}
		return names;
	}

	/** A settings option shows its tick on a grey band. */
	private static boolean ticked(View option) {
		// A ticked option is recognised only by its background being a ColorDrawable.
		return option.getBackground() instanceof ColorDrawable;
	}

	/** The billboard titles, page by page. */
	private static List<String> boards(Phone phone) throws Exception {
		List<String> titles = new ArrayList<String>();
		ViewPager pager = (ViewPager) phone.find("billboard_viewPager");
		// Each page is swiped to before it is read, because the pager only holds views near the
		// current item.
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			titles.add(((TextView) page(pager, i).findViewById(R.id.infoTitle)).getText().toString());
		}
		return titles;
	}

	/** The page with that title, swiped to. */
	private static View board(Phone phone, String title) throws Exception {
		ViewPager pager = (ViewPager) phone.find("billboard_viewPager");
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			View page = page(pager, i);
			if (title.equals(((TextView) page.findViewById(R.id.infoTitle)).getText().toString())) {
				return page;
			}
		}
		// fail throws, so the null return only satisfies the compiler.
		fail("no board " + title);
		return null;
	}

	/** Swipes the pager to that page and returns it. */
	private static View page(ViewPager pager, int position) throws Exception {
		// smoothScroll is false, so the pager jumps straight to the page instead of animating.
		pager.setCurrentItem(position, false);
		// Child order in a ViewPager does not follow page order, so the adapter position is read
		// from the layout params through reflection.
		Field field = ViewPager.LayoutParams.class.getDeclaredField("position");
		field.setAccessible(true);
		for (int c = 0; c < pager.getChildCount(); c++) {
			View page = pager.getChildAt(c);
			if (field.getInt(page.getLayoutParams()) == position) {
				return page;
			}
		}
		// Reached only when no laid-out child carries that position.
		throw new AssertionError("no page at " + position);
	}

	private static String resource(String name) throws Exception {
		try (InputStream in = LoginAndHomeTest.class.getResourceAsStream(name); Scanner scanner = new Scanner(in, "UTF-8")) {
			// The "\A" delimiter matches only at the start of input, so next() returns the whole
			// resource. Both streams close when the try block ends.
			return scanner.useDelimiter("\\A").next();
		}
	}
}
