/*
 * Runs the home screen. onCreate sets up a fullscreen layout and adds a sample challenge on the
 * first run. It then wires the buttons, builds the billboard pager, logs in to Facebook when a
 * Facebook user is cached, and opens any reward, rematch or notification popup that the launching
 * intent's extras ask for. A Handler runnable moves the billboard to the next page every 2000 ms;
 * a touch on the pager skips one step, and onPause and onResume stop and restart the cycle.
 * Dashboard music follows the same lifecycle through the loadingMusicOff flag. Most buttons start
 * another activity and finish this one, passing notification extras on through the static intent
 * helpers.
 */
package com.dalsavia.games.singisking;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dalsavia.games.Promotion.PromoSingleton;
import com.dalsavia.games.singisking.GameChallange.ChallengeMgr;
import com.dalsavia.games.singisking.GameChallange.GameChallenge;
import com.dalsavia.games.singisking.counters.Counter;
import com.dalsavia.games.singisking.gplay.GPlayPayments;
import com.dalsavia.games.singisking.sdk.appserver.response.NewBillboardResponse;
import com.dalsavia.games.singisking.sdk.appserver.trivia.pu.PowerUp;
import com.dalsavia.games.singisking.ui.AlbumRewardDialog;
import com.dalsavia.games.singisking.ui.BillBoardViewPageAdapter;
import com.dalsavia.games.singisking.ui.InAppBillingPopup;
import com.dalsavia.games.singisking.ui.NotificationPopup;
import com.dalsavia.games.singisking.ui.PremiumAlbumViewPageAdapter;
import com.dalsavia.games.singisking.ui.QuickChallengeUnlockDialog;
import com.dalsavia.games.social.SocialNetwork;
import com.dalsavia.games.social.SocialNetworkListener;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.impl.facebook.FBConfig;
import com.dalsavia.games.social.impl.facebook.Facebook;
import com.dalsavia.games.social.impl.facebook.FacebookScope;
import com.dalsavia.games.util.ducktype.DuckTypeConvertor;
import com.google.analytics.tracking.android.EasyTracker;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class HomeScreenActivity extends Activity implements
		View.OnClickListener, Leaderboard.GoogleServicesListener, NotificationPopup.UpdateNotificationCount,
		AskRematchDialog.OnDissmissRematch,PremiumAlbumViewPageAdapter.OnUpdateOfUI,InAppBillingPopup.PaymentCompletion, SocialNetworkListener {

	/**
	 * Created in onCreate after the game-exited check. onStart, onStop, onActivityResult and the
	 * sign-in callbacks all forward to it or read it.
	 */
	Leaderboard leaderboard;

	private ViewPager myPager;
	private BillBoardViewPageAdapter adapter;
	/**
	 * Set only in onPause and never cleared, so after the first pause every onResume posts the
	 * billboard runnable again.
	 */
	private boolean isPageScrollOff = false;
	private NotificationPopup notiPopup;
	private TextView notiChalangeBtn;
	/**
	 * True only in an onCreate where the "homeScreenFtue" preference was still false; that run
	 * also sets the preference.
	 */
	private boolean isFTUE = false;
	private QuickChallengeUnlockDialog unlockQuickChallengeDialog;

	/**
	 * True while no player is running. playDashboardMusic creates a player only when it is true,
	 * and stopDashboardMusic releases one only when it is false, so repeated calls never stack
	 * players.
	 */
	private boolean loadingMusicOff = true;
	private MediaPlayer mp;

	private AcceptRewardDialog rewardDialog;

	private AcceptRewardNotificationDialog acceptRewardNotificationDialog;
	
	private LeanplumActivityHelper helper;

	private Facebook mFacebook;

	private Timer swipeTimer;
	
	/**
	 * Filled by setupUser and kept for the activity's lifetime, so keys from an earlier call stay
	 * in the map.
	 */
	private Map<String, Object> attributes = new HashMap<String, Object>();

	@Override
	protected void onPause() {
		super.onPause();
		getHelper().onPause();
		stopDashboardMusic();
		// Removing the callbacks stops the billboard's auto-advance while the screen is hidden;
		// the flag tells onResume to post it again.
		if (customHandler != null) {
			customHandler.removeCallbacks(changePageInBillBoardTimer);
			isPageScrollOff = true;
		}
	}
	
	/**
	 * Created on first use so that onPause, onResume and onStop all work on the same helper
	 * instance.
	 */
	private LeanplumActivityHelper getHelper() {
	    if (helper == null) {
	      helper = new LeanplumActivityHelper(this);
	    }
	    return helper;
	  }
	
	 @Override
	public void onBackPressed() {
		 
		 // Back press opens an exit dialog instead of finishing the activity; a tap outside the
		 // dialog closes it and leaves the screen as it was.
		 ExitDialog dialog = new ExitDialog(HomeScreenActivity.this);
		 dialog.setCanceledOnTouchOutside(true);
		 dialog.show();
		 
	 }

	@Override
	protected void onResume() {
		super.onResume();
		getHelper().onResume();
		// The first resume after onCreate does not pass this check, because updateUI has already
		// posted the runnable at that point.
		if (isPageScrollOff)
			customHandler.postDelayed(changePageInBillBoardTimer, 2000);
		playDashboardMusic();
	}

	/**
	 * The background-sound setting is read on every call. If MediaPlayer.create returns null, the
	 * flag stays true and the next call tries again.
	 */
	void playDashboardMusic() {
		if (loadingMusicOff) {
			if (!PlayerDataSingleton.getInstance().isBgSoundOff()) {

				mp = MediaPlayer.create(this, R.raw.dashboard_music);
				if (mp != null) {
					loadingMusicOff = false;
					mp.setLooping(true);
					mp.start();
				}
			}
		}
	}

	void stopDashboardMusic() {
		if (!loadingMusicOff) {
			loadingMusicOff = true;
			// The player is released and nulled so that the next playDashboardMusic creates a new
			// one instead of restarting a released player.
			if (mp != null) {
				mp.release();
				mp = null;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// The no-title feature has to be requested before setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			setContentView(R.layout.home_screen);
			// An exited game flow finishes this activity before any view lookup or listener setup.
			// setQuickChallengeSettingsToDefault, which clears the flag, runs only on the path
			// that does not exit.
			if (GameDataSingleton.getInstance().isGameExited()) {
				Log.d("HomeScreenActivity", "Exited because of isGameExited()");
				finish();
				return;
			}
						
			notiChalangeBtn = (TextView) findViewById(R.id.notiHeader);
			leaderboard = new Leaderboard(HomeScreenActivity.this, this);
			Log.d("HomeScreenActivity", "isFtue: "+getSharedPreferences("ftue",
							MODE_PRIVATE).getBoolean("homeScreenFtue", false));
			// The preference is committed at once, so the sample challenge is added only on this
			// launch even if a later step in onCreate throws.
			if (getSharedPreferences("ftue", MODE_PRIVATE).getBoolean(
					"homeScreenFtue", false) == false) {
				isFTUE = true;
				getSharedPreferences("ftue", MODE_PRIVATE).edit()
						.putBoolean("homeScreenFtue", true).commit();
			}

			if (isFTUE) {// Adding new sample challenge
				addNewChallenge();
				// Only the challenges are reloaded, to list the sample one; the session manager and
				// the buddy lists stay as they are.
				SessionMgr sessionMgr = SQAppDataMgr.getInstance().getsMgr();
				SQAppDataMgr.getInstance().getChMgr().init(getApplicationContext());
				SQAppDataMgr.getInstance().setMgr(sessionMgr);
			}

			// Resets the quick-challenge mode, the exit flag, the active challenges and the
			// dashboard-play flag in the shared game data before the screen is used.
			setQuickChallengeSettingsToDefault();

			setOnClickListeners();

			// Needs the content view and notiChalangeBtn to be set already. It also posts the
			// first billboard tick.
			updateUI();

			updateEngagementTTR();
			
			// Both scores are read here only to be logged; nothing in this method submits them.
			int challengeScore = getSharedPreferences("leaderboardPref",MODE_PRIVATE).getInt("dailyChallengeScore", 0);
			int score = getSharedPreferences("leaderboardPref",MODE_PRIVATE).getInt("dailyScore", 0);
			
			Log.d("LeaderboardScore", "Submitting Quest Score :"+score);
			Log.d("LeaderboardScore", "Submitting ChallengeBoard Score :"+challengeScore);

			loginToFacebook();

			Date d3 = new Date();
			String str = DuckTypeConvertor.valueOf(d3);
			Log.d("Test", "Time is :" + str);
			
			// Reads the intent extras that getIntentWithNotificationData writes, and so decides
			// which popup opens at launch.
			setupNotificationStuff();

			if (getIntent().getBooleanExtra("reward_noti", false) == true) {

				Log.d("SqMainScreen", "Reached the reward popup place");
				acceptRewardNotificationDialog = null;
				// Only the first positive count, in the order coins, numPoFF, numPoDD, numPoTF,
				// makes a dialog. For example, coins=50 with numPoFF=2 shows only a 50-coin
				// dialog, which matches the one extra that getIntentWithNotificationData forwards.
				if (getIntent().getIntExtra("coins", 0) > 0) {

					acceptRewardNotificationDialog = new AcceptRewardNotificationDialog(
							this, getIntent().getIntExtra("coins", 0), 0, null);
				} else if (getIntent().getIntExtra("numPoFF", 0) > 0) {
					Log.d("Reward", "Fifty");
					acceptRewardNotificationDialog = new AcceptRewardNotificationDialog(
							this, 0, getIntent().getIntExtra("numPoFF", 0),
							PowerUp.PowerupType.FIFTY_FIFTY);
				} else if (getIntent().getIntExtra("numPoDD", 0) > 0) {

					acceptRewardNotificationDialog = new AcceptRewardNotificationDialog(
							this, 0, getIntent().getIntExtra("numPoDD", 0),
							PowerUp.PowerupType.DOUBLE_DIP);
					Log.d("Reward", "DoubleDip");

				} else if (getIntent().getIntExtra("numPoTF", 0) > 0) {
					Log.d("Reward", "TimeFreeze");
					acceptRewardNotificationDialog = new AcceptRewardNotificationDialog(
							this, 0, getIntent().getIntExtra("numPoTF", 0),
							PowerUp.PowerupType.FREEZE);
				}
				if (acceptRewardNotificationDialog != null) {
					acceptRewardNotificationDialog.show();
				}

			}

			// The dialog is shown whenever a bundle is stored; this method does not clear the
			// bundle.
			if (GameDataSingleton.getInstance().getAlbumRewardBundle() != null) {

				AlbumRewardDialog albumRewardDialog = new AlbumRewardDialog(
						HomeScreenActivity.this, GameDataSingleton
								.getInstance().getAlbumRewardBundle());
				albumRewardDialog.show();
			}

			
		} catch (Exception e) {

			// Any exception during setup is logged and swallowed, so the activity stays open with
			// whatever fields were set before the failure.
			Log.d("HomeScreenActivity", "Something went wrong with UI");
			e.printStackTrace();
		}

	}

	/**
	 * Returns at once when id is null, so no attributes are sent. Otherwise it fills the shared
	 * map with string flags ("1"/"0") from the cached Facebook user and three preference files,
	 * then passes the whole map to Leanplum.setUserAttributes.
	 */
	public void setupUser(String id)
	{		
		Log.d("LeanplumAttributes", "Id :" + id);
		if(id == null)
		{
			return;
		} 
		attributes.put("id", id);
		
		if(PlayerDataSingleton.getInstance().getFbUser() != null) {
			attributes.put("gender", PlayerDataSingleton.getInstance().getFbUser().getGender());				
			attributes.put("age", PlayerDataSingleton.getInstance().getFbUser().getBirthdate());
			Log.v("Leanplum User Attributes", "Birthdate: "+PlayerDataSingleton.getInstance().getFbUser().getBirthdate());
			attributes.put("user_is_FB", "1");
		}
		else
		{
			attributes.put("user_is_FB", "0");
		}

		Log.d("LeanplumAttributes", "2");
		attributes.put("gender", "NA");
		attributes.put("age", "NA");
		attributes.put("user_ad_source", GameDataSingleton.getInstance().getUtm_source());	    
		attributes.put("user_ad_medium", GameDataSingleton.getInstance().getUtm_medium());
		attributes.put("user_language",getLangPrefs());	
		// Numbers are turned into strings so that every value in the map is a string.
		attributes.put("user_session_count", String.valueOf(PlayerDataSingleton.getInstance().getSessionCount()));	
		attributes.put("user_badge_id", String.valueOf(PlayerDataSingleton.getInstance().getAvatarId()));	
		if(this.getSharedPreferences("leaderboard", MODE_PRIVATE).getBoolean("user_is_google", false) == true)
		{
			attributes.put("user_is_google", "1");
		}
		else
		{
			attributes.put("user_is_google", "0");
		}
		Log.d("LeanplumAttributes", "3");
		if(this.getSharedPreferences("is_paying_operator", MODE_PRIVATE).getBoolean("is_paying_operator", false) == true)
		{
			attributes.put("is_paying_operator", "1");
		}
		else
		{
			attributes.put("is_paying_operator", "0");
		}		
		Log.d("LeanplumAttributes", "4");
		if(this.getSharedPreferences("is_paying_google", MODE_PRIVATE).getBoolean("is_paying_google", false) == true)
		{
			attributes.put("is_paying_google", "1");
		}
		else
		{
			attributes.put("is_paying_google", "0");
		}
		Log.d("LeanplumAttributes", "5");
		Leanplum.setUserAttributes(attributes);

		Log.d("LeanplumAttributes", "6");

		Log.v("LeanplumAttributes", "id: "+id);
		for (Map.Entry<String, Object> entry : attributes.entrySet()) {
		    Log.d("LeanplumAttributes", "Key = " + entry.getKey() + ", Value = " + entry.getValue());
		}
	}

	/**
	 * Joins the selected languages with ';' and strips the trailing one; for example [en, hi]
	 * gives "en;hi;" and then "en;hi". An empty selection returns "".
	 */
	private String getLangPrefs() {

		String langPref = "";
		for (int i = 0; i < PlayerDataSingleton.getInstance()
				.getLanguageSelection().size(); i++) {

			langPref = langPref
					+ PlayerDataSingleton.getInstance().getLanguageSelection()
							.get(i) + ";";

		}
		if (langPref.endsWith(";")) {
			langPref = langPref.substring(0, langPref.length() - 1);
		}
		return langPref;
	}

	/**
	 * The checks add up: a level-3 player sends 16, 14 and 17 in that order, and level 0 sends
	 * none. It runs on every onCreate, so the calls repeat on each launch.
	 */
	private void updateEngagementTTR() {

		if (PlayerDataSingleton.getInstance().getLevel() >= 1) {

			new Engagement(this).setEngagement("16");//Reached 1st level
		}
		if (PlayerDataSingleton.getInstance().getLevel() >= 2) {
			new Engagement(this).setEngagement("14");//Reached 2nd level
		}
		if (PlayerDataSingleton.getInstance().getLevel() >= 3) {
			new Engagement(this).setEngagement("17");//Reached 3rd level
		}
	}

	/**
	 * Builds a sample incoming challenge in CH_NEW state with fixed opponent and album data (album
	 * id "21"). Its id depends on debug mode. A store failure is only logged, so the first run
	 * goes on without the sample.
	 */
	private void addNewChallenge() {

		String challengeId = "";
		if (LeanplumVariables.getInstance().isDebugMode) {

			challengeId = "AAAKBAuBAAABQ/0ZV6wo";
		} else {
			challengeId = "CHALLENGE_FTUE";
		}
		GameChallenge gc = new GameChallenge(challengeId);
		gc.setInitiater(GameChallenge.Initiater.OTHER);
		gc.setOppntID("");
		gc.setState(SQDataType.ChallengeState.CH_NEW);
		gc.setUserType(SQDataType.SocialType.BSB);
		gc.setOppntName("Kavya");
		gc.setBadgeId(7);
		gc.setAvatarUrl("4");
		gc.setAlubumName("English Tracks");
		gc.setAlubumID("21");

		try {

			SQResource.getDb().setChallengeStore(gc);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setQuickChallengeSettingsToDefault() {

		GameDataSingleton.getInstance().setQuickChallengeMode(false);
		GameDataSingleton.getInstance().setGameExited(false);
		GameDataSingleton.getInstance().setActiveChallenges(null);
		GameDataSingleton.getInstance().setPlayGameFromDashboard(false);
	}

	/**
	 * Runs only when a Facebook user is already cached. This activity is both the context and the
	 * listener, so login callbacks reach the empty SocialNetworkListener methods below. If the
	 * config is incomplete, the constructor throws and mFacebook stays null.
	 */
	private void loginToFacebook() {


		if (PlayerDataSingleton.getInstance()
				.getFbUser() != null) {

			FBConfig mFBConfig = new FBConfig(
					LeanplumVariables.getInstance().FB_APP_ID,
					LeanplumVariables.getInstance().FB_APP_SECRET, Arrays
							.asList(FacebookScope.FB_EMAIL,
									FacebookScope.FB_USER_ABOUT_ME,
									FacebookScope.FB_PUBLISH_ACTIONS,
									FacebookScope.FB_FRIENDS_PHOTOS,
									FacebookScope.FB_USER_BIRTHDAY,
									FacebookScope.FB_USER_LOCATION));
			try {
				mFacebook = new Facebook(this, this, mFBConfig);

				mFacebook.login();
			} catch (IncompleteConfigException e) {
				e.printStackTrace();
			}


		}

	}

	/**
	 * Has three paths driven by the intent. With no NotiType and no ChallengeId, a splash launch
	 * that has open challenges opens the popup. With a ChallengeId and no NotiType, the popup
	 * opens as well. The first two paths also need the FTUE notification flag, and the ChallengeId
	 * check keeps them from both running. A NotiType of "reward_lose" or "reward_win" handles one
	 * challenge directly.
	 */
	private void setupNotificationStuff() {
		
		updateNotification();

		final String challengeNoti = getIntent().getStringExtra("ChallengeId");
		notiChalangeBtn = (TextView) findViewById(R.id.notiHeader);

		try {

			if (SQAppDataMgr.getInstance().getChMgr().getOpenChallenges()
					.size() > 0
					&& getIntent().getStringExtra("NotiType") == null
					&& getIntent().getStringExtra("SplashScreen") != null
					&& PlayerDataSingleton.getInstance().isFtueNotification()
					&& challengeNoti == null) {

				// Posting on the view runs the runnable on the UI thread after 500 ms. The
				// challenge lists are read again inside it, so they include any change made during
				// the delay.
				notiChalangeBtn.postDelayed(new Runnable() {

					@Override
					public void run() {

						List<GameChallenge> openCh = SQAppDataMgr
								.getInstance().getChMgr().getOpenChallenges();
						List<GameChallenge> rewCh = SQAppDataMgr.getInstance()
								.getChMgr().getRewardChallenges();
						notiPopup = new NotificationPopup(
								HomeScreenActivity.this, openCh, rewCh,
								HomeScreenActivity.this);
						notiPopup
								.setOnDismissListener(new DialogInterface.OnDismissListener() {

									// Closing the popup rebuilds the billboard and refreshes the
									// badge count, because actions in the popup can change both.
									@Override
									public void onDismiss(DialogInterface dialog) {
										updateUI();
										updateNotification();
									}
								});

						notiPopup.setOnActionItemClickListener(notipopListener);

						try {
							notiPopup.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 500);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (challengeNoti != null && getIntent().getStringExtra("NotiType") == null
				&& PlayerDataSingleton.getInstance().isFtueNotification()) {

			notiChalangeBtn.postDelayed(new Runnable() {

				@Override
				public void run() {

					List<GameChallenge> openCh = SQAppDataMgr.getInstance()
							.getChMgr().getOpenChallenges();
					List<GameChallenge> rewCh = SQAppDataMgr.getInstance()
							.getChMgr().getRewardChallenges();

					// The loop only logs the reward challenge that matches; the popup is built the
					// same way whether or not a match is found.
					for (GameChallenge gc : rewCh) {
						if (challengeNoti.equalsIgnoreCase(gc.getChallengeID())) {
							Log.d("challengeNoti", "setting rewrds tab"
									+ challengeNoti + " :" + gc);
							break;
						}
					}

					notiPopup = new NotificationPopup(HomeScreenActivity.this,
							openCh, rewCh, HomeScreenActivity.this);
					notiPopup
							.setOnDismissListener(new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
									updateUI();
									updateNotification();
								}
							});

					notiPopup.setOnActionItemClickListener(notipopListener);

					try {
						notiPopup.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 500);
		}

		if (getIntent().getStringExtra("NotiType") != null) {

			GameChallenge gc = null;
			// A missing or unknown challenge shows nothing. A skip in the rematch dialog comes
			// back through onSkipRematch.
			if (getIntent().getStringExtra("NotiType").equals("reward_lose")) {
				if (getIntent().getStringExtra("ChallengeId") != null) {
					gc = ChallengeMgr
							.getInstance()
							.findChanllenge(
									getIntent().getStringExtra("ChallengeId"));
					if (gc != null) {
						AskRematchDialog askRematchDialog = new AskRematchDialog(
								HomeScreenActivity.this, gc.getOppntName()
										+ " beat you!", gc);

						askRematchDialog.setTriggerType("noti");
						askRematchDialog.setOnDissmissRematch(HomeScreenActivity.this);
						askRematchDialog.show();
					}

				}

			} else if (getIntent().getStringExtra("NotiType").equals(
					"reward_win")) {
				if (getIntent().getStringExtra("ChallengeId") != null) {
					gc = ChallengeMgr
							.getInstance()
							.findChanllenge(
									getIntent().getStringExtra("ChallengeId"));
				}
				if (gc != null) {
					// The reward is credited on the device first. XP, coins and the win count are
					// added, and the player data is saved before the challenge is deleted, so the
					// saved totals already include this reward. Only then does SendRewardUpdate
					// run and the dialog appear.
					gc.setChActionState(GameChallenge.ChallengeActionState.FETCH_REWARD);
					PlayerDataSingleton.getInstance().addExp(
							gc.getClaimXP());
					PlayerDataSingleton.getInstance().addCoins(
							gc.getClaimPoints());

					new Counter().execute(new String[] { "currency_name",
							"source", "game_rewards", "reward",
							PlayerDataSingleton.getInstance().getPlayerId(),
							gc.getChallengeID(), "",
							"", String.valueOf(gc.getClaimPoints()), "" });


					Log.d("Rewards", "Claimed points: "+gc.getClaimPoints());
					PlayerDataSingleton.getInstance().addChallengesWon();
					SQResource.getDb().setPlayerData(
							PlayerDataSingleton.getInstance());
					ChallengeMgr.getInstance().deleteChanllenge(gc);
					new SendRewardUpdate(gc).execute(new Void[] { null });

					rewardDialog = new AcceptRewardDialog(this, gc.getClaimPoints(),gc.getClaimXP());
					rewardDialog.setCancelable(true);
					rewardDialog.setCanceledOnTouchOutside(true);
					rewardDialog.show();

					// The listener is attached after show(). Nulling the field on dismiss lets
					// startDismissDialog's runnable skip a dialog that is already closed.
					rewardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									rewardDialog = null;
								}
							});

					updateNotification();
				}
			}
		}
	}


	/**
	 * Closes the reward dialog after 5000 ms if it is still open, using the notification header
	 * view to post the delayed runnable.
	 */
	private void startDismissDialog()
	{
		findViewById(R.id.notiHeader).postDelayed(new Runnable() {

			@Override
			public void run() {
				if(rewardDialog !=null)
				{
					rewardDialog.dismiss();
					rewardDialog = null;
				}
			}
		}, 5*1000);
	}


	/**
	 * Rebuilds the billboard pager from the stored response. It drops dismissed boards, and drops
	 * an AOTD board when no album of the day is stored locally. The boards it keeps are numbered
	 * 0..n-1. For example, [A dismissed, B, AOTD without album, C] becomes B with order "0" and C
	 * with order "1". A new adapter is made on every call.
	 */
	private void updateUI() {
		setFontTypeface();
		Log.d("HomeScreenActivity", "in updateUI()");
		  BillboardSingleton billboardSingleton = new BillboardSingleton(this);
		  List<NewBillboardResponse.Board> billboardList = new ArrayList<NewBillboardResponse.Board>();
		  boolean addStatus = true;
		  int count = 0;
		  // Nothing is stored until the splash's billboard fetch succeeds; the pager is then empty.
		  if (billboardSingleton.getBillboardResponse() != null)
		  for( NewBillboardResponse.Board board : billboardSingleton.getBillboardResponse().body.boards.board)
		  {
			  if(!board.hasDismissed.equals("true"))
			  {
				  addStatus = true;
				  if(board.type.equals("AOTD"))
				  {
					  Log.d("Billboard", "AOTD exists in response");
					  PlaylistData album = UserAlbumStore.getInstance().getAlbumOfTheDay();
					  if(album != null)
					  {
						  Log.d("Billboard", "AOTD present locally");
						  addStatus = true;
					  }
					  else
					  {
						  Log.d("Billboard", "AOTD not present locally");
						  addStatus = false;
					  }
				  }
				  else
					  addStatus = true;
				  if(addStatus != false)
				  {
					  board.order = ""+count; //This is to show only non-dismissed items in viewpager
					  billboardList.add(board);
					  count ++;
				  }
			  }
		  }
		  Log.d("Billboard", "Page Size: "+billboardList.size());
		// The FTUE arrow shows while the "notificationFtue" preference is false and there are new
		// notifications; this method never writes that preference.
		if(getSharedPreferences("ftue", MODE_PRIVATE).getBoolean("notificationFtue", false) == false)
		{
			SQAppDataMgr.getInstance().getChMgr();
			if(ChallengeMgr.getInstance().getNewNotificationCount() > 0)
			{
				findViewById(R.id.arrow_ftue).setVisibility(View.VISIBLE);
				Animation arrow = AnimationUtils.loadAnimation(this,R.anim.arrow_animation);
				findViewById(R.id.arrow_ftue).startAnimation(arrow);
			}
		}
		adapter = new BillBoardViewPageAdapter(this, this, billboardList);

		adapter.setNUM_OF_PAGES(billboardList.size());
		myPager = (ViewPager) findViewById(R.id.billboard_viewPager);
		myPager.setOnPageChangeListener(adapter);
		myPager.setAdapter(adapter);
		// Returning false lets the pager still handle the swipe. The flag makes the timer skip its
		// next automatic page change.
		myPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				pagerMoved = true;
				return false;
			}
		});

		Log.d("HomeScreenActivity", "out updateUI()");
		// Every call, including those from popup dismiss and reloadView, restarts the timer with
		// a 2000 ms delay.
		customHandler.removeCallbacks(changePageInBillBoardTimer);
		customHandler.postDelayed(changePageInBillBoardTimer, 2000);
		// The offer-wall header is only hidden here, never shown again, so the variable is read
		// once per updateUI call.
		if(LeanplumVariables.getInstance().isOfferWallVisible == false)
		{
			findViewById(R.id.offerwallHeader).setVisibility(View.GONE);
			findViewById(R.id.offerwallHeaderShadow).setVisibility(View.GONE);
		}
	}

	private void setFontTypeface() {
	}

	/**
	 * The badge shows the new-notification count. The grey background is set only when that count
	 * is zero.
	 */
	protected void updateNotification() {

		SQAppDataMgr.getInstance().getChMgr();
		int notiCount = ChallengeMgr.getInstance().getNewNotificationCount();
		notiChalangeBtn.setText(String.valueOf(notiCount));
		if (notiCount == 0)
			notiChalangeBtn.setBackgroundResource(R.drawable.circle_grey);
	}

	private void setOnClickListeners() {
		findViewById(R.id.leaderboardButton).setOnClickListener(this);
		findViewById(R.id.questModeButton).setOnClickListener(this);
		findViewById(R.id.notiHeader).setOnClickListener(this);
		findViewById(R.id.challengeModeButton).setOnClickListener(this);
		findViewById(R.id.profileButton).setOnClickListener(this);
		findViewById(R.id.settingsHeader).setOnClickListener(this);
		findViewById(R.id.achievementsHeader).setOnClickListener(this);
		findViewById(R.id.helpHeader).setOnClickListener(this);
		findViewById(R.id.offerwallHeader).setOnClickListener(this);
	}

	/**
	 * The result is forwarded to the leaderboard, to payments, and to the unlock dialog when one
	 * has been created in onClick.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		leaderboard.onActivityResult(requestCode, resultCode, data);
		GPlayPayments.handleActivityResult(requestCode, resultCode, data);
		if (unlockQuickChallengeDialog != null) {
			unlockQuickChallengeDialog.onActivityResult(requestCode,
					resultCode, data);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		leaderboard.onStart();
        EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		getHelper().onStop();
		leaderboard.onStop();
		stopDashboardMusic();
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * If the user is not signed in, sign-in starts with the open-leaderboards flag set, so
	 * onSignInSucceeded opens them once login finishes.
	 */
	private void openLeaderBoard() {

		if (leaderboard.isGoogleLoggedin()) {
			leaderboard.displayAllLeaderboards();
		} else {
			leaderboard.beginGplusLogin(true);
		}

	}

	private void openAchivements() {

		if (leaderboard.isGoogleLoggedin()) {
			leaderboard.displayAchivement();
		} else {
			// The two-argument form brings control back through the two-flag onSignInSucceeded,
			// which opens achievements.
			leaderboard.beginGplusLogin(false, true);
		}
	}

	/**
	 * Returns null when the activity's ChallengeId extra is missing or matches no challenge.
	 * Otherwise it marks the challenge as in progress, fills the shared game data with album and
	 * opponent details, and returns an intent to LoadingPageNew carrying CHALLENGE_PLAY. The album
	 * id must be numeric, or parseInt throws an exception that this method does not catch.
	 */
	static Intent getChallengeGameIntent(Activity activity)
	{
		Intent intent = null;
		GameChallenge gc = SQAppDataMgr.getInstance().getChMgr()
				.findChanllenge(activity.getIntent().getStringExtra("ChallengeId"));
		if (gc != null) {

			try {
				new Counter().execute(new String[] { "user_social",
						"user_network", "social_network", "challenge",
						gc.getOppntID(), gc.getChallengeID(),
						PlayerDataSingleton.getInstance().getPlayerId(),
						"", "", "" });
			} catch (Exception e) {
				e.printStackTrace();
			}
			intent = new Intent();
			intent.setClass(activity, LoadingPageNew.class);
			GameDataSingleton.getInstance().setChallengePlaylistName(
					gc.getAlubumName());
			GameDataSingleton.getInstance().setChallengePlayerName(
					gc.getOppntName());

			try {
				GameDataSingleton.getInstance().setChallengerLevel(
						gc.getBadgeId());
			} catch (Exception e1) {

				e1.printStackTrace();
			}
			gc.setChActionState(GameChallenge.ChallengeActionState.PROGRESS);
			Log.v("ChallengeID",gc.getChallengeID());
			intent.putExtra("CHALLENGE_PLAY", gc.getChallengeID());
			GameDataSingleton.getInstance().setPlaylistTitle(
					gc.getAlubumName());
			PlaylistData playlist = UserAlbumStore.getInstance()
					.getPlaylistFromId(Integer.parseInt(gc.getAlubumID()));
			// Playlist state 1 or a missing thumbnail clears the image. The album is marked
			// unlocked only when the playlist exists and its state is not 1.
			if (playlist == null || playlist.getState() == 1
					|| playlist.getThumbnailPicLocation() == null) {
				GameDataSingleton.getInstance().setPlaylistImage(null);

				if (playlist != null && playlist.getState() != 1) {
					GameDataSingleton.getInstance().setCurrentAlbumUnlocked(
							true);
				} else {
					GameDataSingleton.getInstance().setCurrentAlbumUnlocked(
							false);
				}
			} else {
				// A stored playlist that is not in state 1 and has a thumbnail supplies the image
				// and counts as unlocked.
				GameDataSingleton.getInstance().setPlaylistImage(
						playlist.getThumbnailPicLocation());
				GameDataSingleton.getInstance().setCurrentAlbumUnlocked(true);
			}

		}
		return intent;

	}


	/**
	 * Always tags the intent with "SplashScreen", which setupNotificationStuff needs for its
	 * open-challenge popup. When a NotiType is present, it cancels notification 0, copies
	 * ChallengeId, and renames "reward_lost" to "reward_lose". With no NotiType but a reward flag,
	 * it copies only the first positive count, in the same order onCreate reads them.
	 */
	static Intent getIntentWithNotificationData(Activity activity, Intent intent)
	{

		intent.putExtra("SplashScreen", "fromSplashScreen");

		String type = activity.getIntent().getStringExtra("NotiType");
		if (type != null && !type.isEmpty()) {
			NotificationManager nManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
			nManager.cancel(0);
			String challengeId = activity.getIntent().getStringExtra("ChallengeId");
			if (challengeId != null) {
				Log.v("ChallengeId",challengeId);
				intent.putExtra("ChallengeId", challengeId);
			}


			if (type.equals("challenge")) {
				// When the challenge is found, the returned intent replaces the caller's, so the
				// caller's target class and the extras added above are dropped and the game
				// loading screen starts instead.
				Intent tmp = getChallengeGameIntent(activity);
				if(tmp!=null)
					intent = tmp;
			}
			else if(type.equals("reward_lost")){
				intent.putExtra("NotiType", "reward_lose");
			}
			else if (type.equals("reward_win")){
				intent.putExtra("NotiType", "reward_win");
			}


		} else if (activity.getIntent().getBooleanExtra("reward", false) == true) {

			Log.d("SplashScreen", "Got reward");
			intent.putExtra("reward_noti", true);

			if (activity.getIntent().getIntExtra("coins", 0) > 0) {
				intent.putExtra("coins", activity.getIntent().getIntExtra("coins", 0));

			} else if (activity.getIntent().getIntExtra("numPoFF", 0) > 0) {
				intent.putExtra("numPoFF",
						activity.getIntent().getIntExtra("numPoFF", 0));

			} else if (activity.getIntent().getIntExtra("numPoDD", 0) > 0) {

				intent.putExtra("numPoDD",
						activity.getIntent().getIntExtra("numPoDD", 0));
			} else if (activity.getIntent().getIntExtra("numPoTF", 0) > 0) {

				intent.putExtra("numPoTF",
						activity.getIntent().getIntExtra("numPoTF", 0));
			}
		}
		return intent;
	}

	@Override
	public void onClick(View v) {
		// Leanplum.track calls are wrapped in try blocks so an analytics failure never stops the
		// navigation that follows.
		if (v.getId() == R.id.questModeButton) {
			//Leanplum Event
			try{
				Leanplum.track("homescreen_quest_click");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			Intent intent;
			// With the avatar FTUE on and no Facebook user, the profile picker opens; otherwise
			// the dashboard opens. Both get the notification extras.
			if (SQFtueState
					.isFTUEOn(getApplicationContext(),
							SQFtueState.FTUE_LOGIN_AVATAR)
					&& PlayerDataSingleton.getInstance().getFbUser() == null) {
				intent = new Intent(this, UserProfileSelection.class);
				intent = getIntentWithNotificationData(this, intent);

			} else {
				intent = new Intent(this, DashboardActivity.class);
				intent = getIntentWithNotificationData(this, intent);
			}
			startActivity(intent);
			overridePendingTransition(R.anim.activity_slide_in_left,
					R.anim.activity_slide_out_left);
			finish();

		} else if (v.getId() == R.id.profileButton) {
			try{
				Leanplum.track("homescreen_profile_click");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			Intent intent = new Intent(this, ProfileActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_slide_in_left,
					R.anim.activity_slide_out_left);
			finish();

		} else if (v.getId() == R.id.leaderboardButton) {
			try{
				Leanplum.track("homescreen_leadboard_click");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			openLeaderBoard();
		} else if (v.getId() == R.id.achievementsHeader) {
			openAchivements();
		} else if (v.getId() == R.id.challengeModeButton) {
			//Leanplum Events
			try{
				Leanplum.track("homescreen_qc_click");
			}catch(Exception e){e.printStackTrace();}
			// Quick challenge opens for a Facebook user or for a player at level 3 or higher.
			// Otherwise the unlock dialog is kept in a field so that onActivityResult can forward
			// to it.
			if(PlayerDataSingleton.getInstance().getFbUser() != null)
			{
				Log.d("HomeScreenActivity", "challengeModeButton clicked");
				Intent intent = new Intent(this, QuickChallengeActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_slide_in_left,
						R.anim.activity_slide_out_left);
				finish();
			}
			else if (PlayerDataSingleton.getInstance().getLevel() >= 3) {
				Log.d("HomeScreenActivity", "challengeModeButton clicked");
				Intent intent = new Intent(this, QuickChallengeActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_slide_in_left,
						R.anim.activity_slide_out_left);
				finish();
			} else {
				unlockQuickChallengeDialog = new QuickChallengeUnlockDialog(
						this);
				unlockQuickChallengeDialog.show();
			}
		} else if (v.getId() == R.id.settingsHeader) {

			Intent i = new Intent(this, SettingsActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.activity_slide_in_left,
					R.anim.activity_slide_out_left);
			finish();

		} else if (v.getId() == R.id.notiHeader) {
			List<GameChallenge> openChList = SQAppDataMgr.getInstance()
					.getChMgr().getOpenChallenges();
			List<GameChallenge> rewardChallengesList = SQAppDataMgr
					.getInstance().getChMgr().getRewardChallenges();
			// The popup opens only when at least one list is non-empty. Unlike the launch popups,
			// it gets no action-item listener.
			if (openChList.size() > 0 || rewardChallengesList.size() > 0) {
				NotificationPopup notificationPopup = new NotificationPopup(
						this, openChList, rewardChallengesList,this);
				notificationPopup
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								updateUI();
								updateNotification();
							}
						});

				notificationPopup.show();
			}
		}
		else if(v.getId() == R.id.helpHeader)
		{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://help.example"));
			startActivity(browserIntent);
		}
		else if(v.getId() == R.id.offerwallHeader)
		{
			try{
				Leanplum.track("OfferWall_Button_Clicked");
			}catch(Exception e){e.printStackTrace();}
			PromoSingleton.getInstance().showTTROfferWall(HomeScreenActivity.this);
		}
	}
	
	@Override
	public void onSignInFailed() {
		// Nothing to do here.

	}

	@Override
	public void onSignInSucceeded(boolean isOpenLeaderboards) {

		Log.d("Leaderboard", "Signed In");
		// Defaults are restored before the leaderboards open; the flag comes from the
		// beginGplusLogin call in openLeaderBoard.
		leaderboard.restoreDefaultData();
		if (isOpenLeaderboards)
			leaderboard.displayAllLeaderboards();

	}

	@Override
	public void onSignInSucceeded(boolean isOpenLeaderboards, boolean isOpenAchievements) {

		leaderboard.restoreDefaultData();
		if (isOpenAchievements)
			leaderboard.displayAchivement();
	}

	/**
	 * Any action-item click in a launch popup refreshes only the badge count; the billboard is
	 * refreshed when the popup closes.
	 */
	NotificationPopup.OnActionItemClickListener notipopListener = new NotificationPopup.OnActionItemClickListener() {

		@Override
		public void onItemClick(NotificationPopup source, int pos, int actionId) {
			updateNotification();

		}
	};

	/**
	 * Written by the pager's touch listener and read and cleared by the billboard runnable.
	 */
	private boolean pagerMoved = false;
    private Handler customHandler = new Handler();
	int i = 1;

	/**
	 * Uses its own counter, which starts at 0 and survives updateUI rebuilds, so paging continues
	 * from the earlier position. With 3 pages it shows 0, 1, 2, 0, and so on. With 0 pages, i % 0
	 * throws; the exception is caught, nothing is reposted, and the cycle stays stopped until
	 * updateUI or onResume posts again.
	 */
	private Runnable changePageInBillBoardTimer = new Runnable() {
		int i = 0;

		public void run() {
			if (pagerMoved == false) {
				try {
					myPager.setCurrentItem(i % adapter.getCount());
					i++;
					customHandler.postDelayed(changePageInBillBoardTimer, 2000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// After a touch, one step is skipped and the flag is cleared, so automatic paging
				// starts again 2000 ms later.
				pagerMoved = false;
				customHandler.postDelayed(changePageInBillBoardTimer, 2000);
			}
		}
	};

	@Override
	public void onUpdateNotificationCount() {
		updateNotification();

	}

	/**
	 * Deletes the challenge by id and then refreshes the badge, which has one fewer challenge to
	 * count.
	 */
	@Override
	public void onSkipRematch(GameChallenge gc) {
		SQAppDataMgr.getInstance().getChMgr()
				.deleteChanllenge(gc.getChallengeID());
		updateNotification();
	}

	@Override
	public void onUpdateOfUI() {
	}

	@Override
	public void onCompletionOfPayment(String skuId) {
		Log.d("HomescreenActivity", "Payment completion");
	}
	@Override
	public void onLogin(SocialNetwork network) {
	}

	@Override
	public void onLogout(SocialNetwork network) {
	}

	@Override
	public void onUpdateUser(SocialNetwork network) {
	}

	@Override
	public void onNewPermission(SocialNetwork network) {
	}

	@Override
	public void onError(SocialNetwork network, Exception e) {
	}

	/**
	 * Called back when the pager's content changes; it rebuilds the billboard and restarts the
	 * 2000 ms page timer.
	 */
	@Override
	public void reloadView() {
		updateUI();
	}
	
}
