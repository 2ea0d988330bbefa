package com.dalsavia.games.singisking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import com.dalsavia.games.social.util.ConfigManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.leanplum.LeanplumActivityHelper;

/**
 * Launcher and start of the program, also opened by every notification. It prepares the shared
 * state the other screens rely on, shows the animated splash for a moment and then moves on: to
 * LoginPage when no player is stored, else to HomeScreenActivity (LoadingPageNew for a challenge
 * notification) with the notification extras passed on.
 */
public class SplashScreen extends Activity implements SessionMgr.SessionListener {

	/*
	 * Tuning settings. LeanplumVariables copies them once, when its instance is built, and every
	 * other class reads that copy.
	 */
	public static int averageTime = 5;
	public static int coinsKonstant = 10;
	public static int baseScore = 100;
	public static boolean challengeHistory = true;
	public static boolean challengeRandomLogic = true;
	public static boolean personalizationOn = false;
	public static int fiftyPowPrice = 50;
	public static boolean isDebugMode = false;
	public static boolean isOperatorBillingOn = true;
	public static int inrToCoinsMultiplier = 10;
	public static boolean isDefaultFbLogin = false;
	public static boolean isOfferWallVisible = true;
	public static String offerWallRewardFtueText = "Complete an offer to earn free coins!";
	public static String userApiBasePath = "https://dev-web-001.storage.example/api";
	public static String messagingApiBasePath = "https://dev-web-001.storage.example/api";
	public static String offerWallDialogTitle = "Free Coins";
	public static String offerWallDialogDesc = "Earn free coins by completing offers.";
	public static int winningStreamMaxNum = 3;
	public static int doublePowPrice = 100;
	public static int freezePowPrice = 50;

	private static final long SPLASH_TIME = 2000;

	private LeanplumActivityHelper helper;
	private MediaPlayer mp;
	private Handler handler;

	private final Runnable moveOn = new Runnable() {
		@Override
		public void run() {
			moveOn();
		}
	};

	private LeanplumActivityHelper getHelper() {
		if (helper == null) {
			helper = new LeanplumActivityHelper(this);
		}
		return helper;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash_main);

		startUp();

		findViewById(R.id.splashLogo).startAnimation(
				AnimationUtils.loadAnimation(this, R.anim.splash_logo));
		findViewById(R.id.splashText).startAnimation(
				AnimationUtils.loadAnimation(this, R.anim.splash_text));
		if (!PlayerDataSingleton.getInstance().isBgSoundOff()) {
			mp = MediaPlayer.create(this, R.raw.splash_music);
			if (mp != null) {
				mp.start();
			}
		}

		handler = new Handler();
		handler.postDelayed(moveOn, SPLASH_TIME);
	}

	/**
	 * What the other classes expect to be done once the app starts. Each step is only logged when
	 * it fails.
	 */
	private void startUp() {
		Context ctx = getApplicationContext();
		GameDataSingleton.getInstance().context = ctx;
		// A relaunch after the exit dialog would otherwise close the home screen at once.
		GameDataSingleton.getInstance().setGameExited(false);
		// Carrier billing is offered only to a phone whose SIM is from India.
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		GameDataSingleton.getInstance().setCurrentCountryIndia(
				telephony != null && "in".equalsIgnoreCase(telephony.getSimCountryIso()));
		try {
			ConfigManager.setAppMode(ctx, LeanplumVariables.getInstance().isDebugMode
					? ConfigManager.AppMode.DEV : ConfigManager.AppMode.PROD);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			SQDb db = SQResource.getDb();
			db.setDbPath(getDir("data", 0) + "/gameData.db4o");
			// init gives the buddy singleton empty lists, so the stored buddies are loaded after it.
			SQAppDataMgr.getInstance().init(ctx);
			PlayerDataSingleton playerData = db.getPlayerData();
			if (playerData != null) {
				PlayerDataSingleton.setInstance(playerData);
			}
			PlayerBuddySingleton buddies = db.getPlayerBuddies();
			if (buddies != null) {
				PlayerBuddySingleton.setInstance(buddies);
			}
			UserAlbumStore albumStore = db.getUserAlbumStore();
			if (albumStore != null) {
				UserAlbumStore.setInstance(albumStore);
				albumStore.validatePlayListData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A returning player needs a game-server session before any game is built.
		if (PlayerDataSingleton.getInstance().getPlayerId() != null) {
			SQAppDataMgr.getInstance().getsMgr().InitiateSession(this);
		}
		try {
			new BillboardAsyncTask(this).execute();
			SetupLocalNotification localNotification = new SetupLocalNotification();
			localNotification.setActivity(this);
			localNotification.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void moveOn() {
		if (isFinishing()) {
			return;
		}
		Intent intent;
		if (PlayerDataSingleton.getInstance().getPlayerId() == null) {
			intent = new Intent(this, LoginPage.class);
		} else {
			intent = HomeScreenActivity.getIntentWithNotificationData(this,
					new Intent(this, HomeScreenActivity.class));
		}
		startActivity(intent);
		finish();
	}

	@Override
	public void onSessionResponse(boolean status, String session) {
		Log.d("SplashScreen", "session ID:" + session);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getHelper().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		getHelper().onPause();
		// The next screen plays its own music.
		if (mp != null) {
			mp.release();
			mp = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		getHelper().onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			handler.removeCallbacks(moveOn);
		}
		super.onDestroy();
	}
}
