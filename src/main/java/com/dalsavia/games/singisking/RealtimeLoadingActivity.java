/*
 * Runs the loading screen that sits between picking a playlist or challenge and the trivia battle
 * screen. onCreate reads the intent extras into a game mode in GameDataSingleton and then starts a
 * chain of animations: album bar slide-in, spinning CD, player names, then the power-up fade,
 * whose end calls onFinishOfAnimation. That step builds the Game, either in GetTriviaTask on a
 * background thread or directly from the active-challenge response, and queues every question's
 * song with DownloadMgr. When the first song is ready, downloadCompleted reveals the start button.
 * In realtime mode GetTriviaTask also starts GamestartAcknowledgeAsyncTask, whose success posts
 * updateGameStartAcknowledgement to launch the battle. The fields game, trivia, questions and i
 * are written on the task thread and read later on the UI thread.
 */
package com.dalsavia.games.singisking;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsavia.games.singisking.GameChallange.ChallengeMgr;
import com.dalsavia.games.singisking.GameChallange.GameChallenge;
import com.dalsavia.games.singisking.counters.Counter;
import com.dalsavia.games.singisking.gplay.GPlayPayments;
import com.dalsavia.games.singisking.sdk.appserver.Game;
import com.dalsavia.games.singisking.sdk.appserver.SWApp;
import com.dalsavia.games.singisking.sdk.appserver.error.SWAppException;
import com.dalsavia.games.singisking.sdk.appserver.error.SWAppStatusCode;
import com.dalsavia.games.singisking.sdk.appserver.gameplay.MovesData;
import com.dalsavia.games.singisking.sdk.appserver.response.AcknowledgeGameStartResponse;
import com.dalsavia.games.singisking.sdk.appserver.response.ActiveChallengeResponse;
import com.dalsavia.games.singisking.sdk.appserver.trivia.Question;
import com.dalsavia.games.singisking.sdk.appserver.trivia.Trivia;
import com.dalsavia.games.singisking.ui.InAppBillingPopup;
import com.dalsavia.games.singisking.ui.NotificationPopup;
import com.dalsavia.games.singisking.ui.OverflowMenuPopup;
import com.dalsavia.games.social.SocialNetwork;
import com.dalsavia.games.social.SocialNetworkListener;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.impl.facebook.FBConfig;
import com.dalsavia.games.social.impl.facebook.Facebook;
import com.dalsavia.games.social.impl.facebook.FacebookScope;
import com.google.analytics.tracking.android.EasyTracker;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;

import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** 
 Loading screen for realtime games.
 The battle starts once the game start acknowledgement is received.
 */
public class RealtimeLoadingActivity extends Activity implements
		SocialNetworkListener, View.OnClickListener,
		NotificationPopup.UpdateNotificationCount,
		OnDownloadComplete,AskRematchDialog.OnDissmissRematch, InAppBillingPopup.PaymentCompletion,
		Leaderboard.GoogleServicesListener{
	/**
	 * Built by GetTriviaTask or setTriviaForQuickChallengeMode. Its challenge id is read when the
	 * battle starts, and its match id is read by the acknowledgement task.
	 */
	public Game game;
	public Trivia trivia;
	/**
	 * Set in onCreate and paired with endTime in startButtonAnimation to report how many whole
	 * seconds loading took.
	 */
	private Date startTime;
	private Date endTime;
	/**
	 * Intent for the battle screen: SQSinglePlayerActivity when challengeId is null,
	 * SQTwoPlayerActivity otherwise. It is assigned inside the trivia paths and launched by the
	 * start button or by the acknowledgement runnable.
	 */
	public Intent i;
	/**
	 * Created only when sound effects are on, so a null pool means effects are off and playSound
	 * does nothing. It is released and cleared in onDestroy.
	 */
	private SoundPool spool;
	private MediaPlayer mp;
	private boolean loadingMusicOff;
	private SQCustomProgressBar xpBar;
	/**
	 * Shared DownloadMgr instance, assigned in onFinishOfAnimation before either trivia path can
	 * call addPendingDownloads on it. Its listener is cleared on back press and once the first
	 * song is done.
	 */
	public DownloadMgr dwldSong;
	private TextView xpNum;
	private TextView coinsNum;
	private TextView notiChalangeBtn;
	public static final String CHALLENGE_PLAY="CHALLENGE_PLAY";
	/**
	 * Intent extra key. When present, onCreate takes the rematch branch even if CHALLENGE_PLAY is
	 * also set, because that branch is tested first.
	 */
	public static final String REMACTH_CHALLENGE_ID="REMACTH_CHALLENGE_ID";
	/**
	 * Read from the CHALLENGE_PLAY extra. Non-null selects the two-player layout, challenge mode,
	 * SQTwoPlayerActivity and the "2p" tracking event.
	 */
	private String challengeId=null;
	private String challengeNoti=null;
	private NotificationPopup notiPopup;
	private Facebook mFacebook;
	private int powerUpSound;
	private LeanplumActivityHelper helper;
	/**
	 * SoundPool sample ids returned by load. They stay 0 when effects are off, but playSound
	 * checks spool first.
	 */
	private int startButtonPopup;
	private int soundNotification;
	private boolean isStartButtonShown=false;
	/**
	 * Created with the activity on the main thread, so the runnables posted to it run on the UI
	 * thread and may start activities and touch views.
	 */
	private Handler customHandler = new Handler();
	/**
	 * Set when the start button appears. The spinning CD checks it on each repeat and stops.
	 */
	private boolean isDownloadDone=false;
	/**
	 * From the "PlaylistId" extra, defaulting to 0. GetTriviaTask's single-player path builds a
	 * new game only when this is non-zero.
	 */
	private int playlistId;
	private Leaderboard leaderboard;
	public Question[] questions;
	/**
	 * Kept so onBackPressed can cancel the trivia fetch while it is still retrying.
	 */
	private GetTriviaTask triviaTask;
	/**
	 * Assigned inside GetTriviaTask's background thread and read by onBackPressed on the UI
	 * thread, hence volatile.
	 */
	private volatile GamestartAcknowledgeAsyncTask gamestartAckTask;
	/**
	 * Set on the background thread just before the acknowledgement task starts, so a song download
	 * that finishes earlier does not show the start button.
	 */
	private volatile boolean isAcknowledgementRequested=false;
	
	
	// Starts the battle after the game start acknowledgement was received
	private Runnable updateGameStartAcknowledgement = new Runnable() {

		// Same steps as the start-button branch of onClick. It tracks the start event, marks any
		// matching challenge PLAYED and removes it from ChallengeMgr, opens the battle screen held
		// in i, and finishes this activity. It is posted only after a successful acknowledgement,
		// so in realtime mode the battle opens without waiting for the song download or a tap.
		public void run() {
			Log.d("button clicked :", "start the battle");
			try {
				if (challengeId != null) {
					Leanplum.track("2p_trivia_start");
				} else {
					Leanplum.track("1p_trivia_start");
				}

			} catch (Exception e) {
			}

			stopDownloadMusic();
			GameChallenge ch = null;
			// find challenge object from the list of challenges
			// and remove it.
			if (GameDataSingleton.getInstance().getGameMode() == GameDataSingleton.PlayeMode.REMATCH) {
				ch = GameDataSingleton.getInstance().getRematchChallenge();
			} else if (!GameDataSingleton.getInstance().isInCacheMode()) {
				SQAppDataMgr.getInstance().getChMgr();
				ch = ChallengeMgr.getInstance().findChanllenge(
						game.getChallengeId());
			}
			if (ch != null) {
				ch.setChActionState(GameChallenge.ChallengeActionState.PLAYED);
				SQAppDataMgr.getInstance().getChMgr();
				ChallengeMgr.getInstance().deleteChanllenge(ch);
			}
			// i must already have been set by a trivia path; otherwise there is no screen to open.
			startActivity(i);
			overridePendingTransition(R.anim.activity_slide_in_left,
					R.anim.activity_slide_out_left);
			finish();

		}
	};

	// does nothing
	private Runnable updateTimerThread = new Runnable() {

		public void run() {

		}

	};
	/**
	 * Assigned once the album bar slide-in ends.
	 */
	private TextView loadingBarText;
	/**
	 * Set in onStop and not cleared in onStart, so once the activity has been stopped the
	 * start-button sound is not played.
	 */
	private boolean isStopped=false;
	/**
	 * Set on the UI thread in the acknowledgement task's onPostExecute and checked by
	 * updateDownloadCompeted.
	 */
	private boolean isAcknowledgementReceived=false;
	/**
	 * Refreshes the notification count when a notification item is clicked.
		**/
	NotificationPopup.OnActionItemClickListener notipopListener= new NotificationPopup.OnActionItemClickListener() {

		@Override
		public void onItemClick(NotificationPopup source, int pos,
				int actionId) {
			updateNotification();

		}
	};
	

	/**
	 * Prevents stacking several BuyCoinsDialogs when a power-up button is tapped repeatedly
	 * without enough coins. Cleared by the dialog's dismiss listener.
	 */
	private boolean isDialogOpen=false;
	
	/**Lean plum activity helper, created on first use.*/
	private LeanplumActivityHelper getHelper() {
		if (helper == null) {
			helper = new LeanplumActivityHelper(this);
		}
		return helper;
	}

	@Override
	protected void onPause() {
		// Forwards each lifecycle step to the Leanplum helper, which getHelper creates lazily.
		super.onPause();
		getHelper().onPause();
	}

	@Override
	public void onBackPressed() {
		// super finishes the activity first; the steps after it stop work that would otherwise act
		// on a finished screen.
		super.onBackPressed();
		// handle cancel task
		if (triviaTask != null) {
			// cancel(true) interrupts the worker. A Thread.sleep in the retry loop then throws
			// InterruptedException, which the generic catch counts as a retry, and the loop ends
			// on its isCancelled check.
			triviaTask.cancel(true);
		}
		if (gamestartAckTask != null) {
			gamestartAckTask.cancel(true);
		}
		// Removes a pending launch so an acknowledgement that arrived just before the back press
		// does not still open the battle.
		customHandler.removeCallbacks(updateGameStartAcknowledgement);
		if (dwldSong != null) {
			// Detaching stops downloadCompleted from updating this screen after it is gone.
			dwldSong.attachListener(null);
		}
		// The "isActiveChallenge" extra decides where back leads: HomeScreenActivity when set,
		// DashboardActivity otherwise.
		if (getIntent().getBooleanExtra("isActiveChallenge", false)) {
			Intent intent = new Intent(this, HomeScreenActivity.class);

			startActivity(intent);

			overridePendingTransition(R.anim.activity_slide_in_right,
					R.anim.activity_slide_out_right);

			finish();

		} else {
			Intent intent = new Intent(this, DashboardActivity.class);
			startActivity(intent);

			overridePendingTransition(R.anim.activity_slide_in_right,
					R.anim.activity_slide_out_right);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getHelper().onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Google Analytics init
		EasyTracker.getInstance().activityStart(this);
		// end Google Analytics init
		leaderboard.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
		getHelper().onStop();
		isStopped = true;

		// Google Analytics
		EasyTracker.getInstance().activityStop(this);
		// end
		leaderboard.onStop();
	}

	@Override
	protected void onDestroy() {
		if (spool != null) {
			spool.release();
			spool = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		// The hardware menu key opens the overflow menu popup, which is cancelable by touching
		// outside; other keys go to the default handling.
		switch (keycode) {
		case KeyEvent.KEYCODE_MENU:
			OverflowMenuPopup overflowMenuPopup = new OverflowMenuPopup(this, leaderboard);
			overflowMenuPopup.setCancelable(true);
			overflowMenuPopup.setCanceledOnTouchOutside(true);
			overflowMenuPopup.show();
			return true;
		}

		return super.onKeyDown(keycode, e);
	}
	
	/**It will initialize the activity for its Resources and data
	 * when activity is created for the first time.*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is called later in this
		// method.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Keeps the screen on and turns it on while the songs download.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		startTime = Calendar.getInstance().getTime();
		leaderboard = new Leaderboard(this, this);
		// Clears the match id from an earlier game; only the realtime path in GetTriviaTask sets a
		// new one.
		GameDataSingleton.getInstance().setMatchId(null);
		Intent intent = getIntent();
		challengeNoti = intent.getStringExtra("ChallengeId");
		Log.d("Loading screen", "challengeNoti"+challengeNoti);
		challengeId = intent.getStringExtra((CHALLENGE_PLAY));
		Log.d("Loading screen", "challengeId"+challengeId);
		playlistId = intent.getIntExtra("PlaylistId", 0);
		
		// Cleared before the mode branch so a rematch challenge from an earlier screen does not
		// leak into a new game; only the rematch branch sets it again.
		GameDataSingleton.getInstance().setRematchChallenge(null);
		leaderboard = new Leaderboard(this, this);
		String rematch = intent.getStringExtra(RealtimeLoadingActivity.REMACTH_CHALLENGE_ID);
		if (rematch != null) {


			try {
				Leanplum.track("2p_rematch");
			} catch (Exception e) {
				e.printStackTrace();
			}

			GameDataSingleton.getInstance().setGameMode(
					GameDataSingleton.PlayeMode.REMATCH);
			GameChallenge gc = SQAppDataMgr.getInstance().getChMgr()
					.findChanllenge(rematch);
			// Without the "challengerematch" extra the rematch is the stored challenge found by
			// id; with it, the current challenge is reused.
			if(getIntent().getStringExtra("challengerematch")==null){
			GameDataSingleton.getInstance().setRematchChallenge(gc);
			}else{
			GameDataSingleton
			.getInstance().setRematchChallenge(
			GameDataSingleton.getInstance().getCurrentChallenge());}

		} else if (challengeId != null) {
			
			GameDataSingleton.getInstance().setGameMode(
					GameDataSingleton.PlayeMode.CHALLENGE);
			GameDataSingleton.getInstance().setRematchChallenge(null);
			// get challenge data from challenge id
			GameChallenge gc = SQAppDataMgr.getInstance().getChMgr()
					.findChanllenge(challengeId);
			// When the screen was opened for an active challenge, the current challenge already
			// held by GameDataSingleton is left in place.
			if(!getIntent().getBooleanExtra("isActiveChallenge", false))
			{GameDataSingleton.getInstance().setCurrentChallenge(gc);
			}
			GameDataSingleton.getInstance().setChallengePlayerMode(true);
		
		} else {
			GameDataSingleton.getInstance().setGameMode(
					GameDataSingleton.PlayeMode.SINGLE);
			GameDataSingleton.getInstance().setRematchChallenge(null);
		}
		// The layout must be set before the header, sound, animation and click setup below, since
		// they all look up views in it.
		if (challengeId == null) {
			setContentView(R.layout.loading_player1_v2);
		} else {
			setContentView(R.layout.loading_player2_v2);
		}

		updateHeaderUI();
		setSoundPref();
		startAlbumBarAnimation();
		setOnClickListeners();
		updateDeviceCounters();
		loginToFacebook();
	
	}

	/**
	 * First link of the animation chain. When the slide-in ends it fills the album name and
	 * mastery stars, then starts the CD spin and the player-name animation, which leads on to the
	 * power-up fade.
	 */
	private void startAlbumBarAnimation() {
		findViewById(R.id.loading_bar_layout).setVisibility(View.VISIBLE);
		Animation slideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.win_text_rise);
		slideIn.setAnimationListener(new Animation.AnimationListener() {
			private TextView albumNameTextView;
			@Override
			public void onAnimationStart(Animation animation) {
				 // Album name, stars and CD stay hidden while the bar slides in and are shown
				 // again when it ends.
				 albumNameTextView = (TextView)findViewById(R.id.album_name);
				albumNameTextView.setVisibility(View.INVISIBLE);
				findViewById(R.id.mastery_star_layout).setVisibility(View.INVISIBLE);
				findViewById(R.id.cd_icon).setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				 albumNameTextView = (TextView)findViewById(R.id.album_name);
				albumNameTextView.setVisibility(View.VISIBLE);
				findViewById(R.id.mastery_star_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.cd_icon).setVisibility(View.VISIBLE);
				try {
					// A missing playlist title throws here; the catch leaves the name blank and
					// the chain continues.
					albumNameTextView.setText(GameDataSingleton.getInstance().getPlaylistTitle().toUpperCase(Locale.getDefault()));
				} catch (Exception e) {

					e.printStackTrace();
				}
				// Stars are drawn only when UserAlbumStore knows the playlist.
				if(UserAlbumStore.getInstance().getPlaylistFromId(playlistId)!=null){
			setAlbumMastery(findViewById(R.id.mastery_star_layout), UserAlbumStore.getInstance().getPlaylistFromId(playlistId).getPoints());
				}
				  loadingBarText = (TextView)findViewById(R.id.loading_bar_top);
					customHandler.postDelayed(updateTimerThread,0);
					startSpinningAlbumAnimation();
					startPlayerNameAnimation();

			}
		});
		
		findViewById(R.id.loading_bar_layout).startAnimation(slideIn);
	}

	/**
	 * The CD keeps spinning until a repeat happens after isDownloadDone is set, so it always stops
	 * on a repeat boundary.
	 */
	protected void startSpinningAlbumAnimation() {
		Animation rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_cd);
		rotation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				if(isDownloadDone){
					animation.cancel();
				}
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
		
		findViewById(R.id.cd_icon).startAnimation(rotation);
		
	}

	/**
	 * In challenge mode both names slide in, each cut to seven characters: "Alexandra" shows as
	 * "Alexand". The end of the "vs" scale animation starts the power-up step. In single-player
	 * mode that step starts at once.
	 */
	protected void startPlayerNameAnimation() {
		if (challengeId != null) {
			Animation player1Slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left_to_right);
			Animation player2Slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_to_left);
			Animation vsAni = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_normal);
			
			findViewById(R.id.challenge_layout).setVisibility(View.VISIBLE);
			
			TextView player1Name = (TextView) findViewById(R.id.player1_name);
			if (PlayerDataSingleton.getInstance().getFirstName().length() >= 7) {
				player1Name
						.setText(PlayerDataSingleton.getInstance().getFirstName()
								.subSequence(0, 7));
			} else {
				player1Name.setText(PlayerDataSingleton.getInstance().getFirstName());
			}
			TextView player1Level = (TextView) findViewById(R.id.player1_level);
			player1Level.setText(PlayerDataSingleton.getInstance().getSkillLevel());

			// User name and level of player 2
			TextView player2Level = (TextView) findViewById(R.id.player2_level);
			try {
				// A failed level lookup falls back to showing "Intermediate".
				player2Level.setText(getSkillLevel(GameDataSingleton.getInstance().getChallengerLevel()));
			} catch (Exception e) {
				
				e.printStackTrace();
				player2Level.setText("Intermediate");
			}
			TextView player2Name = (TextView) findViewById(R.id.player2_name);
			if (GameDataSingleton.getInstance().getChallengePlayerName().length() >= 7) {
				player2Name.setText(GameDataSingleton.getInstance()
						.getChallengePlayerName().subSequence(0, 7));
			} else {
				player2Name.setText(GameDataSingleton.getInstance()
						.getChallengePlayerName());
			}
			
			player1Slide.setAnimationListener(new Animation.AnimationListener() {
				
				
				public void onAnimationStart(Animation arg0) {
					
					
				}
				
				
				public void onAnimationRepeat(Animation arg0) {
					
					
				}
				
				
				public void onAnimationEnd(Animation arg0) {
					
				}
			});
			player2Slide.setAnimationListener(new Animation.AnimationListener() {
				
				
				public void onAnimationStart(Animation arg0) {
					
					
				}
				
				
				public void onAnimationRepeat(Animation arg0) {
					
					
				}
				
				
				public void onAnimationEnd(Animation arg0) {
					
				}
			});
			vsAni.setAnimationListener(new Animation.AnimationListener() {
				
				
				public void onAnimationStart(Animation animation) {
					
					
				}
				
				
				public void onAnimationRepeat(Animation animation) {
					
					
				}
				
				
				public void onAnimationEnd(Animation animation) {
					startPowerUpLayoutAnimation();
					 
					
				}
			});
			findViewById(R.id.player1_layout).startAnimation(player1Slide);
			findViewById(R.id.player2_layout).startAnimation(player2Slide);
			findViewById(R.id.vs_layout).startAnimation(vsAni);
		}
		else{
			startPowerUpLayoutAnimation();
		}
		
		
	}

	



	/**
	 * Maps a numeric level to a label: 1–3 Newbie, 4–10 Beginner, 11–17 Intermediate, 18–24
	 * Skilled, 25–49 Pro, 50 and above Song King. Zero and negative levels also give
	 * "Intermediate"; for example, 12 gives "Intermediate" and 0 gives "Intermediate".
	 */
	private String getSkillLevel(int level){
		String skillLevel = "";
		if (level > 0 && level <= 3) {
			skillLevel = "Newbie";
		} else if (level >= 4 && level <= 10) {
			skillLevel = "Beginner";
		} else if (level >= 11 && level <= 17) {
			skillLevel = "Intermediate";
		} else if (level >= 18 && level <= 24) {
			skillLevel = "Skilled";
		} else if (level >= 25 && level <= 49) {
			skillLevel = "Pro";
		} else if (level >= 50) {
			skillLevel = "Song King";
		}
		else
		{
			skillLevel="Intermediate";
		}
		return skillLevel;
	}
	/**
	 * Fills the power-up counts and coin prices, then sets one shared fade animation on both
	 * power-up views. setAnimation does not start it at once; it plays when the views are next
	 * drawn, and its end calls onFinishOfAnimation.
	 */
	private void startPowerUpLayoutAnimation() {
		Animation alphaAni = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha_anim);
		TextView numFreezeTextView = (TextView)findViewById(R.id.numFreezePowerup);
		numFreezeTextView.setText(""+PlayerDataSingleton.getInstance().getNumPoTS());
		
		TextView numFiftyTextView = (TextView)findViewById(R.id.numFiftyPowerup);
		numFiftyTextView.setText(""+PlayerDataSingleton.getInstance().getNumPoFifty());
		
		TextView priceFreezeTextView = (TextView)findViewById(R.id.priceFreezePowerup);
		priceFreezeTextView.setText(""+LeanplumVariables.getInstance().freezePowPrice);
		
		TextView priceFiftyTextView = (TextView)findViewById(R.id.priceFiftyPowerup);
		priceFiftyTextView.setText(""+LeanplumVariables.getInstance().fiftyPowPrice);
		
		alphaAni.setAnimationListener(new Animation.AnimationListener() {
			
			
			public void onAnimationStart(Animation animation) {
				findViewById(R.id.tap_buy_powerup).setVisibility(View.VISIBLE);
				findViewById(R.id.buy_powerup_layout).setVisibility(View.VISIBLE);
			}
			
			
			public void onAnimationRepeat(Animation animation) {
				
				
			}
			
			
			public void onAnimationEnd(Animation animation) {
				onFinishOfAnimation();
			}
		});
		findViewById(R.id.tap_buy_powerup).setAnimation(alphaAni);
		findViewById(R.id.buy_powerup_layout).setAnimation(alphaAni);
		
	}
	/**
	 * Last link of the chain. dwldSong must be set before either trivia path runs, because both
	 * queue downloads on it. The background task is used unless quick-challenge mode is on or
	 * active challenges are held; then the game is built from the active challenge on the UI
	 * thread.
	 */
	private void onFinishOfAnimation(){
		loadUIData();
		dwldSong = DownloadMgr.getInstance();

		dwldSong.attachListener(RealtimeLoadingActivity.this);

		if (!GameDataSingleton.getInstance().isQuickChallengeMode()
				&& GameDataSingleton.getInstance().getActiveChallenges()==null) {

			// getPlaylist
			triviaTask = new GetTriviaTask();
			triviaTask.execute("");

		} else {
			setTriviaForQuickChallengeMode();
		}
	}



	

	/**Set header UI for XP, levels, coins and notifications.*/
	private void updateHeaderUI() {
		// set on click listener
		findViewById(R.id.header_coin_layout).setOnClickListener(this);
	
		findViewById(R.id.notiHeader).setOnClickListener(this);
		findViewById(R.id.overflow_menu_layout).setVisibility(View.INVISIBLE);
		notiChalangeBtn= (TextView) findViewById(R.id.notiHeader);
		// updateNotification writes to notiChalangeBtn, so the field must be assigned just above
		// first.
		updateNotification();
		// initialize header values
		xpNum = (TextView) findViewById(R.id.header_xp);
		xpNum.setText(String.valueOf(PlayerDataSingleton.getInstance()
				.getExp()) + " XP");
		coinsNum = (TextView) findViewById(R.id.header_coin);
		coinsNum.setText(String.valueOf(PlayerDataSingleton.getInstance()
				.getCoins()));

		xpBar = (SQCustomProgressBar) findViewById(R.id.xpProgressBar);
		xpBar.setMax(PlayerDataSingleton.getInstance().getNextLevelDelta());
		xpBar.setDrawablePadding(1, 0, 2, 0);
		xpBar.setText(String.valueOf(""), this.getParent());
		xpBar.setProgress(PlayerDataSingleton.getInstance().getExp());
		TextView headerLevel = (TextView) findViewById(R.id.header_level);
		headerLevel.setText(""
				+ PlayerDataSingleton.getInstance().getLevel());

	}

	
	/**
	 * Sends device and profile counters once.
	 */
	private void updateDeviceCounters() {
		if (!PlayerDataSingleton.getInstance().isDeviceCounters()
				|| !PlayerDataSingleton.getInstance().isDevie_fb_login()) {
			try {
				if (!PlayerDataSingleton.getInstance().isDevie_fb_login()) {
					if (PlayerDataSingleton.getInstance().getFbUser() != null) {
						new Counter()
								.execute("user_device",
										"device_user_profile",
										"user_info",
										PlayerDataSingleton.getInstance()
												.getFbUser().getBirthdate(),
										PlayerDataSingleton.getInstance()
												.getPlayerId(),
										PlayerDataSingleton.getInstance()
												.getFbUser().getGender(), "",
										"", "", "");
						new Counter()
								.execute("user_device",
										"device_user_profile",
										"user_email",
										PlayerDataSingleton.getInstance()
												.getFbUser().getEmail(),
										PlayerDataSingleton.getInstance()
												.getPlayerId(), "", "", "", "",
										"");
						new Counter()
								.execute("user_device",
										"device_user_profile",
										"user_friend",
										buddyList(),
										PlayerDataSingleton.getInstance()
												.getPlayerId(), "", "", "", "",
										"");
					}
					// Set even when there is no Facebook user, so this profile branch does not run
					// again for this player record.
					PlayerDataSingleton.getInstance()
							.setDevie_fb_login(true);
					SQResource.getDb().setPlayerData(
							PlayerDataSingleton.getInstance());
				}

				if (!PlayerDataSingleton.getInstance().isDeviceCounters()) {
					new Counter().execute("user_device", "device_health",
							"device_os", Build.VERSION.RELEASE,
							PlayerDataSingleton.getInstance().getPlayerId(),
							"", "", "", "", "");
					new Counter()
							.execute("user_device",
									"device_health",
									"device_resolution",
									String.valueOf(getResources().getDisplayMetrics().widthPixels)
											+ "*"
											+ String.valueOf(getResources().getDisplayMetrics().heightPixels),
									PlayerDataSingleton.getInstance()
											.getPlayerId(), "", "", "", "", "");
					new Counter().execute("user_device",
							"device_health", "device_volume",
							getCurrentVolume(), PlayerDataSingleton
									.getInstance().getPlayerId(), "", "",
							"", "", "");
					new Counter().execute("user_device",
							"device_health", "device_play_style", "Speaker",
							PlayerDataSingleton.getInstance().getPlayerId(),
							"", "", "", "", "");
				}
				// Set after the inner blocks so both flags are persisted together on success.
				PlayerDataSingleton.getInstance().setDeviceCounters(
						true);
				SQResource.getDb().setPlayerData(
						PlayerDataSingleton.getInstance());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * Joins the Facebook buddy user ids, each followed by ';': ids 11 and 22 give "11;22;", and an
	 * empty list gives "".
	 */
	private String buddyList() {
		String str = "";
		for (int i = 0; i < PlayerBuddySingleton.getInstance().getFbBuddyList()
				.size(); i++) {
			str = str.concat(""
					+ PlayerBuddySingleton.getInstance().getFbBuddyList()
							.get(i).getUserID() + ";");
		}
		Log.d("Counter", "Fb Buddy List: " + str);
		return str;
	}

	/**
	 * Returns the music stream's current volume index as a string, as sent by the device_volume
	 * counter.
	 */
	private String getCurrentVolume() {
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		return String.valueOf(currentVolume);
	}
	/**Set on click listener on header and activity related components.*/
	private void setOnClickListeners() {
		notiChalangeBtn = (TextView) findViewById(R.id.notiHeader);
		SQAppDataMgr.getInstance().getChMgr();
		if (ChallengeMgr.getInstance().getNewNotificationCount() > 0) {
			findViewById(R.id.notiHeader).setOnClickListener(this);
		}
		findViewById(R.id.startButton).setOnClickListener(this);
		findViewById(R.id.freezeButton).setOnClickListener(this);
		findViewById(R.id.fiftyButton).setOnClickListener(this);
	}

	/**login from facebook default*/
	private void loginToFacebook() {
		try {
			// login with Facebook for friends related activitie
			if (PlayerDataSingleton.getInstance().getFbUser() != null) {
				FBConfig mFBConfig = new FBConfig(
						LeanplumVariables.getInstance().FB_APP_ID,
						LeanplumVariables.getInstance().FB_APP_SECRET,
						Arrays.asList(FacebookScope.FB_EMAIL,
								FacebookScope.FB_USER_ABOUT_ME,
								FacebookScope.FB_PUBLISH_ACTIONS,
								FacebookScope.FB_FRIENDS_PHOTOS,
								FacebookScope.FB_USER_BIRTHDAY,
								FacebookScope.FB_USER_LOCATION));
				try {
					mFacebook = new Facebook(this, this, mFBConfig);

				} catch (IncompleteConfigException e) {

					e.printStackTrace();
				}
				if (mFacebook.login()) {
					// Get facebook friends
					fetchSQFriends();

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The friendListChecked flag is set right after the task starts, not when it finishes, so the
	 * check runs at most once per GameDataSingleton state even if it fails.
	 */
	private void fetchSQFriends() {
		if (!GameDataSingleton.getInstance().isFriendListChecked()
				&& PlayerDataSingleton.getInstance().getFbUser() != null) {
			Log.d("fetchSQFriends", "calling app friends");
			// get in-game-friends from FB
			CheckInGameFriends checkInGameFriends = new CheckInGameFriends();
			checkInGameFriends.execute("");
			GameDataSingleton.getInstance().setFriendListChecked(true);
		} else {
			Log.d("fetchSQFriends", "already frineds available");
		}
	}

	

	/**Load UI related data*/
	private void loadUIData() {
		updateHeaderUI();
		TextView notiHeader = (TextView) findViewById(R.id.notiHeader);
		int notiCount = SQAppDataMgr.getInstance().getChMgr()
				.getNewNotificationCount();
		notiHeader.setText(""
				+ notiCount);


		// Set songs album name
		TextView albumNameTextView = (TextView)findViewById(R.id.album_name);
		albumNameTextView.setText(GameDataSingleton.getInstance().getPlaylistTitle().toUpperCase(Locale.getDefault()));
		if(UserAlbumStore.getInstance().getPlaylistFromId(playlistId)!=null){
	setAlbumMastery(findViewById(R.id.mastery_star_layout), UserAlbumStore.getInstance().getPlaylistFromId(playlistId).getPoints());
		}
		TextView numFreezeTextView = (TextView) findViewById(R.id.numFreezePowerup);
		numFreezeTextView.setText("" + PlayerDataSingleton.getInstance().getNumPoTS());
		
		TextView numFiftyTextView = (TextView) findViewById(R.id.numFiftyPowerup);
		numFiftyTextView.setText("" + PlayerDataSingleton.getInstance().getNumPoFifty());
		
		TextView priceFreezeTextView = (TextView)findViewById(R.id.priceFreezePowerup);
		priceFreezeTextView.setText(""+LeanplumVariables.getInstance().freezePowPrice);
		
		TextView priceFiftyTextView = (TextView)findViewById(R.id.priceFiftyPowerup);
		priceFiftyTextView.setText(""+LeanplumVariables.getInstance().fiftyPowPrice);
		
		if (challengeId != null) {

			TextView player1Nmae = (TextView) findViewById(R.id.player1_name);
			if (PlayerDataSingleton.getInstance().getFirstName().length() >= 7) {
				player1Nmae
						.setText(PlayerDataSingleton.getInstance()
								.getFirstName());
			} else {
				player1Nmae.setText(PlayerDataSingleton.getInstance()
						.getFirstName());
			}
			TextView player2Nmae = (TextView) findViewById(R.id.player2_name);
			if (GameDataSingleton.getInstance().getChallengePlayerName()
					.length() >= 7) {
				player2Nmae.setText(GameDataSingleton.getInstance()
						.getChallengePlayerName());
			} else {
				player2Nmae.setText(GameDataSingleton.getInstance()
						.getChallengePlayerName());
			}

		}

		

	}


	/**Set album mastery progress on the five mastery stars.*/
	void setAlbumMastery(View albumLayout,int mastery){
		Log.d("setAlbumMastery", "mastery"+mastery);
		int mastery1;
		SQCustomProgressBar mastry1= (SQCustomProgressBar) albumLayout.findViewById(R.id.mastery_star_one);
		if(mastery<SQAppDataMgr.FIRST_MASTERY_NOTE){
			
			mastery1=(mastery*100)/600;
			mastry1.setProgress(mastery1);
		} 
		else if(mastery>=SQAppDataMgr.FIRST_MASTERY_NOTE){
			mastry1.setTopTrackDawable(R.drawable.filled_star);
		}
		
		int mastery2;
		SQCustomProgressBar mastry2= (SQCustomProgressBar) albumLayout.findViewById(R.id.mastery_star_two);
		if(mastery>SQAppDataMgr.FIRST_MASTERY_NOTE && mastery<SQAppDataMgr.SECOND_MASTERY_NOTE){
			
			mastery2=((mastery-SQAppDataMgr.FIRST_MASTERY_NOTE)*100)/1200;
			Log.d("mastery2", ""+mastery2);
			mastry2.setProgress(mastery2);
		} else if(mastery>=SQAppDataMgr.SECOND_MASTERY_NOTE){
			mastry2.setTopTrackDawable(R.drawable.filled_star);
		}
		
		int mastery3;
		SQCustomProgressBar mastry3= (SQCustomProgressBar) albumLayout.findViewById(R.id.mastery_star_three);
		if(mastery>SQAppDataMgr.SECOND_MASTERY_NOTE && mastery<SQAppDataMgr.THIRD_MASTERY_NOTE){
			mastery3=((mastery-SQAppDataMgr.SECOND_MASTERY_NOTE)*100)/1400;
			mastry3.setProgress(mastery3);
		} else if(mastery>=SQAppDataMgr.THIRD_MASTERY_NOTE){
			mastry3.setTopTrackDawable(R.drawable.filled_star);
		}
		
		
		int mastery4;
		SQCustomProgressBar mastry4= (SQCustomProgressBar) albumLayout.findViewById(R.id.mastery_star_four);
		if(mastery>SQAppDataMgr.THIRD_MASTERY_NOTE && mastery<SQAppDataMgr.FOURTH_MASTERY_NOTE){
			mastery4=((mastery-SQAppDataMgr.THIRD_MASTERY_NOTE)*100)/1600;
			mastry4.setProgress(mastery4);
			
		} else if(mastery>=SQAppDataMgr.FOURTH_MASTERY_NOTE){
			mastry4.setTopTrackDawable(R.drawable.filled_star);
		}
		
		
		int mastery5;
		SQCustomProgressBar mastry5= (SQCustomProgressBar) albumLayout.findViewById(R.id.mastery_star_five);
		if(mastery>SQAppDataMgr.FOURTH_MASTERY_NOTE && mastery<SQAppDataMgr.FIFTH_MASTERY_NOTE){
			
			mastery5=((mastery-SQAppDataMgr.FOURTH_MASTERY_NOTE)*100)/1200;
			mastry5.setProgress(mastery5);
		} else if(mastery>=SQAppDataMgr.FIFTH_MASTERY_NOTE){
			mastry5.setTopTrackDawable(R.drawable.filled_star);
		}

	

	}
	
	/**Set mastery of album for loading album*/
	private void setMasteryStars(int mastery) {
		ImageView masteryStar1 = (ImageView) findViewById(R.id.mastery_star_one);
		ImageView masteryStar2 = (ImageView) findViewById(R.id.mastery_star_two);
		ImageView masteryStar3 = (ImageView) findViewById(R.id.mastery_star_three);
		ImageView masteryStar4 = (ImageView) findViewById(R.id.mastery_star_four);
		ImageView masteryStar5 = (ImageView) findViewById(R.id.mastery_star_five);

		switch (mastery) {
		case 1:
			masteryStar1.setImageResource(R.drawable.filled_star);
			break;
		case 2:
			masteryStar1.setImageResource(R.drawable.filled_star);
			masteryStar2.setImageResource(R.drawable.filled_star);
			break;
		case 3:
			masteryStar1.setImageResource(R.drawable.filled_star);
			masteryStar2.setImageResource(R.drawable.filled_star);
			masteryStar3.setImageResource(R.drawable.filled_star);
			break;
		case 4:
			masteryStar1.setImageResource(R.drawable.filled_star);
			masteryStar2.setImageResource(R.drawable.filled_star);
			masteryStar3.setImageResource(R.drawable.filled_star);
			masteryStar4.setImageResource(R.drawable.filled_star);
			break;
		case 5:
			masteryStar1.setImageResource(R.drawable.filled_star);
			masteryStar2.setImageResource(R.drawable.filled_star);
			masteryStar3.setImageResource(R.drawable.filled_star);
			masteryStar4.setImageResource(R.drawable.filled_star);
			masteryStar5.setImageResource(R.drawable.filled_star);
			break;
		default:
			break;
		}

	}

	
	
	/**Prepare sound effects.*/
	private void setSoundPref() {

		if (!PlayerDataSingleton.getInstance().isFxSoundOff()) {
			// initialize sound resources
			
			spool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
			
			startButtonPopup = spool.load(this, R.raw.start_button_popup, 1);
			powerUpSound = spool.load(this, R.raw.power_up_use, 1);
			soundNotification = spool.load(this, R.raw.notification, 1);
			
			spool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId,
						int status) {

				}
			});
		}

	}

	/**Implement Social Network Callback methods*/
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

	/**Plays music while downloading; currently does nothing.*/
	void playDownloadMusic() {

	}

	/**prepare view and initiate game for loading display for quick challenge.*/
	private void setTriviaForQuickChallengeMode() {
	
		ActiveChallengeResponse challengeResponse=GameDataSingleton.getInstance().getActiveChallenges().getActiveChallenge();
		
		i = new Intent(this, SQTwoPlayerActivity.class);
		i.putExtra("ChallengerMode", true);
		Log.v("LoadingScreen", "ChallengerMode");
		GameDataSingleton.getInstance()
				.setChallengePlayerMode(true);
		
		// Without an app session id nothing is built and only the restart message is shown.
		if (SQAppDataMgr.getInstance().getAppSessionID() != null) {
			
				try {
					game = new Game(
							challengeResponse,
							SQAppDataMgr.getInstance().getAppSessionID());
				} catch (SWAppException e) {
					Toast.makeText(this,"Something went wrong",Toast.LENGTH_SHORT).show();
					e.printStackTrace();
					return;
				}
				// set current playlist for play again
				GameDataSingleton.getInstance().setCurrentPlaylistId(
						game.getPlaylist().getId());
				
			// Moves data is read before the null check below because the challenger game replays
			// these moves.
			MovesData md = game.getMovesData();
				// A game without moves data is refused below, since a challenge game cannot be
				// played without them. The challenge path in GetTriviaTask retries instead.
				if(md!=null)
				{
					GameDataSingleton.getInstance().setMoves(md);
				}
				
			GameDataSingleton.getInstance()
					.setChallengePlayerMode(true);
			

			if (game == null || md == null) {
				Toast.makeText(this,"Something went wrong",Toast.LENGTH_SHORT).show();
				return;
			}

			GameDataSingleton.getInstance().setGameId(game.getGameId());
			GameDataSingleton.getInstance().setGame(game);
			// Old random and top players are cleared before GetRandomPlayers fetches new ones for
			// this game id.
			GameDataSingleton.getInstance().setRandomPlayers(null);
			GameDataSingleton.getInstance().setTopPlayers(null);
			GetRandomPlayers getRandomPlayers = new GetRandomPlayers();
			getRandomPlayers.setGameId(game.getGameId());
			getRandomPlayers.execute("");
			trivia = game.getTrivia();
			GameDataSingleton.getInstance().setTrivia(trivia);
			
			
		

			if (trivia != null) {
				
				questions = trivia.getQuestions();
				
				GameDataSingleton.getInstance().setQuestions(questions);
				// Debug logging assumes at least five questions, each with four options.
				for (int i = 0; i < 5; i++) {
					if (LeanplumVariables.getInstance().isDebugMode) {
						Log.v("Question", questions[i].getSong().getTitle());
						Log.v("Song URL", questions[i].getSong().getSourceUrl()
								.toExternalForm());
						Log.v("Correct Option", String.valueOf(questions[i]
								.getOptions().getCorrectOption()));
						Log.v("Question Type", questions[i].getOptions()
								.getType().name());
						for (int j = 0; j < 4; j++) {
							Log.v("Option: " + j,
									questions[i].getOptions().getOptions()[j]
											.getValue());
						}
					}
				}
				
				
			}
			if (questions == null) {
				Toast.makeText(this,"Something went wrong",Toast.LENGTH_SHORT).show();
				return;
			}
			// Parallel arrays: index i holds question i's song URL and bitrate, so five questions
			// give two arrays of length five.
			String[] strlist =  new String[questions.length];
			int[] bitrates =  new int[questions.length];
			for (int i = 0; i < questions.length; i++) {
				strlist[i] = questions[i].getSong().getSourceUrl().toExternalForm();
				bitrates[i] = questions[i].getSong().getBitRate();
			}
			// DownloadMgr reports finished files through downloadCompleted on this activity.
			dwldSong.addPendingDownloads(strlist,bitrates);
			

		} else {
			Toast.makeText(this,"Session not initiated. Please restart the app",Toast.LENGTH_SHORT).show();

		}
	}

	/**Listener for download song to enable the start battle button
	 * when downloading of song is completed.*/
	@Override
	public void downloadCompleted(OnDownloadComplete.DataFile df) {
		// Called for finished downloads, possibly off the UI thread, hence runOnUiThread. Only the
		// first question's song matters: if song three finishes first nothing happens, and once
		// song one is done the start sequence runs. Null or empty questions are ignored.
		if(questions!=null&&questions.length>0)
		{
			if(DownloadMgr.getInstance().IsDonwloadComplete(questions[0].getSong().getSourceUrl().toExternalForm()))
			{
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Log.d("download complete", "enable start button");
						// Detached before updating so later completions do not run the start
						// sequence a second time.
						dwldSong.attachListener(null);
						updateDownloadCompeted();
					
					}
				});
			
			}
		}
	}
	protected void updateDownloadCompeted() {
		// When a game start acknowledgement was requested, runs the start-button sequence only
		// once it has arrived. A download that completes before that shows nothing here, and the
		// listener has already been detached by then.
		if(isAcknowledgementReceived || !isAcknowledgementRequested){
		// All the start-sequence steps share one try, so a failure in one skips the ones after it
		// and only logs.
		try {
			stopDownloadAnimation();
			stopLoadingTextAnimation();
			stopDownloadMusic();
			startButtonAnimation();
			startDonwloadDoneAnimation();
			

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	}
	private void startDonwloadDoneAnimation() {
		
	}

	/**This animation is used to display start button when download of song is completed.*/
	private void startButtonAnimation() {

		endTime = Calendar.getInstance().getTime();
		long timeDiff = getDateDiffInMsec(startTime, endTime);
		// network status 0: mobile, 1: wifi
		if (SQResource.getNetworkStatus() == 0) {
			new Counter().execute("user_device", "device_health",
					"loading_time", "song_battle_loading",
					PlayerDataSingleton.getInstance().getPlayerId(),
					GameDataSingleton.getInstance()
							.getSessionId(),
					GameDataSingleton.getInstance().getGameId(),
					String.valueOf(timeDiff / 1000), "Mobile", "");
		} else if (SQResource.getNetworkStatus() == 1) {
			new Counter().execute("user_device", "device_health",
					"loading_time", "song_battle_loading",
					PlayerDataSingleton.getInstance().getPlayerId(),
					GameDataSingleton.getInstance()
							.getSessionId(),
					GameDataSingleton.getInstance().getGameId(),
					String.valueOf(timeDiff / 1000), "Wifi", "");
		}
		isDownloadDone=true;
		
		Button startButton=(Button) findViewById(R.id.startButton);
		startButton.setVisibility(View.VISIBLE);
		
		Animation start_button_ani=AnimationUtils.loadAnimation(this, R.anim.start_button_ani);
		startButton.startAnimation(start_button_ani);
		
		// play start button sound when actually start button is displayed
		if (!isStopped) {
			playSound(startButtonPopup, 0);
		}

		

	}

	/**
	 * Millisecond difference of the two dates; a negative value means to is earlier than from.
	 */
	private long getDateDiffInMsec(Date from, Date to) {

		return to.getTime() - from.getTime();
	}

	/** Stops the download music; currently does nothing.*/
	private void stopDownloadMusic() {
		
	}

	/**Stops the loading text updates and resets the loading bar background.*/
	private void stopLoadingTextAnimation() {
		// stop download text animation
		customHandler.removeCallbacks(updateTimerThread);
		findViewById(R.id.loading_bar_top)
				.setBackgroundResource(R.drawable.loading_top_bar_white);

	}

	private void stopDownloadAnimation() {

	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Forwards results to the leaderboard sign-in flow and to Google Play payments; each
		// decides by request code whether the result is its own.
		super.onActivityResult(requestCode, resultCode, data);
			leaderboard.onActivityResult(requestCode, resultCode, data);
			GPlayPayments.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {

		// Clicks are dispatched by view id: notifications, coin header, overflow menu, start, and
		// the two power-up buttons.
		if (view.getId() == R.id.notiHeader) {
			
			List<GameChallenge> openCh = SQAppDataMgr.getInstance()
					.getChMgr().getOpenChallenges();
			List<GameChallenge> rewCh = SQAppDataMgr.getInstance()
					.getChMgr().getRewardChallenges();
			// The popup lists open and reward challenges; closing it refreshes the header so
			// counts and coins are current.
			notiPopup = new NotificationPopup(RealtimeLoadingActivity.this, openCh,
					rewCh, (RealtimeLoadingActivity.this));
			notiPopup
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							updateHeaderUI();
						}
					});

			// Set listener on pop-up open or close
			notiPopup.setOnActionItemClickListener(notipopListener);
			try {
				// Showing notification pop-up
				notiPopup.show();

			} catch (Exception e) {
				
				e.printStackTrace();
			}
		} else if (view.getId() == R.id.header_coin_layout) {
			
		// Coin purchases report back through onCompletionOfPayment, which refreshes the header.
		InAppBillingPopup iabPopup = new InAppBillingPopup(this, this);
			iabPopup.show();
		
		} else if (view.getId() == R.id.overflow_menu) {
			
			OverflowMenuPopup overflowMenuPopup = new OverflowMenuPopup(this, leaderboard);
			overflowMenuPopup.setCancelable(true);
			overflowMenuPopup.setCanceledOnTouchOutside(true);
			overflowMenuPopup.show();
		} else if (view.getId() == R.id.overflow_menu_layout) {
			
			OverflowMenuPopup overflowMenuPopup = new OverflowMenuPopup(this, leaderboard);
			overflowMenuPopup.setCancelable(true);
			overflowMenuPopup.setCanceledOnTouchOutside(true);
			overflowMenuPopup.show();
		}
		else if(view.getId()==R.id.startButton)
		{
			// Same sequence as updateGameStartAcknowledgement. The button is visible only after
			// updateDownloadCompeted, so i and game are set by then on the normal path.
			Log.d("button clicked :", "start the battle");
			try {
				if(challengeId!=null){
					Leanplum.track("2p_trivia_start");
				}
				else{
					Leanplum.track("1p_trivia_start");
				}
				
			} catch (Exception e) {

			}

			stopDownloadMusic();
			GameChallenge ch = null;
			// find challenge object from the list of challenges
			// and remove it.
			if (GameDataSingleton.getInstance().getGameMode() == GameDataSingleton.PlayeMode.REMATCH) {
				ch = GameDataSingleton.getInstance().getRematchChallenge();

			} else if (!GameDataSingleton.getInstance().isInCacheMode()) {
				SQAppDataMgr.getInstance().getChMgr();
				ch = ChallengeMgr.getInstance().findChanllenge(
						game.getChallengeId());
			}
			if (ch != null) {
				 ch.setChActionState(GameChallenge.ChallengeActionState.PLAYED);
				SQAppDataMgr.getInstance().getChMgr();
				ChallengeMgr.getInstance().deleteChanllenge(ch);
			}

			startActivity(i);
			overridePendingTransition(R.anim.activity_slide_in_left,
					R.anim.activity_slide_out_left);

			finish();
		}
		else if(view.getId()==R.id.freezeButton)
		{

			
			// Buys one time-freeze for its price in coins. The counter logs the balance before the
			// deduction: with 100 coins and price 30 it reports 100, and the balance becomes 70.
			// The player data is then persisted. Too few coins opens BuyCoinsDialog instead, once
			// at a time. Either way loadUIData refreshes the counts.
			if (PlayerDataSingleton.getInstance().getCoins() >= LeanplumVariables
					.getInstance().getFreezePowPrice()) {
				// add powerup
				PlayerDataSingleton.getInstance().addNumPoTS(1);

				// Counter for power-ups bought
				new Counter().execute("currency_name", "sink", "loading_time",
						String.valueOf("power_ups"), PlayerDataSingleton
								.getInstance().getPlayerId(), String
								.valueOf(GameDataSingleton.getInstance()
										.getSessionId()), "time-freeze",
						String.valueOf(PlayerDataSingleton.getInstance()
								.getCoins()), String
								.valueOf(LeanplumVariables.getInstance()
										.getFreezePowPrice()), "");
				// deduce coins
				PlayerDataSingleton.getInstance().reduceCoins(
						LeanplumVariables.getInstance().getFreezePowPrice());
				SQResource.getDb().setPlayerData(
						PlayerDataSingleton.getInstance());
				
				playSound(powerUpSound, 0);
			} else {
				// show buy coin dialog

				// create only when dialog is not open
				if (!isDialogOpen) {
					isDialogOpen = true;
					BuyCoinsDialog buyCoinsDialog = new BuyCoinsDialog(this);
					buyCoinsDialog
							.setOnDismissListener(new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
									isDialogOpen = false;

								}
							});
					buyCoinsDialog.show();
				}

			}
			loadUIData();
			
		}else if (view.getId() == R.id.fiftyButton) {
			

			
			// Same flow as the freeze button, for the fifty-fifty power-up and its own price.
			if (PlayerDataSingleton.getInstance().getCoins() >= LeanplumVariables
					.getInstance().getFiftyPowPrice()) {
				// add powerup
				PlayerDataSingleton.getInstance().addNumPoFifty(1);

				// Counter for power-ups bought
				new Counter().execute("currency_name", "sink", "loading_time",
						String.valueOf("power_ups"), PlayerDataSingleton
								.getInstance().getPlayerId(), String
								.valueOf(GameDataSingleton.getInstance()
										.getSessionId()), "fifty-fifty",
						String.valueOf(PlayerDataSingleton.getInstance()
								.getCoins()), String
								.valueOf(LeanplumVariables.getInstance()
										.getFiftyPowPrice()), "");
				// deduce coins
				PlayerDataSingleton.getInstance().reduceCoins(
						LeanplumVariables.getInstance().getFiftyPowPrice());
				SQResource.getDb().setPlayerData(
						PlayerDataSingleton.getInstance());
				playSound(powerUpSound, 0);
			} else {
				// show buy coin dialog

				// create only when dialog is not open
				if (!isDialogOpen) {
					isDialogOpen = true;
					BuyCoinsDialog buyCoinsDialog = new BuyCoinsDialog(this);
					buyCoinsDialog
							.setOnDismissListener(new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
									isDialogOpen = false;

								}
							});
					buyCoinsDialog.show();
				}

			}
			loadUIData();
			
		

		}
	
		
	}

	

	
	/**
	 * Does nothing when effects are off. loop 0 plays once, with priority 1 and normal rate; the
	 * volume passed is the music stream's current index.
	 */
	private void playSound(int id, int loop) {
		if (spool != null) {
			Log.d("BattleFlow:playSound", "sound id:" + id);
			
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			float volume = 	audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Play
			spool.play(id, volume, volume, 1, loop, 1f);
		}

	}

	/**Updates the notification count shown in the header.*/
	protected void updateNotification() {
		SQAppDataMgr.getInstance().getChMgr();
		int notiCount = ChallengeMgr.getInstance()
				.getNewNotificationCount();
		notiChalangeBtn.setText(""+notiCount);
		
		if(notiCount==0){
			notiChalangeBtn.setBackgroundResource(R.drawable.circle_grey);
			notiChalangeBtn.setClickable(false);
		}
		
	}

	/**Implement update notification event*/
	@Override
	public void onUpdateNotificationCount() {
		updateNotification();
	}

	
	
	
	/**this is class and implementation of asynchronized class
	  that is used to get friend list of player which is playing
	  this game as a sign of challenger.*/
	private class CheckInGameFriends
			extends
			AsyncTask<String, Void, Boolean> {

		

		/**Executes the task on a background thread.*/
		@Override
		protected Boolean doInBackground(String... params) {
			Log.d("CheckInGameFriends", "doInBackground");
			try {
				java.util.List<String> inGameFriendsList = mFacebook
						.getAppFriends();
				if (inGameFriendsList != null) {
					Log.d("CheckInGameFriends", "list size:"
							+ inGameFriendsList.size());
					for (int i = 0; i < inGameFriendsList.size(); i++) {
						PlayerBuddy fbBuddy = PlayerBuddySingleton
								.getInstance().getFBPlayerBuddy(
										inGameFriendsList.get(i));
						Log.d("CheckInGameFriends", "friendID:"
								+ inGameFriendsList.get(i));
						if (fbBuddy != null) {
							Log.d("CheckInGameFriends", "matching friendID:"
									+ fbBuddy.getUserID());
							fbBuddy.setInGame(true);
						}
					}
					// Saved only when Facebook returned a list; a null list leaves storage
					// untouched.
					SQResource.getDb().setPlayeBuddySingleton(
							PlayerBuddySingleton.getInstance());

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

	}

	/**This is asyncronized calss which is used to geet trivia for game
	  and hand over to other activity fro display and game play.*/
	private class GetTriviaTask extends
			AsyncTask<String, Integer, Boolean> {

		
		@Override
		protected void onCancelled() {

			super.onCancelled();
		}

		
		@Override
		protected Boolean doInBackground(final
				String... params) {
			Log.e("GetTriviaTask", "doInBackground start");
			playDownloadMusic();
			/* Retry up to five times until success or cancelled */
			int retries = 0;
			// A trace with constant server errors: each SWAppException raises retries by one (1,
			// 2, ... 5), the loop ends after the fifth, trivia stays null, and false is returned.
			while (retries < 5 && !isCancelled()) {
				try {
					Thread.sleep(500);
					if (isCancelled())
						break;

					if (challengeId == null) {
						i = new Intent(RealtimeLoadingActivity.this,
								SQSinglePlayerActivity.class);
						i.putExtra("ChallengerMode", false);

						// A rematch builds the game from the stored challenge's album id. If
						// playlistId is also non-zero, the block below replaces this game.
						if (GameDataSingleton.getInstance().getGameMode() == GameDataSingleton.PlayeMode.REMATCH) {
							GameDataSingleton
									.getInstance().getRematchChallenge()
									.getAlubumName();
							// A non-numeric album id throws NumberFormatException, which counts as
							// a failed attempt.
							int pid = Integer.parseInt(GameDataSingleton
									.getInstance().getRematchChallenge()
									.getAlubumID());

							game = new Game(pid, SQAppDataMgr.getInstance()
									.getAppSessionID(), "", GetLocation
									.getInstance().getLatitude(), GetLocation
									.getInstance().getLongitude());
							// set current playlist for play again
							GameDataSingleton.getInstance()
									.setCurrentPlaylistId(pid);
							GameDataSingleton.getInstance()
									.setChallengePlayerMode(false);

						}

						if (SQAppDataMgr.getInstance().getAppSessionID() != null) {

							
							// With playlistId 0 outside a rematch no game is built here, so game
							// keeps its earlier value; if that is null, getGameId below throws and
							// the attempt is retried.
							if (playlistId != 0) {
								Log.d("LoadingScreen ",
										"got DashboardPlaylist");
								SWApp.getPlaylist(playlistId);
								Log.d("LoadingScreen",
										String.valueOf(playlistId));

								/* In case of Realtime mode call realtime api */
								if (GameDataSingleton.getInstance()
										.isRealtimeMode()) {
									Log.d("RealtimeLoadingActivity",
											"calling RealTime Api");
									game = new Game(true, playlistId,
											SQAppDataMgr.getInstance()
													.getAppSessionID());
									GameDataSingleton.getInstance()
											.setMatchId(game.getMatchId());
									/*
									 * Request the game start acknowledgement;
									 * on failure the activity is left
									 */

									if (game != null) {

										// The flag is set before the task is started so that
										// updateDownloadCompeted waits for the acknowledgement
										// from this point on.
										isAcknowledgementRequested = true;
										gamestartAckTask = new GamestartAcknowledgeAsyncTask();
										gamestartAckTask
												.execute("");

									}

								}
								/*
								 * Call non realtime mode
								 */
								else {
									Log.d("RealtimeLoadingActivity",
											"calling normal Api");
									game = new Game(playlistId,
											SQAppDataMgr.getInstance()
													.getAppSessionID(), "",
											GetLocation.getInstance()
													.getLatitude(),
											GetLocation.getInstance()
													.getLongitude());

								}

								// set current playlist for play again
								GameDataSingleton.getInstance()
										.setCurrentPlaylistId(playlistId);
								GameDataSingleton.getInstance()
										.setChallengePlayerMode(false);
								GameDataSingleton.getInstance()
										.setCurrentChallenge(null);

							}

						} else {
							Log.d("LoadingScreen", "SessionId not got");

							// With no session yet it waits 750 ms more, then continues to the
							// shared steps below with whatever game holds.
							Thread.sleep(750);
							if (isCancelled())
								break;
						}
					} else {
						// A challenge builds the game from challengeId with playlist 0. Missing
						// moves data is thrown as an exception so the attempt is retried.
						i = new Intent(RealtimeLoadingActivity.this,
								SQTwoPlayerActivity.class);
						i.putExtra("ChallengerMode", true);
						Log.v("LoadingScreen", "ChallengerMode");
						GameDataSingleton.getInstance()
								.setChallengePlayerMode(true);
						Log.v("ChallengeId", challengeId);
						if (SQAppDataMgr.getInstance().getAppSessionID() != null) {
							game = new Game(0, SQAppDataMgr.getInstance()
									.getAppSessionID(), challengeId,
									GetLocation.getInstance().getLatitude(),
									GetLocation.getInstance().getLongitude());
							// set current playlist for play again
							GameDataSingleton.getInstance()
									.setCurrentPlaylistId(
											game.getPlaylist().getId());
							MovesData md = game.getMovesData();
							if (md == null) {
								throw new Exception();
							}
							GameDataSingleton.getInstance().setMoves(md);
							GameDataSingleton.getInstance()
									.setChallengePlayerMode(true);
						} else {

							Thread.sleep(750);
							if (isCancelled())
								break;
						}

					}
					
					// Shared steps after either path: store the game, reset cached player lists,
					// start fetching random players, and take the trivia.
					Log.v("GameId", game.getGameId());
					GameDataSingleton.getInstance().setGameId(game.getGameId());
					GameDataSingleton.getInstance().setGame(game);
					GameDataSingleton.getInstance().setRandomPlayers(null);
					GameDataSingleton.getInstance().setTopPlayers(null);
					GetRandomPlayers getRandomPlayers = new GetRandomPlayers();
					getRandomPlayers.setGameId(game.getGameId());
					getRandomPlayers.execute("");
					trivia = game.getTrivia();
					
					GameDataSingleton.getInstance().setTrivia(trivia);
					
					

				} catch (MalformedURLException e) {
					retries++;
					Log.e("Internet Connection", "Can't connect to Internet");

					if (retries == 5) {
						onProgressUpdate(-2);
					}
					continue;

				} catch (SWAppException sw) {
					retries++;
					Log.e("Server Response", sw.getMessage());

					if (retries == 5) {
						onProgressUpdate(-1);
					}
					continue;

				} catch (Exception e) {
					retries++;
					e.printStackTrace();

					if (retries == 5) {
						onProgressUpdate(-2);
					}
					continue;

				}
				// Reached only when an attempt completed without an exception.
				break;
			}

			if (trivia != null && !isCancelled()) {
				
				questions = trivia.getQuestions();
				
				GameDataSingleton.getInstance().setQuestions(questions);
				// Debug logging again assumes five questions with four options each.
				for (int i = 0; i < 5; i++) {
					if (LeanplumVariables.getInstance().isDebugMode) {
						Log.v("Question", questions[i].getSong().getTitle());
						Log.v("Song URL",questions[i].getSong().getSourceUrl().toExternalForm());
						Log.v("Correct Option", String.valueOf(questions[i].getOptions().getCorrectOption()));
						Log.v("Question Type", questions[i].getOptions().getType().name());
						for (int j = 0; j < 4; j++) {
							Log.v("Option: " + j,questions[i].getOptions().getOptions()[j].getValue());
						}
					}
				}
				return true;
			}
			
			
			
			Log.e("GetTriviaTask", "doInBackground END");
			return false;
		}

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		/**
		 * Runs on the UI thread. On success the song URLs and bitrates are queued, with the same
		 * index mapping as in the quick-challenge path. On failure the message depends on the
		 * session: none means "restart the app", otherwise the content is unavailable. The user is
		 * then sent to the dashboard, and any exception here also leads there.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				Log.e("GetTriviaTask", "onPostExecute start");
				if (result && !isCancelled()) {
					String[] strlist =  new String[questions.length];
					int[] bitrates =  new int[questions.length];
					for (int i = 0; i < questions.length; i++) {
						strlist[i] = questions[i].getSong().getSourceUrl().toExternalForm();
						bitrates[i] = questions[i].getSong().getBitRate();
					}
					dwldSong.addPendingDownloads(strlist,bitrates);
				} else {
					if (!isCancelled()) {
						String msg;
						if (SQAppDataMgr.getInstance().getAppSessionID() == null) {
							msg = "Session not initiated. Please restart the app";
						} else {
							msg = "Content is unavailable. Please try later";
						}
						Toast.makeText(RealtimeLoadingActivity.this, msg, Toast.LENGTH_SHORT).show();
						// open DashbooardActivity
						Intent i = new Intent(RealtimeLoadingActivity.this,
								DashboardActivity.class);
						startActivity(i);

						overridePendingTransition(
								R.anim.activity_slide_in_right,
								R.anim.activity_slide_out_right);
						finish();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// open DashbooardActivity
				Intent i = new Intent(RealtimeLoadingActivity.this,
						DashboardActivity.class);

				startActivity(i);
				overridePendingTransition(R.anim.activity_slide_in_right,
						R.anim.activity_slide_out_right);

				finish();
			}

		}
	
	}



	

	/**implement activity callback.*/
	@Override
	public void onCompletionOfPayment(String skuId) {
		loadUIData();
		
	}

	/**
	 * Deletes the skipped rematch challenge by id and refreshes the header count.
	 */
	@Override
	public void onSkipRematch(GameChallenge gc) {
		// on skip delete the challenge
		SQAppDataMgr.getInstance().getChMgr()
				.deleteChanllenge(gc.getChallengeID());
		updateNotification();
		
	}
	
	/**
	 * Asks the server to acknowledge the start of the realtime match using the game's match id. A
	 * response counts as success only when its status code equals the OK code; a server exception
	 * counts as failure.
	 */
	private class GamestartAcknowledgeAsyncTask extends AsyncTask<String, Void, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {

			AcknowledgeGameStartResponse gamestartAck = null;
		
			
			try {
				
				// game is set before this task starts, because GetTriviaTask creates it only after
				// building the realtime game.
				gamestartAck = SWApp.acknowledgeGameStart(game.getMatchId());
				
			} catch (SWAppException e) {
				e.printStackTrace();
				return false;
			}

			 if(gamestartAck.status.code==SWAppStatusCode.OK.getErrorNo()){
				 return true;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// Marks the acknowledgement received, then launches the battle through the handler
				// 100 ms later on the UI thread. onBackPressed removes that pending post if the
				// user leaves first.
				isAcknowledgementReceived=true;

				customHandler.postDelayed(updateGameStartAcknowledgement,100);

			}
			else{
				// On failure a toast is shown, and onBackPressed cancels the tasks and returns to
				// the previous screen.
				Toast.makeText(RealtimeLoadingActivity.this, "Acknowledgement Response fail", Toast.LENGTH_SHORT).show();
			onBackPressed();
			}
		}

		
		
	}

	@Override
	public void onSignInFailed() {
		
		
	}

	@Override
	public void onSignInSucceeded(boolean openMainBoard) {
		Log.d("Leaderboard", "Signed In");
		leaderboard.restoreDefaultData();
		if(openMainBoard){
			leaderboard.displayAllLeaderboards();
		}
	}

	@Override
	public void onSignInSucceeded(boolean isOpenMainBoard,
			boolean isOpenAchivement) {
		// Same reset; achievements open only when the sign-in was started for them.
		leaderboard.restoreDefaultData();
		if(isOpenAchivement){
			leaderboard.displayAchivement();
		}		
	}
}
