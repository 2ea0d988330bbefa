package com.dalsavia.games.singisking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.dalsavia.games.client.UserApi;
import com.dalsavia.games.client.model.MultiKeyValueModel;
import com.dalsavia.games.singisking.notificationscheduler.BackgroundClientNotiService;
import com.dalsavia.games.social.DeviceNetworks;
import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.SocialUserAttribute;
import com.dalsavia.games.social.impl.bsbprofile.BSB;
import com.dalsavia.games.social.util.ConfigManager;
import com.dalsavia.games.social.util.UserKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Facebook connected later and a profile shared, the day 1, 3 and 7 reminder rewards, and the
 * background refresh of the push tokens.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookAndRemindersTest {

	/** Server users outlive a run, so each run's phones are new devices. */
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

	@Test
	public void guestConnectsFacebookInTheSettingsAndSharesTheProfile() throws Exception {
		Phone phone = new Phone().launch("facebook-" + RUN).step("playAsGuestButton").step("back");
		String bsbId = PlayerDataSingleton.getInstance().getPlayerId();
		phone.step("settingsHeader");
		assertEquals("Connect", phone.text("facebook_button"));
		int toasts = ShadowToast.shownToastCount();

		phone.step("facebook_button");

		assertEquals(1, ShadowToast.shownToastCount() - toasts);
		assertEquals("Logged In", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, phone.activity().findViewById(R.id.facebook_button).getVisibility());
		assertEquals("Alex", PlayerDataSingleton.getInstance().getFbUser().getFirstName());
		assertEquals(bsbId, PlayerDataSingleton.getInstance().getPlayerId());
		assertTrue(SQResource.getDb().getPlayerData().isDevie_fb_login());
		// The guest's profile on the storage server took the Facebook name.
		assertEquals("Alex", storedName(bsbId, "Alex"));

		phone.step("back").step("profileButton");
		assertEquals("Alex", phone.text("player_name"));
		assertEquals("Share", phone.text("facebook_button"));
		phone.step("facebook_button");
		assertTrue(phone.dialog() instanceof AskFacebookShare);
		assertEquals("Do you want to share your profile on Facebook?", phone.text("dialog_text"));
		phone.step("btn_yes");
		assertEquals("Successfully shared", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theDayOneReminderCreditsItsRewardAndOpensTheGameWithIt() throws Exception {
		Phone phone = new Phone().launch("reminder-" + RUN).step("playAsGuestButton");
		// The splash set three evening reminders, one, three and seven days ahead.
		List<Long> ahead = new ArrayList<Long>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (BackgroundClientNotiService.class.getName().equals(intent.getComponent().getClassName())) {
				assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
				Calendar at = Calendar.getInstance();
				at.setTimeInMillis(alarm.getTriggerAtMs());
				assertTrue(at.get(Calendar.HOUR_OF_DAY) >= 19 && at.get(Calendar.HOUR_OF_DAY) < 23);
				ahead.add(alarm.getTriggerAtMs() - System.currentTimeMillis());
			}
		}
		Collections.sort(ahead);
		int[] days = { 1, 3, 7 };
		assertEquals(days.length, ahead.size());
		for (int i = 0; i < days.length; i++) {
			assertTrue(ahead.get(i) > (days[i] - 1) * AlarmManager.INTERVAL_DAY && ahead.get(i) < (days[i] + 1) * AlarmManager.INTERVAL_DAY);
		}

		// The player leaves the game; the day 1 reminder falls due within two days, the day 3 one later.
		phone.step("back").step("back").step("btn_yes").step("later=50");

		assertEquals(550, SQResource.getDb().getPlayerData().getCoins());
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).getActiveNotifications().length);

		phone.step("notification");

		assertTrue(phone.activity() instanceof HomeScreenActivity);
		assertTrue(phone.dialog() instanceof AcceptRewardNotificationDialog);
		assertEquals("50", phone.text("numCoins"));
		assertEquals(550, PlayerDataSingleton.getInstance().getCoins());
	}

	@Test
	public void theTokenRefreshStoresThePushTokensOnceTheyNearExpiry() throws Exception {
		String device = "token-" + RUN;
		Phone phone = new Phone().launch(device).step("playAsGuestButton");
		// The login set the refresh going every quarter of an hour.
		boolean scheduled = false;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			scheduled |= RefreshTokenService.class.getName().equals(intent.getComponent().getClassName())
					&& alarm.getIntervalMs() == AlarmManager.INTERVAL_FIFTEEN_MINUTES;
		}
		assertTrue(scheduled);
		Context context = RuntimeEnvironment.getApplication();
		String nid = UserKey.getUserNidFromUserId(
				new BSB(context, null).getAvilableDeviceIds().get(DeviceNetworks.ANDROID), "ANDROID");
		String key = UserKey.keyOf(nid, SocialUserAttribute.USER_TOKEN);
		String token = storedValue(key);
		assertTrue(token, token.contains("reg-" + device));
		// The storage server has let the token go.
		MultiKeyValueModel expired = new MultiKeyValueModel();
		expired.getValues().put(key, "[]");
		userApi().mset(expired);

		// A token younger than four days is left as it is.
		phone.step("back").step("back").step("btn_yes").step("later=1");
		assertEquals("[]", storedValue(key));

		// The phone's wall clock is the real one, so the registration is dated five days back instead.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong(ConfigManager.getString(context, "BGS_gcm_token_registered_timestamp"),
						System.currentTimeMillis() - 5 * AlarmManager.INTERVAL_DAY).commit();
		phone.step("later=1");
		assertEquals(token, storedValue(key));
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	private static UserApi userApi() throws Exception {
		UserApi api = new UserApi();
		api.setBasePath(ConfigManager.getString(RuntimeEnvironment.getApplication(), "BGS_storage_base_path"));
		return api;
	}

	/** The value the storage server holds under the key. */
	@SuppressWarnings("unchecked")
	private static String storedValue(String key) throws Exception {
		MultiKeyValueModel values = userApi().mget(key, null, null, null, null, null, null, null, null, null);
		return (String) ((Map<String, Object>) values.getValues().get(key)).get("bytevalue");
	}

	/** The first name the user storage holds for the BSB id, read through the app's lookup; the upload may take a moment. */
	private static String storedName(String bsbId, String expected) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		String name;
		do {
			SocialUser user = GetBSBProfileUser.getUsers(Arrays.asList(bsbId)).get(0);
			name = user == null ? null : user.getFirstName();
		} while (!expected.equals(name) && System.currentTimeMillis() < end && sleep());
		return name;
	}

	private static boolean sleep() throws InterruptedException {
		Thread.sleep(100);
		return true;
	}
}
