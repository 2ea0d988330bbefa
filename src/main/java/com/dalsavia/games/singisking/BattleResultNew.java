/*
 * Runs the end-of-round result screen. After the layout is chosen, ResultUpdater reveals the five
 * answer rows one at a time, 800 ms apart, through delayed handler messages. Each row adds to the
 * round score, the XP and coin counters and the opponent column. Once every row is shown,
 * startNextAnimation works through animList, a queue of reward animations and timed dialogs that
 * onCreate and the reward, level and playlist callbacks fill, and then shows the next, rematch or
 * share buttons. Daily leaderboard score, daily challenge wins and the quick-challenge win streak
 * are kept in SharedPreferences, and game and player state are read from GameDataSingleton and
 * PlayerDataSingleton.
 */
package com.dalsavia.games.singisking;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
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
import com.dalsavia.games.singisking.sdk.appserver.entity.Playlist;
import com.dalsavia.games.singisking.sdk.appserver.gameplay.Answer;
import com.dalsavia.games.singisking.sdk.appserver.gameplay.Challenge;
import com.dalsavia.games.singisking.sdk.appserver.gameplay.MovesData;
import com.dalsavia.games.singisking.sdk.appserver.gameplay.impl.ChallengeImpl;
import com.dalsavia.games.singisking.sdk.appserver.trivia.Question;
import com.dalsavia.games.singisking.ui.AlbumMasteredDialog;
import com.dalsavia.games.singisking.ui.AlbumUnlockedDialog;
import com.dalsavia.games.singisking.ui.InAppBillingPopup;
import com.dalsavia.games.singisking.ui.LevelUpDialog;
import com.dalsavia.games.singisking.ui.NotificationPopup;
import com.dalsavia.games.singisking.ui.OverflowMenuPopup;
import com.dalsavia.games.singisking.ui.SkillUnlockDialog;
import com.dalsavia.games.singisking.ui.WinStreakDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Implements the reward, challenge-send, Facebook login and photo-post, notification, rematch,
 * payment, leaderboard sign-in and win-streak dialog listener interfaces, so each of those
 * components calls back into this screen while it is open.
 */
public class BattleResultNew extends Activity implements OnRewardListener, View.OnClickListener,SendChallengeTask.SendChallengeListener,FacebookLogin.OnFacebookLogin,FbPostPhoto.FbPicPosted,NotificationPopup.UpdateNotificationCount, AskRematchDialog.OnDissmissRematch, InAppBillingPopup.PaymentCompletion, Leaderboard.GoogleServicesListener, WinStreakDialog.QuickChallengeDialogListener{

	/**
	 * Kinds of entry that animList can hold; startNextAnimation switches on the entry at the head
	 * of the list to pick the animation or dialog to run.
	 */
	private enum  ANIMATION_TYPE {UPDATE_ANS,FLY_XP_COIN,MASTERY_UPDATE,ALBUM_MASTERED, LEVEL_UPGRADE, ALBUM_UNLOCK, BADGE_UPGRADE, REWARD_PLAYLIST, SKILL_UNLOCK};
	/**
	 * Read once in onCreate from GameDataSingleton; it selects the two-player layout and makes
	 * every revealed row also fill the opponent column from moves.
	 */
	private boolean twoPlayerMode = false;
	/**
	 * Set only in two-player mode when the launching intent carries a "rematch" extra;
	 * enableNextRematchButtons checks it before shareMode, so it takes priority.
	 */
	private boolean rematchMode = false;
	private TextView notiChalangeBtn, coinsNum, xpNum;
	/**
	 * While true, ResultUpdater drops every message, so no further rows are revealed and the
	 * reward queue is not started.
	 */
	public boolean backpressed = false;
	/**
	 * Number of the next answer row to post, starting at 1; updateItems posts the current value
	 * and then increments it, so it is always one ahead of the message in flight.
	 */
	public int currentItem = 1;
	/**
	 * Sample ids returned by SoundPool.load in onCreate; they are passed to playSound, not raw
	 * resource ids.
	 */
	private int soundCorrect,soundWrong,soundReward, soundNotification;
	private SoundPool spool;
	private ResultUpdater handler;
	private NotificationPopup notiPopup;
	private SQCustomProgressBar xpBar;
	
	/**
	 * Running totals built up as rows are revealed, so the score labels grow row by row. Player
	 * one adds getScoreDelta and the opponent adds getPointsScored.
	 */
	int roundPoints = 0;
	int roundPointsP2 = 0;
	/**
	 * XP shown in numXP; each answered question adds one getExpForQuestion(true), whether or not
	 * the answer was correct.
	 */
	int expValue = 0;
	int totalRoundCoins = 0;
	int totalRoundXp = 0;
	/**
	 * Recomputed from the cumulative roundPoints after every row, not summed row by row, so it
	 * always holds the coins for the score so far.
	 */
	public int coinsValue = 0;
	private boolean isLevelupGot;
	private boolean shareInGuestMode;
	/**
	 * Queue of pending reward animations in insertion order. onCreate and the reward callbacks add
	 * to it, and each animation removes its own entry when it finishes, which lets the next one
	 * start.
	 */
	List<ANIMATION_TYPE> animList = new ArrayList<ANIMATION_TYPE>();
	private GameChallenge rematchGameChallenge;
	private boolean rematchSent = false;
	private boolean screenClose = false;
	private boolean isWon = false;
	private PlaylistData playListData;
	private PlaylistData newPlaylist;
	private boolean isUnlockPlaylistGot = false;
	/**
	 * SoundPool stream id of a looping sound, with -1 meaning none; stopTicker stops that stream
	 * and puts the -1 back.
	 */
	int flyTicker = -1;
	private Question[] questions;
	private MovesData moves;
	private String newAlbumName;
	private int newXpLevel;
	private int xpLevel;
	private FacebookLogin fbLoginWorker;
	private Leaderboard leaderboard;
	private boolean shareMode;
	/**
	 * Set in onStop and not cleared by onStart. Each dialog animation checks it before showing and
	 * again before advancing, so once the screen has been stopped the queue halts with its current
	 * entry still in animList.
	 */
	private boolean isStopped = false;
	/**
	 * This player's answers, loaded in loadUIData. ResultUpdater reads indices 0 to 4, so five
	 * entries are expected; fewer make a row throw and send the user home.
	 */
	public Answer[] ans;
	private LeanplumActivityHelper helper;
	
	/**
	 * Builds the helper on first use so onPause, onResume and onStop all work with the same
	 * instance.
	 */
	private LeanplumActivityHelper getHelper(){
		if (helper == null) {
			helper = new LeanplumActivityHelper(this);
		}
		return helper;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		leaderboard.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result on to the leaderboard, the payment handler and, once it exists, the
		// Facebook login worker, so each can react to its own request code.
		leaderboard.onActivityResult(requestCode,
                resultCode, data);	
		GPlayPayments.handleActivityResult(requestCode, resultCode, data);
		if (fbLoginWorker != null) {
			fbLoginWorker.onActivityResult(requestCode, resultCode, data);
		}
		
	}
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity. The lines after it stop any looping sound,
		// release the pool and clear pending messages, so no row reveal or sound runs against the
		// released pool, and then open the home screen explicitly.
		super.onBackPressed();		
		stopTicker();
		spool.autoPause();
		spool.release();
		// Clearing every message ends the reveal chain, because each handled row message is what
		// posts the next one.
		handler.removeCallbacksAndMessages(null);
		Intent intent = new Intent(BattleResultNew.this, HomeScreenActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_right);
		finish();
	}
	void stopTicker()
	{
		if(flyTicker != -1) {
			spool.stop(flyTicker);
			flyTicker = -1;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		getHelper().onPause();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        getHelper().onResume();
    }
	
	@Override
	protected void onStop() {
		super.onStop();
		getHelper().onStop();
		leaderboard.onStop();
		EasyTracker.getInstance().activityStop(this);
		isStopped = true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (this.getIntent().getBooleanExtra("EXIT", false)) {
			Log.d("BattleResult", "onNewIntent: EXIT");
			finish();
		}
		// When the game has already been exited, the screen closes before any layout, sound or
		// listener setup happens.
		if (GameDataSingleton.getInstance().isGameExited()) {
			finish();
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		leaderboard = new Leaderboard(this,this);
		GameDataSingleton.getInstance().setBillingPaymnetOn(false);
		twoPlayerMode = GameDataSingleton.getInstance().getChallengePlayerMode();
		// Registers this screen on the game sender so onChallengeSent arrives here; any failure is
		// only logged and setup carries on.
		try {
			GameDataSingleton.getInstance().getiManager().gameSend.setListener(BattleResultNew.this);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		if(twoPlayerMode)
		{
			setContentView(R.layout.battleresult_player2_v2);
			moves = GameDataSingleton.getInstance().getMoves();
			try {
				Leanplum.track("2p_consolidation_screen");
			} catch (Exception e) {
				e.printStackTrace();
			}
			questions = GameDataSingleton.getInstance().getQuestions();
			try{
				TextView p2Name = (TextView)findViewById(R.id.player2_name);
				// Names of six or more characters are cut to their first six, e.g. "Maximilian"
				// shows as "Maximi"; shorter names are shown whole.
				if(GameDataSingleton.getInstance().getSecondPlayerName().length()>=6){
					p2Name.setText(GameDataSingleton.getInstance().getCurrentChallenge().getOppntName().subSequence(0,6));
				}else{
					p2Name.setText(GameDataSingleton.getInstance().getSecondPlayerName());
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			if(getIntent().getStringExtra("rematch") != null){
				 rematchMode = true;
			}	
			// The two-player layout also has rematch, share and skip buttons, so all of them are
			// wired here along with next.
			setOnClickListeners(true);
		}
		else
		{
			try {
				Leanplum.track("1p_consolidation_screen");
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			setContentView(R.layout.battleresult_player1_v2);
			setOnClickListeners(false);
			
		}
		
		// A "won" extra inflates the two-player layout again, replacing the views and listeners
		// set above. Share and next-share are therefore rebound here, and enableNextRematchButtons
		// rebinds rematch and skip later. The branch also marks the game as won, turns on share
		// mode, counts today's challenge wins and, when there is no Facebook user, switches
		// sharing to guest mode.
		if(getIntent().getStringExtra("won")!=null){

			setContentView(R.layout.battleresult_player2_v2);
			findViewById(R.id.share_fb_layout).setVisibility(View.VISIBLE);
			Button nextButton = (Button)findViewById(R.id.nextButton);
			nextButton.setVisibility(View.GONE);
			findViewById(R.id.share_fb_button).setOnClickListener(this);
			findViewById(R.id.next_share_button).setOnClickListener(this);
			
			TextView p2Name = (TextView)findViewById(R.id.player2_name);
			if(GameDataSingleton.getInstance().getSecondPlayerName().length()>=6){
				p2Name.setText(GameDataSingleton.getInstance().getSecondPlayerName().subSequence(0,6));
			}else{
				p2Name.setText(GameDataSingleton.getInstance().getSecondPlayerName());
			}
			isWon=true;
			shareMode = true;
			getChallengesWonPerDay();	
			if(PlayerDataSingleton.getInstance().getFbUser()==null){
				shareInGuestMode = true;
			}
			
		}
		TextView p1Name = (TextView) findViewById(R.id.player1_name);
		if (PlayerDataSingleton.getInstance().getFirstName().length() >= 6) {
			p1Name.setText(PlayerDataSingleton.getInstance().getFirstName()
							.subSequence(0, 6));
		} else {

			p1Name.setText(PlayerDataSingleton.getInstance().getFirstName());
		}
		// The handler is created on the main thread during onCreate, so every row reveal and every
		// reward step runs on the UI thread.
		handler = new ResultUpdater();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Up to five sounds can play at once on the music stream, the same stream the volume keys
		// were bound to just above.
		spool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		soundCorrect = spool.load(this, R.raw.correct_result, 1);
		soundWrong = spool.load(this, R.raw.wrong_result, 1);
		soundReward = spool.load(this, R.raw.unlock_reward,1);
		soundNotification = spool.load(this, R.raw.notification,1);
		// A playlist in state 0 queues the mastery blink first. If this game carried its points
		// past the fifth mastery note, the mastered dialog is queued after it, so the two play in
		// that order.
		playListData = UserAlbumStore.getInstance().getPlaylistFromId(GameDataSingleton.getInstance().getCurrentPlaylistId());
		if (playListData != null) {
			if (playListData.getState() == 0) {
				animList.add(ANIMATION_TYPE.MASTERY_UPDATE);
			}
		}
		if (isMasteredAlbumAnim(playListData)) {
			animList.add(ANIMATION_TYPE.ALBUM_MASTERED);
		}
		if (playListData != null) {
			setAlbumMastery(findViewById(R.id.mastery_star_layout), playListData.getPoints());
		}
		fbLoginWorker = new FacebookLogin(this, this);
		// loadUIData has to run before updateItems and getPointsWonPerDay, because it fills ans
		// and both of them read it.
		loadUIData();
		updateItems();
		try {
			getPointsWonPerDay();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// In quick-challenge mode a win adds one to the stored streak and a loss resets it to 0. A
		// reward playlist is fetched at every multiple of winningStreamMaxNum: with a value of 5,
		// streaks 5 and 10 fetch one and 7 does not. The >= test also rules out a streak of 0,
		// since 0 % n is 0.
		if (GameDataSingleton.getInstance().isQuickChallengeMode()) {
			SharedPreferences streak = getSharedPreferences("winStreak", Context.MODE_PRIVATE);
			int winningStreak = streak.getInt("streak", 0);
			Editor editor = getSharedPreferences("winStreak", Context.MODE_PRIVATE).edit();
			if (isWon) {
				winningStreak = winningStreak +1;
			} else {
				winningStreak = 0;
			}
			Log.d("WinStreak", "Streak :"+ winningStreak);
			editor.putInt("streak", winningStreak);
			editor.commit();
			if (winningStreak >= LeanplumVariables.getInstance().winningStreamMaxNum) {
				if (winningStreak % LeanplumVariables.getInstance().winningStreamMaxNum == 0) {
					getRewardPlaylist();
				}
			}
		}
		
		// The buttons stay hidden until ResultUpdater has revealed every row and calls
		// enableNextRematchButtons.
		disableNextRematchButtons();
	}

	/**
	 * Runs GetRewardPlaylist in the background with a single empty-string parameter. Its callback
	 * hands the playlist to onRewardPlaylist, which queues REWARD_PLAYLIST.
	 */
	private void getRewardPlaylist() {
		GetRewardPlaylist getPlst = new GetRewardPlaylist();
		getPlst.setOnRewardOfPlaylist(new GetRewardPlaylist.OnRewardOfPlaylist() {
			
			@Override
			public void OnRewardOfPlaylist(PlaylistData playlist) {
				onRewardPlaylist(playlist);
			}
		});
		getPlst.execute(new String[]{""});
	}

	/**
	 * True only when the playlist is in state 0, now has at least FIFTH_MASTERY_NOTE points, and
	 * the mastery recorded for this game was below that note, meaning the fifth note was crossed
	 * in this game. A null playlist gives false.
	 */
	boolean isMasteredAlbumAnim(PlaylistData playListData) {
		boolean masteredAlbumAnim = false;
		if (playListData != null) {
			if (playListData.getState() == 0
					&& playListData.getPoints() >= SQAppDataMgr.FIFTH_MASTERY_NOTE
					&& GameDataSingleton.getInstance().getGameAlbumMastery() < SQAppDataMgr.FIFTH_MASTERY_NOTE) {
				masteredAlbumAnim = true;
			}
		}
		return masteredAlbumAnim;
	}
	
	/**
	 * Only the two-player layout has the rematch, share and skip buttons; the one-player layout
	 * gets just the next button.
	 */
	private void setOnClickListeners(boolean isTwoPlayers) {
		if (isTwoPlayers) {
			findViewById(R.id.next_share_button).setOnClickListener(this);
			findViewById(R.id.rematchButton).setOnClickListener(this);
			findViewById(R.id.share_fb_button).setOnClickListener(this);
			findViewById(R.id.skipRematch).setOnClickListener(this);
		}
		findViewById(R.id.nextButton).setOnClickListener(this);
		
	}

	/**
	 * Fills the first N of the five stars for N from 1 to 5; any other value leaves every star as
	 * it was.
	 */
	private void setMasteryStars(int mastery) {
		ImageView star1 = (ImageView) findViewById(R.id.mastery_star_one);
		ImageView star2 = (ImageView) findViewById(R.id.mastery_star_two);
		ImageView star3 = (ImageView) findViewById(R.id.mastery_star_three);
		ImageView star4 = (ImageView) findViewById(R.id.mastery_star_four);
		ImageView star5 = (ImageView) findViewById(R.id.mastery_star_five);
		switch (mastery) {
		case 1:
			star1.setImageResource(R.drawable.filled_star);
			break;
		case 2:
			star1.setImageResource(R.drawable.filled_star);
			star2.setImageResource(R.drawable.filled_star);
			break;
		case 3:
			star1.setImageResource(R.drawable.filled_star);
			star2.setImageResource(R.drawable.filled_star);
			star3.setImageResource(R.drawable.filled_star);
			break;
		case 4:
			star1.setImageResource(R.drawable.filled_star);
			star2.setImageResource(R.drawable.filled_star);
			star3.setImageResource(R.drawable.filled_star);
			star4.setImageResource(R.drawable.filled_star);
			break;
		case 5:
			star1.setImageResource(R.drawable.filled_star);
			star2.setImageResource(R.drawable.filled_star);
			star3.setImageResource(R.drawable.filled_star);
			star4.setImageResource(R.drawable.filled_star);
			star5.setImageResource(R.drawable.filled_star);
			break;

		default:
			break;
		}

	}
	/**
	 * Adds this round's score deltas to "dailyScore" in leaderboardPref and starts the total again
	 * when the Pacific date changes. It returns the new total, or 0 when anything throws, in which
	 * case the preferences are left as they were. Example: with 120 stored for the 3rd, a round
	 * worth 40 on the 3rd stores 160, while on the 4th it stores 40.
	 */
	private int getPointsWonPerDay()
	{
		try
		{
			int score=0;
			for (int i=0; i<ans.length;i++)
			{
				int roundPoints = ans[i].getScoreDelta();
				score = score + roundPoints;
			}
			Log.d("LeaderboardScore","Score for this round:"+score);
			SharedPreferences settings;
			Editor editor;
			settings = BattleResultNew.this.getSharedPreferences("leaderboardPref", Context.MODE_PRIVATE);
			int sc = settings.getInt("dailyScore", 0);
			int lastDate = settings.getInt("lastUpdatedDate", 0);
			// The current time is read in PST8PDT and its fields are copied into a default-zone
			// calendar, so DAY_OF_MONTH below is the Pacific date. Example: 23:30 Pacific on the
			// 3rd is already the 4th in UTC, yet today still reports 3.
			String zoneId = "PST8PDT";
			TimeZone timeZone = TimeZone.getTimeZone(zoneId);
		    Log.d("Calendar",""+timeZone.getID()+" "+timeZone.getDisplayName()+" ZoneId: "+zoneId);
			Calendar calTimezone = new GregorianCalendar(timeZone);
			calTimezone.setTimeInMillis(new Date().getTime());
			Calendar today = Calendar.getInstance();
			today.set(Calendar.YEAR, calTimezone.get(Calendar.YEAR));
			today.set(Calendar.MONTH, calTimezone.get(Calendar.MONTH));
			today.set(Calendar.DAY_OF_MONTH, calTimezone.get(Calendar.DAY_OF_MONTH));
			today.set(Calendar.HOUR_OF_DAY, calTimezone.get(Calendar.HOUR_OF_DAY));
			today.set(Calendar.MINUTE, calTimezone.get(Calendar.MINUTE));
			today.set(Calendar.SECOND, calTimezone.get(Calendar.SECOND));
			today.set(Calendar.MILLISECOND, calTimezone.get(Calendar.MILLISECOND));
			Log.d("Calendar","  "+today.getTime());
			Log.d("Calendar","Date :"+ today.get(Calendar.DAY_OF_MONTH));
			Log.d("Calendar","Hour :"+ today.get(Calendar.HOUR));
			Log.d("LeaderboardScore","Lastupdated Date :"+ lastDate);
			Log.d("LeaderboardScore","Today's Date :"+ today.get(Calendar.DAY_OF_MONTH));
			// Only the day of the month is stored and compared, and a change in that number is
			// what resets the daily total.
			if (lastDate != today.get(Calendar.DAY_OF_MONTH)) {
				
				Log.d("LeaderboardScore","Score being reset. Score :"+ score);
			} else {
				score = score  + sc;
				Log.d("LeaderboardScore","Score :"+ score);
			}
			
			editor = BattleResultNew.this.getSharedPreferences("leaderboardPref", Context.MODE_PRIVATE).edit();
			editor.putInt("dailyScore",score);
			editor.putInt("lastUpdatedDate", today.get(Calendar.DAY_OF_MONTH));
			editor.commit();
			return score;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return 0;

	}
	/**
	 * Posts the current row number to ResultUpdater with an 800 ms delay and then increments it.
	 * Each handled row calls this again, which spaces the rows 800 ms apart.
	 */
	private void updateItems() {
		try {
			Message m = new Message();
			m.arg1 = currentItem;
			handler.sendMessageDelayed(m, 800);
			currentItem++;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The header is set up first because it assigns notiChalangeBtn, which the reward UI methods
	 * use later. Then come the title, the answers, the XP and coin displays (reset to expValue and
	 * 0) and the result message, which needs ans. onCompletionOfPayment runs this again.
	 */
	private void loadUIData() {
		updateHeaderUIEarly();
		TextView pTitle = (TextView) findViewById(R.id.album_name);
		pTitle.setText(GameDataSingleton.getInstance().getPlaylistTitle());
		ans = GameDataSingleton.getInstance().getGameAnswers();
		updateXp(expValue);
		updateCoin(0);
		updateResultMessageBox();
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		switch (keycode) {
		case KeyEvent.KEYCODE_MENU:
			OverflowMenuPopup overflowMenu = new OverflowMenuPopup(this,leaderboard);
			overflowMenu.setCancelable(true);
			overflowMenu.setCanceledOnTouchOutside(true);
			overflowMenu.show();
			return true;
		}

		return super.onKeyDown(keycode, e);
	}

	/**
	 * Shows the totals from before this round, with XP from getPlayerXp and coins from
	 * getPlayerPointsBeforeGame. updateHeaderUI later switches to the current totals, while the XP
	 * bar uses the player's current exp in both methods.
	 */
	private void updateHeaderUIEarly() {
		findViewById(R.id.overflow_menu).setOnClickListener(this);
		findViewById(R.id.overflow_menu_layout).setOnClickListener(this);
		findViewById(R.id.header_coin_layout).setOnClickListener(this);
		SQAppDataMgr.getInstance().getChMgr();
		// The badge only gets a click listener when there are new notifications.
		if (ChallengeMgr.getInstance().getNewNotificationCount() > 0) {
			findViewById(R.id.notiHeader).setOnClickListener(this);
		}
		
		notiChalangeBtn = (TextView) findViewById(R.id.notiHeader);
		updateNotification();

		xpNum = (TextView) findViewById(R.id.header_xp);
		xpNum.setText(String.valueOf(GameDataSingleton.getInstance().getPlayerXp()) + " XP");
		coinsNum = (TextView) findViewById(R.id.header_coin);
		coinsNum.setText(String.valueOf(GameDataSingleton.getInstance().getPlayerPointsBeforeGame()));
		TextView level = (TextView) findViewById(R.id.header_level);
		level.setText(""
				+ PlayerDataSingleton.getInstance().getLevel());
		
		xpBar = (SQCustomProgressBar) findViewById(R.id.xpProgressBar);
		xpBar.setMax(PlayerDataSingleton.getInstance().getNextLevelDelta());
		xpBar.setDrawablePadding(1, 0, 2, 0);
		xpBar.setText(String.valueOf(""), getParent());
		xpBar.setProgress(PlayerDataSingleton.getInstance().getExp());
	}
	
	/**
	 * Refreshes the header from the player's current XP, coins and level. It runs at the start of
	 * every startNextAnimation and whenever the notification popup closes.
	 */
	private void updateHeaderUI() {
		findViewById(R.id.overflow_menu).setOnClickListener(this);
		findViewById(R.id.overflow_menu_layout).setOnClickListener(this);
		findViewById(R.id.header_coin_layout).setOnClickListener(this);
		SQAppDataMgr.getInstance().getChMgr();
		if (ChallengeMgr.getInstance().getNewNotificationCount() > 0) {
			findViewById(R.id.notiHeader).setOnClickListener(this);
		}
		
		notiChalangeBtn = (TextView) findViewById(R.id.notiHeader);
		updateNotification();

		xpNum = (TextView) findViewById(R.id.header_xp);
		xpNum.setText(String.valueOf(PlayerDataSingleton.getInstance().getExp()) + " XP");
		
		coinsNum = (TextView) findViewById(R.id.header_coin);
		coinsNum.setText(String.valueOf(PlayerDataSingleton.getInstance().getCoins()));
		TextView level = (TextView) findViewById(R.id.header_level);
		
		level.setText(""
				+ PlayerDataSingleton.getInstance().getLevel());
		
		xpBar = (SQCustomProgressBar) findViewById(R.id.xpProgressBar);
		xpBar.setMax(PlayerDataSingleton.getInstance().getNextLevelDelta());
		xpBar.setDrawablePadding(1, 0, 2, 0);
		xpBar.setText(String.valueOf(""), getParent());
		xpBar.setProgress(PlayerDataSingleton.getInstance().getExp());
	}

	/**
	 * Writes the badge count. A count of zero turns the badge grey and makes it unclickable; a
	 * non-zero count leaves the background and clickability as they were.
	 */
	protected void updateNotification() {
		SQAppDataMgr.getInstance().getChMgr();
		int notiCount = ChallengeMgr.getInstance().getNewNotificationCount();
		notiChalangeBtn.setText("" + notiCount);
		if (notiCount == 0) {
			notiChalangeBtn.setBackgroundResource(R.drawable.circle_grey);
			notiChalangeBtn.setClickable(false);
		}

	}

	/**
	 * In single-player mode the message depends on the number of correct answers: 3 or fewer shows
	 * a hint, 4 "Great!" and 5 "Perfect!", and higher counts keep the layout's text. In two-player
	 * mode isWon picks win or loss, and isWon is only set by the "won" extra. A failed count
	 * leaves 0, which shows the hint.
	 */
	private void updateResultMessageBox() {
		TextView resultMessageTextView = (TextView) findViewById(R.id.result_message_text);
		int numCorrectAnswers =0;
		try
		{
			numCorrectAnswers = getNumOfCorrectAnswers(ans);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		if (!twoPlayerMode) {
		if (numCorrectAnswers <= 3) {
			resultMessageTextView.setText("Try using power ups to score higher!");
			resultMessageTextView.setTextColor(Color.parseColor("#777777"));
			resultMessageTextView.setTextSize(14);
			
		} else if (numCorrectAnswers == 4) {
			resultMessageTextView.setText("Great!");
			resultMessageTextView.setTextColor(Color.parseColor("#e4c059"));
			resultMessageTextView.setTextSize(22);
			
		} else if (numCorrectAnswers == 5) {
			resultMessageTextView.setText("Perfect!");
			resultMessageTextView.setTextColor(Color.parseColor("#e4c059"));
			resultMessageTextView.setTextSize(22);
			
		}
		} else {
			if (isWon) {
				resultMessageTextView.setText("You Won!");
				resultMessageTextView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.win_smiley, 0, 0, 0);
				resultMessageTextView.setTextColor(Color.parseColor("#e4c059"));
				resultMessageTextView.setTextSize(22);
			} else {
				resultMessageTextView.setText("You Lost!");
				resultMessageTextView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.lose_smiley, 0, 0, 0);
				resultMessageTextView.setTextColor(Color.parseColor("#B3B3B3"));
				resultMessageTextView.setTextSize(22);
			}
		}
		// On the very first result screen the message is replaced by a timing tip and the flag is
		// stored, so the tip appears only once.
		SharedPreferences sf = getSharedPreferences("ftue", Context.MODE_PRIVATE);
		boolean isFTUEDone = sf.getBoolean("battleResultFtue", false);
		if (!isFTUEDone) {
			resultMessageTextView.setTextColor(Color.parseColor("#777777"));
			resultMessageTextView.setTextSize(14);
			resultMessageTextView.setText("Answer faster to score higher!");
			sf.edit().putBoolean("battleResultFtue", true).commit();
		}
	}

	/**
	 * An answer counts as correct when it scored points, which is a different test from the
	 * isCorrectOption check the row display uses.
	 */
	private int getNumOfCorrectAnswers(Answer[] answers) {
		int count = 0;
		for (Answer answer : answers) {
			if (answer.getPointsScored() > 0) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Each star is a progress bar. The star for the current band is filled partly, by the points
	 * above the previous note as a percentage of 600, 1200, 1400, 1600 and 1200 for stars one to
	 * five; e.g. 300 points gives star one 300*100/600 = 50. Stars whose note has been reached get
	 * the filled drawable. Because the lower bounds use >, mastery exactly equal to a note leaves
	 * the next star untouched.
	 */
	void setAlbumMastery(View albumLayout, int mastery) {
		Log.d("setAlbumMastery", "mastery" + mastery);
		SQCustomProgressBar pb = (SQCustomProgressBar) albumLayout
				.findViewById(R.id.mastery_star_one);
		int m = 0;
		if (mastery < SQAppDataMgr.FIRST_MASTERY_NOTE) {
			m = mastery * 100 / 600;
			pb.setProgress(m);
		} else if (mastery >= SQAppDataMgr.FIRST_MASTERY_NOTE) {
			pb.setTopTrackDawable(R.drawable.filled_star);
		}

		pb = (SQCustomProgressBar) albumLayout
				.findViewById(R.id.mastery_star_two);
		if (mastery > SQAppDataMgr.FIRST_MASTERY_NOTE && mastery < SQAppDataMgr.SECOND_MASTERY_NOTE) {
			 m = (mastery -SQAppDataMgr.FIRST_MASTERY_NOTE)*100/1200;
			Log.d("mastery2", "" + m);
			pb.setProgress(m);
		} else if (mastery >= SQAppDataMgr.SECOND_MASTERY_NOTE) {
			pb.setTopTrackDawable(R.drawable.filled_star);
		}

		pb = (SQCustomProgressBar) albumLayout
				.findViewById(R.id.mastery_star_three);
		if (mastery > SQAppDataMgr.SECOND_MASTERY_NOTE && mastery < SQAppDataMgr.THIRD_MASTERY_NOTE) {
			 m = (mastery -SQAppDataMgr.SECOND_MASTERY_NOTE)*100/1400;
			pb.setProgress(m);
		}else if (mastery >= SQAppDataMgr.THIRD_MASTERY_NOTE) {
			pb.setTopTrackDawable(R.drawable.filled_star);
		}
		
		pb = (SQCustomProgressBar) albumLayout
				.findViewById(R.id.mastery_star_four);
		if (mastery > SQAppDataMgr.THIRD_MASTERY_NOTE && mastery < SQAppDataMgr.FOURTH_MASTERY_NOTE) {
			 m = (mastery -SQAppDataMgr.THIRD_MASTERY_NOTE)*100/1600;
			pb.setProgress(m);
		}else if (mastery >= SQAppDataMgr.FOURTH_MASTERY_NOTE) {
			pb.setTopTrackDawable(R.drawable.filled_star);
		}
		
		pb = (SQCustomProgressBar) albumLayout
				.findViewById(R.id.mastery_star_five);
		if (mastery > SQAppDataMgr.FOURTH_MASTERY_NOTE && mastery < SQAppDataMgr.FIFTH_MASTERY_NOTE) {
			 m = (mastery -SQAppDataMgr.FOURTH_MASTERY_NOTE)*100/1200;
			pb.setProgress(m);
		}else if (mastery >= SQAppDataMgr.FIFTH_MASTERY_NOTE) {
			pb.setTopTrackDawable(R.drawable.filled_star);
		}

	}
	

	/**
	 * Counts challenges won today in "dailyChallengeScore": 1 on the first win of a Pacific day,
	 * otherwise the stored count plus one. Its day is kept apart from getPointsWonPerDay's, which
	 * runs after it in onCreate.
	 */
	private int getChallengesWonPerDay()
	{
		int score=1;
		SharedPreferences settings;
		Editor editor;
		settings = BattleResultNew.this.getSharedPreferences("leaderboardPref", Context.MODE_PRIVATE);
		int sc = settings.getInt("dailyChallengeScore", 0);
		int lastDate = settings.getInt("lastUpdatedChallengeDate", 0);
		String zoneId = "PST8PDT";
		TimeZone timeZone = TimeZone.getTimeZone(zoneId);
		Log.d("Calendar",""+timeZone.getID()+" "+timeZone.getDisplayName()+" ZoneId: "+zoneId);
		Calendar calTimezone = new GregorianCalendar(timeZone);
		calTimezone.setTimeInMillis(new Date().getTime());
		Calendar today = Calendar.getInstance();
		today.set(Calendar.YEAR, calTimezone.get(Calendar.YEAR));
		today.set(Calendar.MONTH, calTimezone.get(Calendar.MONTH));
		today.set(Calendar.DAY_OF_MONTH, calTimezone.get(Calendar.DAY_OF_MONTH));
		today.set(Calendar.HOUR_OF_DAY, calTimezone.get(Calendar.HOUR_OF_DAY));
		today.set(Calendar.MINUTE, calTimezone.get(Calendar.MINUTE));
		today.set(Calendar.SECOND, calTimezone.get(Calendar.SECOND));
		today.set(Calendar.MILLISECOND, calTimezone.get(Calendar.MILLISECOND));
		Log.d("Calendar","  "+today.getTime());
		Log.d("Calendar","Date :"+ today.get(Calendar.DAY_OF_MONTH));
		Log.d("Calendar","Hour :"+ today.get(Calendar.HOUR));
		if (lastDate != today.get(Calendar.DAY_OF_MONTH)) {
			
			editor = BattleResultNew.this.getSharedPreferences("leaderboardPref", Context.MODE_PRIVATE).edit();
			editor.putInt("dailyChallengeScore", score);
			editor.putInt("lastUpdatedChallengeDate", today.get(Calendar.DAY_OF_MONTH));
			editor.commit();
		} else {
			score = sc + 1;
			editor = BattleResultNew.this.getSharedPreferences("leaderboardPref", Context.MODE_PRIVATE).edit();
			editor.putInt("dailyChallengeScore",score);
			editor.putInt("lastUpdatedChallengeDate", today.get(Calendar.DAY_OF_MONTH));
			editor.commit();
		}
		return score;
	}

	/**
	 * Hides the action buttons while the rows are being revealed. The rematch and share layouts
	 * exist only in the two-player layout, so they are touched only in that mode.
	 */
	private void disableNextRematchButtons() {
		Log.d("BattleResult","DisablingRematchButtons");
		if (twoPlayerMode) {
			(findViewById(R.id.rematch_layout)).setVisibility(View.INVISIBLE);
			(findViewById(R.id.share_fb_layout)).setVisibility(View.INVISIBLE);
		}
		(findViewById(R.id.nextButton)).setVisibility(View.INVISIBLE);
	}

	/**
	 * Badge callbacks are ignored here; nothing in this method queues BADGE_UPGRADE.
	 */
	@Override
	public void onBadgeGot(int badgeType, int currentBadgeLevel,
			int newBadgeLevel, int serverBadgeLevel, int progress, int coinsRewarded) {
	}

	/**
	 * The list argument is only logged, and its first element has to exist. The playlist that is
	 * shown comes from UserAlbumStore's unlock id, and when that id is 0, newPlaylist keeps any
	 * earlier value. When a playlist is resolved, an unlock story is published and ALBUM_UNLOCK is
	 * queued.
	 */
	@Override
	public void onUnlockPlaylist(List<Playlist> playlist) {
		Log.d(getLocalClassName(), "OnUnlockOfPlaylist: "
				+ playlist.get(0).getName());
		isUnlockPlaylistGot = true;
		if (UserAlbumStore.getInstance().getUnlockPLaylistId() != 0) {
			newPlaylist = UserAlbumStore.getInstance().getPlaylistFromId(
					UserAlbumStore.getInstance().getUnlockPLaylistId());
		}
		Log.d("Playlist Update",
				"" + playlist.get(0).getName() + playlist.get(0).getId());
		if (newPlaylist != null) {
			newAlbumName = newPlaylist.getName();
			OgStoryPublish og = new OgStoryPublish();
			String[] params = new String[] { "unlockplaylist",
					String.valueOf(newPlaylist.getId()), newPlaylist.getName() };
			og.execute(params);
			animList.add(ANIMATION_TYPE.ALBUM_UNLOCK);
		}

	}

	/**
	 * The quick-challenge reward path: it publishes the same unlock story and queues
	 * REWARD_PLAYLIST. A null playlist queues nothing.
	 */
	private void onRewardPlaylist(PlaylistData playlist) {
		newPlaylist = playlist;
		if (newPlaylist != null) {
			newAlbumName = newPlaylist.getName();
			OgStoryPublish og = new OgStoryPublish();
			String[] params = new String[] { "unlockplaylist",
					String.valueOf(newPlaylist.getId()), newPlaylist.getName() };
			og.execute(params);
			animList.add(ANIMATION_TYPE.REWARD_PLAYLIST);
		}
	}

	/**
	 * Keeps the old and new levels for the level-up dialog and queues LEVEL_UPGRADE. At levels 4,
	 * 11, 18, 25 and 50 it also queues SKILL_UNLOCK straight after, so the skill dialog follows
	 * the level-up dialog. A level-up story is published for every level up.
	 */
	@Override
	public void onLevelUp(int oldLevel, int newLevel) {
		Log.d(getLocalClassName(), "OnLevelUp to " + newLevel);
		isLevelupGot = true;
		newXpLevel = newLevel;
		xpLevel = oldLevel;
		animList.add(ANIMATION_TYPE.LEVEL_UPGRADE);
		
		if (newLevel == 4 || newLevel == 11 || newLevel == 18 || newLevel == 25 || newLevel == 50) {
			animList.add(ANIMATION_TYPE.SKILL_UNLOCK);
			switch (newLevel) {
			case 4:

				break;
			case 11:

				break;
			case 18:

				break;
			case 25:

				break;
			case 50:

				break;
			}

		}
		
		OgStoryPublish og = new OgStoryPublish();
		String[] params = new String[] { "levelup",
				String.valueOf(newXpLevel) };
		og.execute(params);
	}

	/**
	 * Publishes a story off the main thread. types[0] picks the kind, types[1] carries the badge,
	 * level or playlist id, and types[2] is the album name used for unlock stories.
	 */
	private class OgStoryPublish extends AsyncTask<String, Boolean, Void> {

		@Override
		protected Void doInBackground(String... types) {
			OGStory og = new OGStory(BattleResultNew.this);
			if (types[0] == "badge") {
				og.publishOG(OGStory.OgStoryType.BADGEEARNED,
						String.valueOf(types[1]), null);
			} else if (types[0] == "levelup") {
				og.publishOG(OGStory.OgStoryType.LEVELUP, types[1], null);
			} else if (types[0] == "unlockplaylist") {
				og.publishOG(OGStory.OgStoryType.UNLOCKALBUM, types[1], types[2]);
			}
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.nextButton) {
			// When the game result was not published, the next buttons show a connection toast and
			// go to the home screen instead of the challenge flow.
			if (!GameDataSingleton.getInstance().isGameResultPublishStatus()) {
				Toast.makeText(BattleResultNew.this,
						"Please check your Internet connection",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(BattleResultNew.this,
						HomeScreenActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_slide_in_left,
						R.anim.activity_slide_out_left);
				finish();
				return;
			}
			if (GameDataSingleton.getInstance().getGameMode() == GameDataSingleton.PlayeMode.REMATCH && GameDataSingleton.getInstance().isGameResultPublishStatus()) {
				SendRematchChallenge();
			}
			Intent intent = new Intent();
			// The Facebook challenge screen needs a Facebook user with more than 6 buddies here,
			// but more than 3 on next-share. With 5 buddies, next opens SendChallengeActivityNew
			// and next-share opens SendFBChallengeActivityNew.
			if (PlayerDataSingleton.getInstance().getFbUser() != null && PlayerBuddySingleton.getInstance().getFbBuddyList() != null && PlayerBuddySingleton.getInstance().getFbBuddyList().size() > 6) {
				intent.setClass(this,SendFBChallengeActivityNew.class);
			}else{
				intent.setClass(this,SendChallengeActivityNew.class);
			}
			
			startActivity(intent);
			overridePendingTransition(R.anim.activity_slide_in_left,
					R.anim.activity_slide_out_left);
			finish();

		} else if (v.getId() == R.id.next_share_button) {
			if (!GameDataSingleton.getInstance().isGameResultPublishStatus()) {
				Toast.makeText(BattleResultNew.this,
						"Please check your Internet connection",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(BattleResultNew.this,
						HomeScreenActivity.class);
				startActivity(intent);
				finish();
				return;
			}
			// In quick-challenge mode, next-share and rematch both open the non-cancelable
			// WinStreakDialog instead, and its play-again and home callbacks leave the screen.
			if (GameDataSingleton.getInstance().isQuickChallengeMode()) {
				WinStreakDialog dialog = new WinStreakDialog(BattleResultNew.this, BattleResultNew.this);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				return;
			}
			if (GameDataSingleton.getInstance().getGameMode() == GameDataSingleton.PlayeMode.REMATCH && GameDataSingleton.getInstance().isGameResultPublishStatus()) {
				SendRematchChallenge(); 
			}
			Intent intent = new Intent();
			

			if (PlayerDataSingleton.getInstance().getFbUser() != null && PlayerBuddySingleton.getInstance().getFbBuddyList()!=null && (PlayerBuddySingleton.getInstance().getFbBuddyList().size()>3)){
				intent.setClass(this,SendFBChallengeActivityNew.class);
			}
			else{
				intent.setClass(this,SendChallengeActivityNew.class);
			}							
			startActivity(intent);
			overridePendingTransition(R.anim.activity_slide_in_left,
					R.anim.activity_slide_out_left);
			finish();
		} else if (v.getId() == R.id.rematchButton) {
			
			if (GameDataSingleton.getInstance().isQuickChallengeMode()) {
				WinStreakDialog dialog = new WinStreakDialog(BattleResultNew.this, BattleResultNew.this);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				return;
			}
			// Hands the challenge id and a "rematch" marker to the loading page, marks the
			// challenge as in progress with rematch on before leaving, and logs a ten-field
			// counter event for the rematch.
			Intent i = new Intent();
			i.setClass(this, LoadingPageNew.class);
		
			GameChallenge gc = GameDataSingleton.getInstance().getCurrentChallenge();
			i.putExtra("REMACTH_CHALLENGE_ID", gc.getChallengeID());
			i.putExtra("challengerematch", "rematch");
			gc.setChActionState(GameChallenge.ChallengeActionState.PROGRESS);
			gc.setRematchON(true);
			
			Counter counter = new Counter();
			counter.execute(new String[] {"user_social", "message_rematch", "social_network",
					gc.getChallengeID(), PlayerDataSingleton.getInstance().getPlayerId(),
					gc.getOppntID(), GameDataSingleton.getInstance().getGameId(), "Consolidation", "", ""});
			startActivity(i);
			overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left);
			finish();
		} else if (v.getId() == R.id.skipRematch) {
			Intent rematchIntent = new Intent(BattleResultNew.this, HomeScreenActivity.class);
			startActivity(rematchIntent);
			overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left);
			finish();
		} else if (v.getId() == R.id.share_fb_button) {
			// A Facebook user in two-player mode outside guest mode gets the share dialog with a
			// screenshot. In guest mode the first tap starts a login; onFacebookLogin then opens
			// the share dialog and sets isLoggedInAlready, so later taps share directly. In every
			// other case the tap does nothing.
			try {
				if (PlayerDataSingleton.getInstance().getFbUser() != null && twoPlayerMode && !shareInGuestMode) {
					try {
						Leanplum.track("fb_victory_share");
					} catch (Exception e) {
						e.printStackTrace();
					}
					AskFacebookShare sb = new AskFacebookShare(this,takeScreenshot());
					sb.show();
				}else if(shareInGuestMode){
					if(!isLoggedInAlready){
						try {
							Leanplum.track("login_fb_result_click");
						} catch (Exception e) {
							e.printStackTrace();
						}
						fbLoginWorker.login();
					}else{
						try {
							Leanplum.track("fb_victory_share");
						} catch (Exception e) {
							e.printStackTrace();
						}
						AskFacebookShare sb = new AskFacebookShare(this,takeScreenshot());
						sb.show();
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			
		} else if (v.getId() == R.id.notiHeader) {
			// The popup gets the open and reward challenges. Closing it refreshes the whole
			// header, and an item click refreshes only the badge.
			List<GameChallenge> openCh = SQAppDataMgr.getInstance().getChMgr()
					.getOpenChallenges();
			List<GameChallenge> rewCh = SQAppDataMgr.getInstance().getChMgr()
					.getRewardChallenges();

			notiPopup = new NotificationPopup(BattleResultNew.this, openCh,
					rewCh, this);
			notiPopup
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							updateHeaderUI();
						}
					});
			notiPopup.setOnActionItemClickListener(notipopListener);
			try {
				notiPopup.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v.getId() == R.id.header_coin_layout) {
			InAppBillingPopup iabPopup = new InAppBillingPopup(this, this);
			iabPopup.show();
		} else if (v.getId() == R.id.overflow_menu) {
			OverflowMenuPopup overflowMenu = new OverflowMenuPopup(this,leaderboard);
			overflowMenu.setCancelable(true);
			overflowMenu.setCanceledOnTouchOutside(true);
			overflowMenu.show();
		} else if (v.getId() == R.id.overflow_menu_layout) {
			OverflowMenuPopup overflowMenu = new OverflowMenuPopup(this, leaderboard);
			overflowMenu.setCancelable(true);
			overflowMenu.setCanceledOnTouchOutside(true);
			overflowMenu.show();

		}

	}
	/**
	 * Turns on the drawing cache of the root view and returns its cached bitmap, so the image is
	 * what was on screen when the share was requested.
	 */
	private Bitmap takeScreenshot() {
		 View rootView = findViewById(android.R.id.content).getRootView();
		 rootView.setDrawingCacheEnabled(true);
		 return rootView.getDrawingCache();
		}
	/**
	 * Sends a new challenge for the current game to the opponent of the rematch challenge; only
	 * onChallengeSent sets rematchSent. A story is attached only when the player has Facebook
	 * buddies. The challenge is stored so onChallengeSent can delete it after a successful send.
	 */
	private void SendRematchChallenge()
	{
		if(!rematchSent)
		{
			String gameid = GameDataSingleton.getInstance().getGameId();
			Log.d("GameId",gameid);
			String bsbID = PlayerDataSingleton.getInstance().getPlayerId();		
			String[] reciepnts = new String[1];
			GameChallenge gc = GameDataSingleton.getInstance().getRematchChallenge();
			reciepnts[0] = gc.getOppntID();
			Challenge ch = new ChallengeImpl(gameid,bsbID,reciepnts);		
			SendChallengeTask task = new SendChallengeTask(this,ch,0);
			if (PlayerBuddySingleton.getInstance().getFbBuddyList()!= null && PlayerBuddySingleton.getInstance().getFbBuddyList().size()>0) {		
				task.setOg(new OGStory(BattleResultNew.this));
			}
			task.setContext(BattleResultNew.this);
			task.execute(new String[]{""});
			rematchGameChallenge = gc;
		}
	}
	/**
	 * Keeps the badge count current after any action taken in the notification popup.
	 */
	NotificationPopup.OnActionItemClickListener notipopListener = new NotificationPopup.OnActionItemClickListener() {
		public void onItemClick(NotificationPopup source, int pos,
				int actionId) {
			updateNotification();
		}

	};

	
	/**
	 * Plays the sample once, with a loop count of 0.
	 */
	private void playSound(int soundResult) {
		playSound(soundResult,0);
	}

	/**
	 * Drives the reward queue. It refreshes the header, then either re-enables the buttons when
	 * animList is empty or starts the animation for the head entry. Each animation removes its
	 * entry when it ends and calls this again, so entries play one after another in the order they
	 * were added. Dialog entries disable the next button and the badge first.
	 */
	public void startNextAnimation() {
		updateHeaderUI();
		try {
			if (animList.size() < 1) {
				 disableRewardsAnimationUi();
				 return;
			}
			switch (animList.get(0)) {
			case UPDATE_ANS:
				break;
			case FLY_XP_COIN:
				startRewardsGain();
				break;
			case MASTERY_UPDATE:
				startMasteryUpdate();
				break;
			case ALBUM_MASTERED:
				enableRewardsAnimationUi();
				startAlbumMasteredAnimation();
				break;
			case LEVEL_UPGRADE:
				enableRewardsAnimationUi();
				startLevelUpAnimation();
				break;
			// disableRewardsAnimationUi runs straight after the unlock dialog is shown, so the
			// next button and badge stay clickable during this dialog.
			case ALBUM_UNLOCK:
				resetUnlockPlaylist();
				enableRewardsAnimationUi();
				startAlbumUnlockAnimation();
				disableRewardsAnimationUi();
				break;
			case BADGE_UPGRADE:
				enableRewardsAnimationUi();
				startBadgeUpgradeAnimation();
				break;
			case REWARD_PLAYLIST:
				enableRewardsAnimationUi();
				startRewardPlaylistAnimation();
				break;
			case SKILL_UNLOCK:
				enableRewardsAnimationUi();
				startSkillUnlock();
				break;
			default:Log.d("startNextAnimation", "default case");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns the next button and the notification badge back on, the reverse of
	 * enableRewardsAnimationUi.
	 */
	private void disableRewardsAnimationUi() {
		Log.d("BattleResultNew","Enabling Clicks on buttons");
		findViewById(R.id.nextButton).setEnabled(true);
		 notiChalangeBtn.setEnabled(true);
		
	}

	/**
	 * Shows the skill dialog for 3 seconds and then removes SKILL_UNLOCK and advances the queue.
	 * The numXP view's postDelayed serves only as a main-thread timer.
	 */
	private void startSkillUnlock() {
		if (isStopped) {
			return;
		}
		try {
			final SkillUnlockDialog skillUnlockDialog = new SkillUnlockDialog(BattleResultNew.this);
			skillUnlockDialog.show();
			findViewById(R.id.numXP).postDelayed(new Runnable() {
				public void run() {
					if (isStopped) {
						return;
					}
					removeAnimationFromList(ANIMATION_TYPE.SKILL_UNLOCK);
					skillUnlockDialog.dismiss();
					startNextAnimation();
				}
			}, 3000);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other dialogs, the timer here checks isFinishing rather than isStopped. After
	 * dismissing, it advances the queue and also opens WinStreakDialog, since this entry comes
	 * from the quick-challenge streak reward.
	 */
	private void startRewardPlaylistAnimation() {
		if (isStopped) {
			return;
		}
		try {
			final AlbumUnlockedDialog unlockedAlbumDialog = new AlbumUnlockedDialog(
					BattleResultNew.this, newPlaylist);
			unlockedAlbumDialog.show();
			findViewById(R.id.numXP).postDelayed(new Runnable() {
				public void run() {
					if (isFinishing()) {
						return;
					}
					removeAnimationFromList(ANIMATION_TYPE.REWARD_PLAYLIST);
					unlockedAlbumDialog.dismiss();
					startNextAnimation();
					WinStreakDialog dialog = new WinStreakDialog(BattleResultNew.this, BattleResultNew.this);
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					
				}
			}, 3000);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startAlbumMasteredAnimation() {
		if (isStopped) {
			return;
		}
		try {
			final AlbumMasteredDialog masteredDialog = new AlbumMasteredDialog(
					BattleResultNew.this, playListData);
			masteredDialog.show();
			findViewById(R.id.numXP).postDelayed(new Runnable() {
				public void run() {
					if (isStopped) {
						return;
					}
					removeAnimationFromList(ANIMATION_TYPE.ALBUM_MASTERED);
					masteredDialog.dismiss();
					startNextAnimation();
				}
			}, 3000);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blinks the album bar with the mastery background and the reward sound. When the blink ends
	 * it restores the grey background, removes the head entry and advances; removeCurrentAnimation
	 * is correct here because MASTERY_UPDATE is at the head when this starts.
	 */
	private void startMasteryUpdate() {
		// set mastery update
		try {
			View mastryLayout = findViewById(R.id.album_bar_right);
			Animation animFirst = AnimationUtils.loadAnimation(this,
					R.anim.blinker_once);
			animFirst.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					playSound(soundReward);

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					findViewById(R.id.album_bar_right)
							.setBackgroundResource(
									R.drawable.rectangle_lightgrey);
					removeCurrentAnimation();
					startNextAnimation();
				}
			});
			mastryLayout.setBackgroundResource(R.drawable.rectangle_mastery_animation);
			mastryLayout.startAnimation(animFirst);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startRewardsGain() {
	}

	private void startBadgeUpgradeAnimation() {
	}

	/**
	 * When the album was not just bought from the dashboard, the unlocked dialog is shown for 3
	 * seconds before ALBUM_UNLOCK is removed and the queue advances.
	 */
	private void startAlbumUnlockAnimation() {
		if (isStopped) {
			return;
		}
		try {
			SharedPreferences appData = getSharedPreferences("albumData",
					Context.MODE_PRIVATE);
			int unlockPlaylist = appData.getInt(
					"recentlyBoughtAlbumFromDashboard", 0);
			// Skip the dialog for an album that was just bought from the dashboard
			if (unlockPlaylist == newPlaylist.getId()) {
				removeAnimationFromList(ANIMATION_TYPE.ALBUM_UNLOCK);
				startNextAnimation();
				return;
			}
			final AlbumUnlockedDialog unlockedAlbumDialog = new AlbumUnlockedDialog(
					BattleResultNew.this, newPlaylist);
			unlockedAlbumDialog.show();
			findViewById(R.id.numXP).postDelayed(new Runnable() {
				public void run() {
					if (isStopped) {
						return;
					}
					removeAnimationFromList(ANIMATION_TYPE.ALBUM_UNLOCK);
					unlockedAlbumDialog.dismiss();
					startNextAnimation();
				}
			}, 3000);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void resetUnlockPlaylist() {
	}

	/**
	 * The dialog gets the new level and the new level plus getNextLevelDelta; after 3 seconds
	 * LEVEL_UPGRADE is removed and the queue advances.
	 */
	private void startLevelUpAnimation() {
		if (isStopped) {
			return;
		}
		try {
			final LevelUpDialog levelUpDialog = new LevelUpDialog(
					BattleResultNew.this, newXpLevel, newXpLevel
							+ PlayerDataSingleton.getInstance()
									.getNextLevelDelta());
			levelUpDialog.show();
			findViewById(R.id.numXP).postDelayed(new Runnable() {
				public void run() {
					if (isStopped) {
						return;
					}
					removeAnimationFromList(ANIMATION_TYPE.LEVEL_UPGRADE);
					levelUpDialog.dismiss();
					startNextAnimation();
				}
			}, 3000);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Disables the next button and the notification badge while a reward dialog is showing.
	 */
	private void enableRewardsAnimationUi() {
		((Button) findViewById(R.id.nextButton)).setEnabled(false);
		 notiChalangeBtn.setEnabled(false);
		 
	}

	/**
	 * Removes whatever entry is at the head, whatever its type; an empty list is only logged.
	 */
	public void removeCurrentAnimation() {
		if (animList.size() > 0) {
			Log.d("removeCurrentAnimation", "Type:" + String.valueOf(animList.get(0)));
			animList.remove(0);
		} else {
			Log.d("removeCurrentAnimation", "No animation to remove");
		}
	}

	/**
	 * Removes the first entry of the given type wherever it sits in the queue; a type that is
	 * absent leaves the list unchanged.
	 */
	void removeAnimationFromList(ANIMATION_TYPE type) {
		try {
			ANIMATION_TYPE found = null;
			for (ANIMATION_TYPE current : animList) {
				if (type == current) {
					found = current;
					break;
				}
			}
			if (found != null) {
				animList.remove(found);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each message reveals one answer row: player one's time, tick or cross and score, and then,
	 * in two-player mode, the opponent's. After that it plays a sound, refreshes the XP, coin and
	 * score labels, and posts the next row.
	 */
	class ResultUpdater extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (backpressed) {
				return;
			}
			// Trace: onCreate posts 1 with currentItem at 2. Handling row 5 posts 6 with
			// currentItem at 7. That last message meets the currentItem check below, starts the
			// reward queue and shows the buttons without posting again.
			int item = msg.arg1;
			int soundResult = soundCorrect;
			getResources().getDrawable(R.drawable.tick_icon);
			getResources().getDrawable(R.drawable.cross_icon);
			// Items 1-5 are the answer rows; once they are shown, run the reward animations
			if(currentItem >6)
			{
				try {
					startNextAnimation();
					enableNextRematchButtons();
				} catch (Exception e) {
				
					e.printStackTrace();
				}
				return;
			}
			try {
				switch (item) {
				case 1:
					TextView song1 = (TextView) findViewById(R.id.song_name1);
					song1.setText(ans[0].getQuestion().getSong().getTitle()
							+ " ");
					TextView albumName1 = (TextView) findViewById(R.id.album_name1);
					albumName1.setText(ans[0].getQuestion().getSong().getAlbum());
					TextView t1 = (TextView) findViewById(R.id.timetaken_player1_score1);
					if (ans[0].getSelectedAnswer() != -1) {
						// Milliseconds are shown as seconds, e.g. 2350 becomes "2.35.s". XP is
						// added for any answered question; a selected answer of -1 means
						// unanswered and shows dashes.
						t1.setText(ans[0].getTimeTaken() / 1000.0 + "" + ".s");
						expValue = expValue + ExpDataSingleton.getInstance().getExpForQuestion(true);
					}
					else if (ans[0].getSelectedAnswer() == -1) {
						t1.setText(" - - ");
						}
					
					if (ans[0].getQuestion().isCorrectOption(ans[0].getSelectedAnswer())) {
						t1.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.tick_icon, 0, 0, 0);
					}
					else{
						t1.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.cross_icon, 0, 0, 0);
						// The wrong sound is chosen only by player one's answer; the opponent's
						// result never changes the sound.
						soundResult = soundWrong;
					}
					roundPoints += ans[0].getScoreDelta();
					if (twoPlayerMode) {
						// The opponent's answer is looked up by the same question and judged
						// against that question's correct option.
						Answer ans1 = moves.getAnswer(ans[0].getQuestion());
						t1 = (TextView) findViewById(R.id.timetaken_player2_score1);
						if (ans1.getSelectedAnswer() != -1) {
							t1.setText(ans1.getTimeTaken() / 1000.0 + "" + ".s");
						}
						else if (ans1.getSelectedAnswer() == -1) {
							t1.setText(" - - ");
						}
						if (ans[0].getQuestion().isCorrectOption(ans1.getSelectedAnswer())) {
							t1.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.tick_icon, 0, 0, 0);
						} else{
							t1.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.cross_icon, 0, 0, 0);
						}
						roundPointsP2 += ans1.getPointsScored();
					}
					
					break;
				case 2:
					TextView song2 = (TextView) findViewById(R.id.song_name2);
					song2.setText(ans[1].getQuestion().getSong().getTitle());
					TextView albumName2 = (TextView) findViewById(R.id.album_name2);
					albumName2.setText(ans[1].getQuestion().getSong().getAlbum());
					t1 = (TextView) findViewById(R.id.timetaken_player1_score2);
					if (ans[1].getSelectedAnswer() != -1) {
						t1.setText(ans[1].getTimeTaken() / 1000.0 + "" + ".s");
						expValue = expValue + ExpDataSingleton.getInstance().getExpForQuestion(true);
					}
					
					else if (ans[1].getSelectedAnswer() == -1) {
						t1.setText(" - - ");
						}
					
					if (ans[1].getQuestion().isCorrectOption(ans[1].getSelectedAnswer())) {
						t1.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.tick_icon, 0, 0, 0);
					}
					else{
						t1.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.cross_icon, 0, 0, 0);
						soundResult = soundWrong;
					}
					
					roundPoints += ans[1].getScoreDelta();
					if (twoPlayerMode) {
						Answer ans1 = moves.getAnswer(ans[1].getQuestion());
						t1 = (TextView) findViewById(R.id.timetaken_player2_score2);
						if (ans1.getSelectedAnswer() != -1) {
							t1.setText(ans1.getTimeTaken() / 1000.0 + "" + ".s");
						}
						else if (ans1.getSelectedAnswer() == -1) {
							t1.setText(" - - ");
						}
						if (ans[1].getQuestion().isCorrectOption(ans1.getSelectedAnswer())) {
							t1.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.tick_icon, 0, 0, 0);
						} else{
							t1.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.cross_icon, 0, 0, 0);
						}
						roundPointsP2 += ans1.getPointsScored();
					}
					break;
				case 3:
					TextView song3 = (TextView) findViewById(R.id.song_name3);
					song3.setText(ans[2].getQuestion().getSong().getTitle());
					TextView albumName3 = (TextView) findViewById(R.id.album_name3);
					albumName3.setText(ans[2].getQuestion().getSong().getAlbum());
					t1 = (TextView) findViewById(R.id.timetaken_player1_score3);
					if (ans[2].getSelectedAnswer() != -1) {
						t1.setText(ans[2].getTimeTaken() / 1000.0 + "" + ".s");
						expValue = expValue + ExpDataSingleton.getInstance().getExpForQuestion(true);
					}
					else if (ans[2].getSelectedAnswer() == -1) {
						t1.setText(" - - ");}
					
					if (ans[2].getQuestion().isCorrectOption(ans[2].getSelectedAnswer())) {
						t1.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.tick_icon, 0, 0, 0);
					}
					else{
						t1.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.cross_icon, 0, 0, 0);
						soundResult = soundWrong;
					}
					
					roundPoints += ans[2].getScoreDelta();
					if (twoPlayerMode) {
						Answer ans1 = moves.getAnswer(ans[2].getQuestion());
						t1 = (TextView) findViewById(R.id.timetaken_player2_score3);
						
						if (ans1.getSelectedAnswer() != -1) {
							t1.setText(ans1.getTimeTaken() / 1000.0 + "" + ".s");
						}
						else if (ans1.getSelectedAnswer() == -1) {
							t1.setText(" - - ");
						}
						if (ans[2].getQuestion().isCorrectOption(ans1.getSelectedAnswer())) {
							t1.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.tick_icon, 0, 0, 0);
						} else{
							t1.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.cross_icon, 0, 0, 0);
						} 
						roundPointsP2 += ans1.getPointsScored();
					}
					break;
				case 4:
					TextView song4 = (TextView) findViewById(R.id.song_name4);
					song4.setText(ans[3].getQuestion().getSong().getTitle());
					TextView albumName4 = (TextView) findViewById(R.id.album_name4);
					albumName4.setText(ans[3].getQuestion().getSong().getAlbum());
					t1 = (TextView) findViewById(R.id.timetaken_player1_score4);
					if (ans[3].getSelectedAnswer() != -1) {
						t1.setText(ans[3].getTimeTaken() / 1000.0 + "" + ".s");
						expValue = expValue + ExpDataSingleton.getInstance().getExpForQuestion(true);
					}
					else if (ans[3].getSelectedAnswer() == -1) {
						t1.setText(" - - ");
						}
					
					if (ans[3].getQuestion().isCorrectOption(ans[3].getSelectedAnswer())) {
						t1.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.tick_icon, 0, 0, 0);
					}
					else{
						t1.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.cross_icon, 0, 0, 0);
						soundResult = soundWrong;
					}
					roundPoints += ans[3].getScoreDelta();
					if (twoPlayerMode) {
						Answer ans1 = moves.getAnswer(ans[3].getQuestion());
						t1 = (TextView) findViewById(R.id.timetaken_player2_score4);
						
						if (ans1.getSelectedAnswer() != -1) {
							t1.setText(ans1.getTimeTaken() / 1000.0 + "" + ".s");
						}
						else if (ans1.getSelectedAnswer() == -1) {
							t1.setText(" - - ");
						}
						if (ans[3].getQuestion().isCorrectOption(ans1.getSelectedAnswer())) {
							t1.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.tick_icon, 0, 0, 0);
						} else{
							t1.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.cross_icon, 0, 0, 0);
						} 
						roundPointsP2 += ans1.getPointsScored();
					}
					break;
				case 5:
					TextView song5 = (TextView) findViewById(R.id.song_name5);
					song5.setText(ans[4].getQuestion().getSong().getTitle());
					TextView albumName5 = (TextView) findViewById(R.id.album_name5);
					albumName5.setText(ans[4].getQuestion().getSong().getAlbum());
					t1 = (TextView) findViewById(R.id.timetaken_player1_score5);
					if (ans[4].getSelectedAnswer() != -1) {
						t1.setText(ans[4].getTimeTaken() / 1000.0 + "" + ".s");
						expValue = expValue + ExpDataSingleton.getInstance().getExpForQuestion(true);
					}
					else if (ans[4].getSelectedAnswer() == -1) {
						t1.setText(" - - ");
						}
					
					if (ans[4].getQuestion().isCorrectOption(ans[4].getSelectedAnswer())) {
						t1.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.tick_icon, 0, 0, 0);
					}
					else{
						t1.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.cross_icon, 0, 0, 0);
						soundResult = soundWrong;
					}
					
					roundPoints += ans[4].getScoreDelta();
					if (twoPlayerMode) {
						Answer ans1 = moves.getAnswer(ans[4].getQuestion());
						t1 = (TextView) findViewById(R.id.timetaken_player2_score5);
						
						if (ans1.getSelectedAnswer() != -1) {
							t1.setText(ans1.getTimeTaken() / 1000.0 + "" + ".s");
						}
						else if (ans1.getSelectedAnswer() == -1) {
							t1.setText(" - - ");
						}
						if (ans[4].getQuestion().isCorrectOption(ans1.getSelectedAnswer())) {
							t1.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.tick_icon, 0, 0, 0);
						} else{
							t1.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.cross_icon, 0, 0, 0);
						} 
						roundPointsP2 += ans1.getPointsScored();
					}
					break;

				}
				// One sound plays per row. Coins are recomputed from the cumulative roundPoints,
				// not added to, and then the next row is posted.
				playSound(soundResult);

				updateXp(expValue);
				coinsValue = CoinsDataSingleton.getInstance()
						.getCoinsForQuestion(roundPoints);
				Log.v("BattleResult", "Coins for question: " + coinsValue);
				updateCoin(coinsValue);

				TextView rp = (TextView) findViewById(R.id.player1_score);
				rp.setText(roundPoints + "");
				if (twoPlayerMode) {
					TextView rp2 = (TextView) findViewById(R.id.player2_score);
					rp2.setText(roundPointsP2 + "");
				}
				updateItems();
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while revealing a row, such as fewer than five answers, leaves the
				// screen through onBackPressed, which opens the home screen.
				onBackPressed();
			}
		}
	}

	/**
	 * Returns the SoundPool stream id, or -1 when sound effects are off. Both channels use the
	 * current STREAM_MUSIC volume converted to float, with priority 1 and normal rate.
	 */
	private int playSound(int id,int loop ) {
		if(!PlayerDataSingleton.getInstance().isFxSoundOff()){
		Log.d("BattleFlow:playSound","sound id:" + id);
		AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		return spool.play(id, streamVolumeCurrent,
				streamVolumeCurrent, 1, loop, 1.0f);
		
		}
		return -1;
	}

	/**
	 * Runs once every row is revealed. Rematch mode shows the rematch layout, relabelled Play
	 * Again and Home in quick-challenge mode; share mode shows the share layout; otherwise only
	 * the next button is shown.
	 */
	public void enableNextRematchButtons() {
		Log.d("BattleResult","Enabling Buttons");
		if (rematchMode) {
			(findViewById(R.id.rematch_layout))
					.setVisibility(View.VISIBLE);
			Button nextButton = (Button) findViewById(R.id.nextButton);
			nextButton.setVisibility(View.GONE);
			findViewById(R.id.rematchButton).setOnClickListener(this);
			findViewById(R.id.skipRematch).setOnClickListener(this);
			if (GameDataSingleton.getInstance().isQuickChallengeMode()) {
				((Button)findViewById(R.id.rematchButton)).setText("Play Again");
				((Button)findViewById(R.id.skipRematch)).setText("Home");
			}
		} else if (shareMode) {
			(findViewById(R.id.share_fb_layout))
			.setVisibility(View.VISIBLE);
			Button nextButton = (Button) findViewById(R.id.nextButton);
			nextButton.setVisibility(View.GONE);
			findViewById(R.id.next_share_button).setOnClickListener(this);
			findViewById(R.id.share_fb_button).setOnClickListener(this);
		} else{
			Button nextButton = (Button) findViewById(R.id.nextButton);
			nextButton.setVisibility(View.VISIBLE);
		}
	}

	public void updateCoin(int coins) {
		TextView tv = (TextView) findViewById(R.id.numCoins);
		tv.setText(String.valueOf(coins));
	}

	public void updateXp(int pts) {
		TextView tv = (TextView) findViewById(R.id.numXP);
		tv.setText(String.valueOf(pts));
	}

	/**
	 * Shows a toast on success and then blocks the calling thread for 1.5 seconds. Unless
	 * screenClose or a send lock is set, a non-rematch game goes home; a successful rematch
	 * switches the mode to SINGLE, deletes the challenge and marks it sent; a failed rematch
	 * clears rematchSent so the next tap sends again.
	 */
	@Override
	public void onChallengeSent(Challenge ch, boolean status) {
		Log.d("Sent challenge","status: "+status);
		if (status)
			Toast.makeText(getApplicationContext(), "Challenges sent!!", Toast.LENGTH_SHORT).show();
		try {
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if(!screenClose && !GameDataSingleton.getInstance().isChallengeSendLock() && !GameDataSingleton.getInstance().isFacebookChallengeLock())
		{
			if(GameDataSingleton.getInstance().getGameMode() != GameDataSingleton.PlayeMode.REMATCH)
			{
				Intent i= new Intent(this,HomeScreenActivity.class);
				startActivity(i);
				finish();
			}
			else if(GameDataSingleton.getInstance().getGameMode() == GameDataSingleton.PlayeMode.REMATCH && status)
			{
				GameDataSingleton.getInstance().setGameMode(GameDataSingleton.PlayeMode.SINGLE);
				SQAppDataMgr.getInstance().getChMgr();
				ChallengeMgr.getInstance().deleteChanllenge(rematchGameChallenge);
				rematchSent = true;
			}
			else
			{
				rematchSent = false;
			}
		}
	}
	/**
	 * Set after a successful Facebook login so later share taps in guest mode skip the login.
	 */
	private boolean isLoggedInAlready = false;
	@Override
	public void onFacebookLogin(boolean success) {
		if (success) {
			// share dialog
			try {
				Leanplum.track("login_fb_total_done");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				Leanplum.track("fb_victory_share");
			} catch (Exception e) {
				e.printStackTrace();
			}
			AskFacebookShare sb = new AskFacebookShare(this,takeScreenshot());
			sb.show();
			isLoggedInAlready = true;
		}

	}

	@Override
	public void onCompletionOfRegisterFB(boolean success) {
	}

	@Override
	public void onSuccessfulPost() {
		Toast.makeText(this, "Successfully posted", Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onErrorOfPicPost() {
	}

	/**
	 * After a purchase, runs loadUIData again. This refreshes the header and also reloads ans,
	 * rewrites numXP from expValue and resets numCoins to 0.
	 */
	@Override
	public void onCompletionOfPayment(String orderId) {
		loadUIData();
	}

	/**
	 * A skipped rematch deletes its challenge by id and refreshes the badge count.
	 */
	@Override
	public void onSkipRematch(GameChallenge gc) {
		SQAppDataMgr.getInstance().getChMgr().deleteChanllenge(gc.getChallengeID());
		updateNotification();
	}

	@Override
	public void onUpdateNotificationCount() {
		updateNotification();
		
	}

	
	
	@Override
	public void onSignInFailed() {
		
	}

	/**
	 * After sign-in, restores the leaderboard data and opens every leaderboard only when asked to;
	 * the overload below opens achievements instead.
	 */
	@Override
	public void onSignInSucceeded(boolean isOpenLeaderboards) {
		Log.d("Leaderboard", "Signed In");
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
	 * Play again starts a new quick challenge, while home goes to the home screen; both finish
	 * this screen.
	 */
	@Override
	public void onPlayAgainClicked() {
		Intent intent = new Intent(this, QuickChallengeActivity.class);
		startActivity(intent);
		finish();
		Log.d("WinStreakDialog", "Finishing activity");
	}
	@Override
	public void onHomeClicked() {
		Intent intent = new Intent(this, HomeScreenActivity.class);
		startActivity(intent);
		finish();
		Log.d("WinStreakDialog", "Finishing activity");
	}
}
