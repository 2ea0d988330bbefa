/*
 * Runs one round of the song trivia game on screen. It builds the views, plays a chain of intro
 * animations, then starts GL and reacts to each GameEvent passed to gameEventCalled. Each answer
 * goes through showAnsMsg, which slides the options out and shows feedback. For a correct answer
 * it then runs a ticker that winds the timer wheel down from the time left, after which
 * startNumberUpdate, the bonus animations and finishScoreUpdateAnimation queue the next question.
 * Most UI work is posted to a view so it runs on the UI thread, while the ticker runs on a
 * java.util.Timer thread and hands each step back through TickRunnable. Song downloads are watched
 * through downloadCompleted, with a 20 second timeout that returns to HomeScreenActivity.
 */
package com.dalsavia.games.singisking;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsavia.games.singisking.sdk.appserver.SWApp;
import com.dalsavia.games.singisking.sdk.appserver.error.SWAppException;
import com.dalsavia.games.singisking.sdk.appserver.response.AnswerPollResponse;
import com.google.analytics.tracking.android.EasyTracker;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;
import com.todddavies.components.progressbar.ProgressWheel;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SQSinglePlayerActivity extends Activity implements OnGameEvent,
		OnDownloadComplete {

	/**
	 * Click listener that dismisses the dialog it was built with on the first click, then drops
	 * the reference so later clicks do nothing.
	 */
	class FtueDialogListener implements OnClickListener {
		private Dialog dlg;

		FtueDialogListener(Dialog dlg) {
			this.dlg = dlg;
		}

		public void onClick(View v) {
			if (dlg != null) {
				dlg.dismiss();
			}
			dlg = null;
		}
	}

	/**
	 * Passed to startQuestionSetAnimation for the first question only. The game is started when
	 * the slide-in begins, so GL runs while the options are still moving in.
	 */
	class StartFirstQuestionListener implements AnimationListener {

		public void onAnimationEnd(Animation arg0) {
		}

		public void onAnimationRepeat(Animation arg0) {
		}

		public void onAnimationStart(Animation arg0) {
			startBattleGame();
		}
	}


	/**
	 * Posted by finishScoreUpdateAnimation when questions remain, so the next question set slides
	 * in only after the score and bonus animations have ended.
	 */
	class StartNewQuestion implements Runnable {

		public void run() {
			startQuestionSetAnimation(new StartNextQuestionListener());
		}
	}

	/**
	 * Used for every question after the first. When the slide-in begins it clears the wait flag,
	 * and if GL reports the current song is not ready it shows a blocking download dialog instead
	 * of continuing.
	 */
	class StartNextQuestionListener implements AnimationListener {

		public void onAnimationEnd(Animation arg0) {
		}

		public void onAnimationRepeat(Animation arg0) {
		}

		public void onAnimationStart(Animation arg0) {
			GL.setWaitforQuestion(false);
			if (!GL.isCurrentSongReady()) {
				try {
					pdia = new ProgressDialog(SQSinglePlayerActivity.this);
					pdia.setMessage(("Downloading Songs"));
					pdia.setCancelable(true);
					// Cancelling the dialog abandons the round the same way onBackPressed does: it
					// stops the song, opens HomeScreenActivity with a right slide and finishes
					// this activity.
					pdia.setOnCancelListener(new OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							GL.stopSong(false);
							Intent intent = new Intent(
									SQSinglePlayerActivity.this,
									HomeScreenActivity.class);
							startActivity(intent);
							overridePendingTransition(
									R.anim.activity_slide_in_right,
									R.anim.activity_slide_out_right);

							finish();
						}
					});
					pdia.setCanceledOnTouchOutside(false);

					// Showing the dialog and arming the timeout are posted together, so
					// isDownloadFail is set before DownloadFailRunnable can run. downloadCompleted
					// clears both again when the song arrives first.
					rxButton.post(new Runnable() {
						public void run() {
							isDownloadFail = true;
							// After 20000 ms DownloadFailRunnable checks isDownloadFail, and if it
							// is still true it gives up and leaves the screen.
							handler.postDelayed(DownloadFailRunnable, 20000);
							pdia.show();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	TextView album;
	TextView ansText;
	TextView nameText;
	/**
	 * Indexed 0 to 3 to match gameData.optionButtons, optionA to optionD and the zero-based index
	 * given to GL.buttonClick.
	 */
	Button optButtons[] = new Button[4];
	ImageView optImageViews[] = new ImageView[4];
	/**
	 * Five result markers, one per question. updateQuestionUI indexes them up to GL.maxQNum, so
	 * that value must not exceed 5.
	 */
	ImageView optTicks[] = new ImageView[5];
	ProgressWheel timer;

	TimeKeeper timekeeper;
	TextView player1_score;
	TextView player1Name;
	TextView question_type;

	View ffButton;
	View rxButton;
	View optionSet;
	View player_panel;
	View power_up_layout;
	View startCount;
	private View trivia_layout;

	/**
	 * True from timerFreeze until the next timerChange clears it. It is read by the freeze button
	 * listener to refuse a second freeze while one is active.
	 */
	Boolean timeFreeze = false;
	
	private boolean triviaFtueOn;

	/**
	 * True from initStartAnimation until the GO text finishes. While it is set, downloadCompleted
	 * ignores completed downloads.
	 */
	Boolean animationStart = false;

	GameLogic GL;
	private GameDataSingleton gameData;

	/**
	 * SoundPool sample ids, loaded in onCreate only when effects are on. Otherwise they stay 0 and
	 * playSound returns before using them.
	 */
	private int optionCorrect, optionWrong, player2Option, timeUp, usePowerUp,
			countDown, timerBar;
	ImageView freeze_time_icon;
	/**
	 * The ticker fields are written on the Timer thread in startTimeBoxTicker. tickerRunning is
	 * also read on the UI thread by finishScoreUpdateAnimation.
	 */
	private boolean tickerRunning;
	private int tickerDuration;
	private int tickerCount;
	private int barLength;
	private int tickerID;

	private PointsDataSingleton pointsData;
	private ProgressDialog pdia;

	private LeanplumActivityHelper helper;
	private SoundPool spool = null;
	/**
	 * Set when the download dialog is shown and cleared by downloadCompleted. DownloadFailRunnable
	 * acts only while it is still true.
	 */
	private boolean isDownloadFail = false;

	/**
	 * Runs before onCreate. It creates GL with this activity as its event target and registers the
	 * activity with the DownloadMgr singleton, so downloadCompleted can be called on this
	 * instance.
	 */
	public SQSinglePlayerActivity() {
		GL = new GameLogic(this);
		gameData = GameDataSingleton.getInstance();
		pointsData = PointsDataSingleton.getInstance();
		DownloadMgr.getInstance().attachListener(this);
	}

	@Override
	public void onLowMemory() {
		try {
			super.onLowMemory();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private com.leanplum.LeanplumActivityHelper getHelper() {
		if (helper == null) {
			helper = new LeanplumActivityHelper(this);
		}
		return helper;
	}

	@Override
	protected void onStart() {
		super.onStart();

		EasyTracker.getInstance().activityStart(this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, which is why the window flags
		// come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		// Increment Session Count
		PlayerDataSingleton.getInstance().addSessionCount();
		// The incremented session count is written back to the database on every creation of this
		// screen.
		SQResource.getDb().setPlayerData(PlayerDataSingleton.getInstance());

		setContentView(R.layout.trivia_p1);

		// Layout whose background reflects the answer state
		trivia_layout = findViewById(R.id.trivia_layout);

		getIntent();

		optButtons[0] = (Button) findViewById(R.id.optionA);
		optButtons[1] = (Button) findViewById(R.id.optionB);
		optButtons[2] = (Button) findViewById(R.id.optionC);
		optButtons[3] = (Button) findViewById(R.id.optionD);

		optImageViews[0] = (ImageView) findViewById(R.id.optionAImageView);
		optImageViews[1] = (ImageView) findViewById(R.id.optionBImageView);
		optImageViews[2] = (ImageView) findViewById(R.id.optionCImageView);
		optImageViews[3] = (ImageView) findViewById(R.id.optionDImageView);

		optTicks[0] = (ImageView) findViewById(R.id.player1_tick1);
		optTicks[1] = (ImageView) findViewById(R.id.player1_tick2);
		optTicks[2] = (ImageView) findViewById(R.id.player1_tick3);
		optTicks[3] = (ImageView) findViewById(R.id.player1_tick4);
		optTicks[4] = (ImageView) findViewById(R.id.player1_tick5);

		// The application context is stored rather than the activity, so gameData keeps no
		// reference to this short-lived screen.
		gameData.context = this.getApplicationContext();
		gameData.setNetworkType(networkType());

		ffButton = findViewById(R.id.fiftyButton);
		// Both power-up buttons start unclickable. setUpPowerup decides later whether they can be
		// used.
		ffButton.setClickable(false);
		ffButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				try {
					Leanplum.track("fifty_use");
				} catch (Exception e) {
					e.printStackTrace();

				}
				// Ignore click event when game is not in active mode
				if (!gameData.isQuestionOn())
					return;
				// The button is disabled before GL.fiftyClick so a fast second tap cannot use the
				// power-up twice. setUpPowerup may enable it again.
				ffButton.setClickable(false);
				GL.fiftyClick();
				Log.d("ff", "presssed");
			}
		});
		rxButton = findViewById(R.id.freezeButton);
		rxButton.setClickable(false);
		rxButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				try {
					Leanplum.track("time_freeze_use");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Ignore click event when game is not in active mode
				if (!gameData.isQuestionOn())
					return;

				Log.d("refresh", "Clicked");

				// GL.freezeButton() is evaluated before timeFreeze is checked, so it is called on
				// every click that passes the isQuestionOn test, even while a freeze is active.
				if (GL.freezeButton() == true && timeFreeze == false) {
					timerFreeze();
				}
			}
		});
		ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content)
				.getRootView();

		player1Name = (TextView) findViewById(R.id.player1_name);
		player1_score = (TextView) findViewById(R.id.player1_score);
		album = (TextView) findViewById(R.id.album_name_header);
		question_type = (TextView) findViewById(R.id.question_type);
		nameText = (TextView) findViewById(R.id.nameQuestion);
		optionSet = findViewById(R.id.optionSet);
		player_panel = findViewById(R.id.player_panel);
		power_up_layout = findViewById(R.id.power_up_layout);
		startCount = findViewById(R.id.startCount);
		ansText = (TextView) findViewById(R.id.ansText);
		ansText.setVisibility(View.INVISIBLE);
		// Read once here. The flag stays true for the whole round even after showAnsMsg marks the
		// FTUE as over, so every answer in this round gets the FTUE text.
		this.triviaFtueOn = SQFtueState.isFTUEOn(getApplicationContext(),
				SQFtueState.FTUE_TRIVIA_FEEDBACK);

		timer = (ProgressWheel) findViewById(R.id.pw_spinner);
		freeze_time_icon = (ImageView) findViewById(R.id.freeze_time_icon);
		freezeIconDisable();
		// The wheel starts empty (progress 0) with 10 as its text, before any question has begun.
		setTimerProgress(0, 10);

		// With effects off, spool stays null. Both playSound overloads check for null, so no sound
		// plays.
		if(!PlayerDataSingleton.getInstance().isFxSoundOff()) {
			this.spool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
			this.optionCorrect = spool.load(this, R.raw.correct_option, 1);
			this.optionWrong = spool.load(this, R.raw.wrong_option, 1);
			this.player2Option = spool.load(this, R.raw.player2_option, 1);
			this.timeUp = spool.load(this, R.raw.time_up, 1);
			this.usePowerUp = spool.load(this, R.raw.power_up_use, 1);
			this.countDown = spool.load(this, R.raw.count_down, 1);
			this.timerBar = spool.load(this, R.raw.timer_bar_single, 1);
		}
		loadAlbumData();
		initMeter();
		
		
		try {
			
				// Starts the intro chain: album and power-ups slide in, then the player panel,
				// then the 3-2-1 countdown, GO, and finally the first question.
				startViewLoadAnimation();
			} catch (Exception e) {
				e.printStackTrace();
				// If the intro cannot start, the player is sent back to the home screen instead of
				// being left on an empty board.
				onBackPressed();
			}

	}

	void freezeIconDisable() {
		freeze_time_icon.setVisibility(View.INVISIBLE);
	}

	void freezeIconEnable() {
		freeze_time_icon.setVisibility(View.VISIBLE);
		timer.setText("");
	}

	/**
	 * The text is the number drawn in the centre of the wheel. progress is in degrees, from 0 to
	 * 360.
	 */
	final void setTimerProgress(int progress, int text) {
		timer.setText("" + text);
		timer.setProgress(progress);
	}

	private void setPlayerName() {
		player1Name.setText("" + PlayerDataSingleton.getInstance().getFirstName());
	}

	private void setQuestion() {

		String questionText = gameData.getQuestionText();
		// The question type "Song Name", in any letter case, is shown as SONG. Other types are
		// shown as they come.
		if (questionText.equalsIgnoreCase("Song Name")) {
			questionText = "SONG";
		}
		question_type.setText("" + questionText);

		// In realtime mode, poll the other player's answer for this question.
		if( GameDataSingleton.getInstance().isRealtimeMode()) {
			pollAnswer();
		}
	}

	private void initMeter() {
		player1_score.setText("0");
	}

	void updateMeter(int newPt) {
		player1_score.setText("" + newPt);
	}

	void setAlbumName() {
		try {
			// Outside challenge mode the name comes from the user's own playlist by id. In
			// challenge mode it comes from the game's playlist. Any exception along either chain
			// shows ALBUM instead.
			if (!gameData.getChallengePlayerMode()) {
				album.setText(UserAlbumStore.getInstance()
						.getPlaylistFromId(
								GameDataSingleton.getInstance()
										.getCurrentPlaylistId()).getName()
						.toUpperCase(Locale.getDefault()));
			} else
				album.setText(gameData.getGame().getPlaylist().getName()
						.toUpperCase(Locale.getDefault()));
		} catch (Exception e) {
			album.setText("ALBUM");
		}
	}

	void loadAlbumData() {
		// Setting Header
		TextView album_name = (TextView) findViewById(R.id.album_name_header);
		// This fills the header at creation time. setAlbumName overwrites it when the album
		// slide-in ends.
		String albumName = GameDataSingleton.getInstance().getPlaylistTitle();
		if (albumName == null)
			albumName = "ALBUM";
		album_name.setText(albumName.toUpperCase(Locale.getDefault()));

		if (GameDataSingleton.getInstance().getPlaylistImage() != null) {
			album_name.setText(albumName.toUpperCase(Locale.getDefault()));
		}
	}

	/**
	 * Reports the connection type as a label. Mobile wins when it is connected or connecting.
	 * Otherwise the result is Wifi, both when Wi-Fi is up and when neither network is.
	 */
	public String networkType() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		State mobile = null;
		try {
			// getNetworkInfo returns null for a network type the device does not support, so the
			// mobile lookup is wrapped and leaves mobile null in that case.
			mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
					.getState();
		} catch (Exception e) {

		}
		State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		if (mobile == NetworkInfo.State.CONNECTED
				|| mobile == NetworkInfo.State.CONNECTING) {
			return "Mobile";
		} else if (wifi == NetworkInfo.State.CONNECTED
				|| wifi == NetworkInfo.State.CONNECTING) {
			return "Wifi";
		}
		return "Wifi";
	}

	@Override
	public void onBackPressed() {
		GL.stopSong(false);
		Intent intent = new Intent(this, HomeScreenActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_slide_in_right,
				R.anim.activity_slide_out_right);
		finish();
	}

	private void updateQuestionUI() {
		// Posted so the copy from gameData.optionButtons to the views always happens on the UI
		// thread, whatever thread raised EV_INVALIDATE.
		album.post(new Runnable() {
			public void run() {
				// just set buttons to correctly answered, player's ans,
				// wrong trivias

				for (int i = 0; i < 4; i++) {
					switch (gameData.optionButtons[i].getState()) {
					case DEFAULT:
						optButtons[i]
								.setBackgroundResource(R.drawable.trivia_option_default);
						optImageViews[i]
								.setBackgroundResource(R.color.transparent);
						break;
					case CORRECT:
						optButtons[i]
								.setBackgroundResource(R.drawable.trivia_option_green);
						optImageViews[i]
								.setBackgroundResource(R.drawable.tick_icon);
						// The clickability set here does not last. The next loop sets every
						// button's clickability from getActive(), and that value wins.
						optButtons[i].setClickable(false);
						break;
					case INCORRECT:
						optButtons[i]
								.setBackgroundResource(R.drawable.trivia_option_red);
						optImageViews[i]
								.setBackgroundResource(R.drawable.cross_icon);
						optButtons[i].setClickable(false);
						break;
					case PLAYERTWOUPDATE:
						optButtons[i]
								.setBackgroundResource(R.drawable.trivia_option_yellow);
						optImageViews[i]
								.setBackgroundResource(R.drawable.mfs_selected);
						break;
					default:
						break;
					}
				}

				for (int i = 0; i < 4; i++) {
					if (gameData.optionButtons[i].isVisible()) {
						optButtons[i].setVisibility(View.VISIBLE);
					} else {
						optButtons[i].setVisibility(View.INVISIBLE);
					}
					optButtons[i].setClickable(gameData.optionButtons[i]
							.getActive());
				}
				setQuestion();
				for (int i = 0; i < 4; i++) {
					// Both branches set the same text, so the length check does not change what is
					// shown.
					if (gameData.optionButtons[i].getText().length() >= 24) {
						optButtons[i].setText(gameData.optionButtons[i]
								.getText());
					} else {
						optButtons[i].setText(gameData.optionButtons[i]
								.getText());
					}
				}

				// Result codes 0, 1 and any unknown code show a grey circle, 2 shows a cross, and
				// 3 shows a tick.
				for (int i = 0; i < GL.maxQNum; i++) {
					int type = GL.result[i];
					switch (type) {
					case 0: // DEFAULT
						optTicks[i]
								.setImageResource(R.drawable.circle_lightgrey);
						break;
					case 1:
						optTicks[i]
								.setImageResource(R.drawable.circle_lightgrey);
						break;					
					case 2:
						optTicks[i].setImageResource(R.drawable.cross_icon);
						break;
					case 3: // CORRECT
						optTicks[i].setImageResource(R.drawable.tick_icon);
						break;
					default:
						optTicks[i]
								.setImageResource(R.drawable.circle_lightgrey);
					}


				}


				// setUpPowerup posts again, so the power-up counts are refreshed after this whole
				// runnable has finished.
				setUpPowerup();
			}
		});
	}

	private void updateFF(int count) {
		TextView tvf = (TextView) findViewById(R.id.numFiftyPowerup);
		tvf.setText("" + count);
	}

	private void updateRX(int count) {
		TextView tvf = (TextView) findViewById(R.id.numFreezePowerup);
		tvf.setText("" + count);
	}

	public void invalidate() {
	}

	/**
	 * Plays a sample once at the current music-stream volume and ignores the returned stream id.
	 * Nothing plays when spool is null.
	 */
	void playSound(int id) {
		if (spool == null) {
			return;
		}
		Log.d("SQSinglePlayerActivity:playSound", "sound id:" + id);
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		spool.play(id, volume, volume, 1, 0, 1f);
	}

	/**
	 * Keys: 0 and any unknown key give the default layer, 1 is green (correct), 2 is red (wrong or
	 * timeout), 4 is blue (freeze). Key 3 leaves the background unchanged.
	 */
	void setBattleBackground(int key) {

		switch (key) {
		case 0:
			trivia_layout
					.setBackgroundResource(R.drawable.newbackground_layer);
			break;
		case 1:
			trivia_layout.setBackgroundResource(R.drawable.trivia_bg_green);
			break;
		case 2:
			trivia_layout.setBackgroundResource(R.drawable.trivia_bg_red);
			break;
		case 3:
			break;
		case 4:
			trivia_layout.setBackgroundResource(R.drawable.trivia_bg_blue);
			break;
		default:
			trivia_layout
					.setBackgroundResource(R.drawable.newbackground_layer);
			break;
		}

	}

	/**
	 * Returns a string resource id for the FTUE answer text. Questions 1 to 5 each have a correct
	 * and a wrong text, for example 3 and correct gives ftue_correct_3. Any other number uses the
	 * first pair.
	 */
	int ftueTriviaFeedback(int qnum, boolean correct) {
		int ftueDrawable = R.string.ftue_wrong_1;
		switch (qnum) {
		case 1:
			if (correct)
				ftueDrawable = R.string.ftue_correct_1;
			else
				ftueDrawable = R.string.ftue_wrong_1;
			break;
		case 2:
			if (correct)
				ftueDrawable = R.string.ftue_correct_2;
			else
				ftueDrawable = R.string.ftue_wrong_2;
			break;
		case 3:
			if (correct)
				ftueDrawable = R.string.ftue_correct_3;
			else
				ftueDrawable = R.string.ftue_wrong_3;
			break;
		case 4:
			if (correct)
				ftueDrawable = R.string.ftue_correct_4;
			else
				ftueDrawable = R.string.ftue_wrong_4;
			break;
		case 5:
			if (correct)
				ftueDrawable = R.string.ftue_correct_5;
			else
				ftueDrawable = R.string.ftue_wrong_5;
			break;
		default:
			if (correct)
				ftueDrawable = R.string.ftue_correct_1;
			else
				ftueDrawable = R.string.ftue_wrong_1;
			break;
		}
		return ftueDrawable;

	}

	private void submitAnswer( final int questionId, final int optionId, final int time ) {

		// Runs the network call off the UI thread. Failures are only logged and the result is
		// always null, so the game carries on whether or not the submit succeeds.
		new AsyncTask<String, Void, Boolean>() {


			@Override
			protected Boolean doInBackground(String... strings) {

				try {
					// The question number sent is GL.questionCount as read on the background
					// thread. The option id is one-based, 1 to 4.
					SWApp.answerSubmit(GameDataSingleton.getInstance().getMatchId(), GL.questionCount, optionId, time);
				} catch (SWAppException e) {
					e.printStackTrace();
				}

				return null;
			}
		}.execute("");

	}



	private void pollAnswer() {

		// The question number is captured in the background step and handed to onPostExecute. That
		// way secondPlayerAnswer logs the question that was actually polled.
		new AsyncTask<String, Void, Boolean>() {

			private int questionCount;
			private AnswerPollResponse answerPoll;

			@Override
			protected Boolean doInBackground(String... strings) {

				try {
					Log.d("Realtime Multiplayer","Question Number : "+ GL.questionCount);
					questionCount = GL.questionCount;
					answerPoll = SWApp.answerPoll(GameDataSingleton.getInstance().getMatchId(), questionCount);

				} catch (SWAppException e) {
					// On failure answerPoll stays null and is still passed on. The catch in
					// secondPlayerAnswer absorbs the exception that follows.
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute( Boolean isOk ) {
				super.onPostExecute(isOk);

				secondPlayerAnswer(answerPoll, questionCount);
			}
		}.execute("");

	}

	/**
	 * Runs on the UI thread from onPostExecute. For now it only logs the other player's option and
	 * time.
	 */
	private void secondPlayerAnswer( final AnswerPollResponse pollResponse, int questionCount ) {

		try {

			Log.d("Realtime Multiplayer","Second Player question : "+questionCount);
			Log.d("Realtime Multiplayer","Second Player option : "+pollResponse.body.option);
			Log.d("Realtime Multiplayer","Second Player time : "+pollResponse.body.time);

		} catch ( Exception e ) {
			e.printStackTrace();
		}

	}

	void showAnsMsg(final boolean nextQuestion) {

		// The slide-out and the answer message below are both posted with a 500 ms delay from this
		// call, so they start at about the same time.
		endQuestionSetAnimation();
		ansText.postDelayed(new Runnable() {
			@Override
			public void run() {
				class AnsAnimationListener implements AnimationListener {
					/**
					 * Decides what happens when the message fade ends. A correct answer runs the
					 * time ticker. Anything else goes straight to the next question, or just
					 * clears the wait flag on the last one.
					 */
					boolean showTimeBox;
					{
						showTimeBox = false;
					}

					void showTimePopup(boolean show, float secs) {
						showTimeBox = show;

					}

					public void onAnimationStart(Animation arg0) {
					}

					public void onAnimationRepeat(Animation arg0) {
					}

					public void onAnimationEnd(Animation arg0) {

						ansText.setVisibility(View.GONE);
						// The ticker path leads on to the score animations, and
						// finishScoreUpdateAnimation starts the next question from there.
						if (showTimeBox) {
							startTimeBoxTicker();

						} else {
							if (nextQuestion) {
								setBattleBackground(0);
								startQuestionSetAnimation(new StartNextQuestionListener());
							} else {
								GL.setWaitforQuestion(false);
							}
						}
					}
				}
				AnsAnimationListener ansAnimListener = new AnsAnimationListener();

				int ansDrawable = 0;
				int key = 0;
				int sound = -1;
				GameDataSingleton.AnswerMessage type = gameData.getAnsMessage();
				Log.d("SQSinglePlayerActivity:", "show ans msg:"
						+ type.toString());
				// TIMEOUT never calls showTimePopup, so showTimeBox stays false and no ticker
				// runs. Any other type leaves ansDrawable at 0, so no animation runs and its end
				// step is never reached.
				switch (type) {
				case INCORRECT:
					ansDrawable = R.string.ans_oops;
					key = 2;
					sound = optionWrong;
					ansAnimListener
							.showTimePopup(false, gameData.getTimerProgress() / 10);
					break;
				case CORRECT:
					ansDrawable = R.string.ans_great;
					key = 1;
					sound = optionCorrect;
					ansAnimListener
							.showTimePopup(true, gameData.getTimerProgress() / 10);
					break;
				case TIMEOUT:
					ansDrawable = R.string.ans_time_up;
					key = 2;
					sound = timeUp;
					break;
				default:
					Log.d("SQSinglePlayerActivity:",
							"unknown show ans msg type:" + type.toString());
					break;
				}
				setBattleBackground(key);
				// FTUE text replaces the normal message only for answered questions, never for a
				// timeout.
				if (triviaFtueOn && (type != GameDataSingleton.AnswerMessage.TIMEOUT)) {
					ansDrawable = ftueTriviaFeedback(GL.questionCount,
							type == GameDataSingleton.AnswerMessage.CORRECT);
					// Mark the trivia FTUE as done so it is not shown again.
					SQFtueState.setFTUEOver(getApplicationContext(),
							SQFtueState.FTUE_TRIVIA_FEEDBACK);
				}
				// The answer_message animation fades the text, and its end hands control to
				// AnsAnimationListener.
				if (ansDrawable != 0) {
					ansText.setText(ansDrawable);

					ansText.setVisibility(View.VISIBLE);
					Animation animationFadeOut = AnimationUtils.loadAnimation(
							SQSinglePlayerActivity.this, R.anim.answer_message);

					animationFadeOut.setAnimationListener(ansAnimListener);
					ansText.startAnimation(animationFadeOut);
				}
				if (sound != -1) {
					playSound(sound);
				}
			}
		}, 500);

	}

	/**
	 * Sets only the background colour for the finished question: green for correct, red for wrong
	 * or timeout. It does not show the message text or sound that showAnsMsg adds.
	 */
	void afterQuestionEffects() {
		ansText.post(new Runnable() {
			public void run() {

				int key = 0;
				GameDataSingleton.AnswerMessage type = gameData.getAnsMessage();
				switch (type) {
				case INCORRECT:
					key = 2;
					break;
				case CORRECT:
					key = 1;
					break;
				case TIMEOUT:
					key = 2;
					break;
				default:
					Log.d("SQSinglePlayerActivity:",
							"unknown show ans msg type:" + type.toString());
					break;
				}
				setBattleBackground(key);

			}
		});
	}

	void playPowerUpEffects(){
	}
	
	public void timerChange() {
		timer.post(new Runnable() {
			public void run() {
				// The first timer change after a freeze ends the freeze here. It hides the icon,
				// clears rxPower's in-use flag and restores the default background before the new
				// value is drawn.
				if (timeFreeze) {
					Log.d("timerChange", "timer freeze enabled");
					timeFreeze = false;
					freezeIconDisable();
					if(gameData.rxPower.getInUse())
						gameData.rxPower.setInUse(false);
					setBattleBackground(0);
				}
				setTimerProgressDrawable();
				// Progress 0 to 100 is turned into wheel degrees and remaining seconds by the two
				// helpers below.
				setTimerProgress(progressInDegrees(gameData.getTimerProgress()), progressText(gameData.getTimerProgress()));
				gameData.getQuestionText();
			}
		});
	}

	/**
	 * For example, progress 25 gives 360 - 9000 / 100 = 270 degrees, progress 100 gives 0, and
	 * progress 0 gives a full 360.
	 */
	int progressInDegrees(int progress) {
		// convert timer progress (0 - 100) to rx circle progress (0 - 360)
		return 360 - progress * 360 / 100;
	}

	/**
	 * For example, progress 25 gives 25 / 10 + 1 = 3 seconds, progress 100 gives 11, and progress
	 * 0 gives 0.
	 */
	int progressText(int progress) {
		// convert timer progress (0 - 100) to remaining seconds
		return progress > 0 ? (progress / 10 + 1) : 0;
	}

	private void setTimerProgressDrawable() {

		int barColor = R.color.soft_green;
		// Green from 50 up, orange from 21 to 49, red at 20 or below. For example, 50 stays green
		// and 20 turns red.
		if (gameData.getTimerProgress() < 50 && gameData.getTimerProgress() > 20)
			barColor = R.color.soft_orange;
		else if (gameData.getTimerProgress() <= 20)
			barColor = R.color.text_red;
		timer.setTextColor(getResources().getColor(barColor));
        timer.invalidate();
	}

	/**
	 * Posted to the UI thread. It redraws the wheel at the current progress so the frozen value
	 * stays on screen, and the icon replaces the number.
	 */
	public void timerFreeze() {
		timer.post(new Runnable() {
			public void run() {
				timeFreeze = true;
				freezeIconEnable();
				setBattleBackground(4);
				timer.setProgress(progressInDegrees(gameData
						.getTimerProgress()));
			}
		});
	}

	void startNextQuestion() {
		// GL.nextQuestion runs one second after the timer-over event, on the UI thread through
		// ansText's queue.
		ansText.postDelayed(new Runnable() {
			public void run() {
				GL.nextQuestion();
			}
		},1000);
	}

	@Override
	public void gameEventCalled(GameEvent event) {
		// Once GL reaches GAME_OVER every event is dropped, so nothing here touches the views
		// after the game ends.
		if (GL.state == GameLogic.GameState.GAME_OVER)
			return;
		switch (event) {
		case EV_TIMER_OVER:
			startNextQuestion();
			break;
		case EV_INVALIDATE:
			updateQuestionUI();
			break;
		case EV_TIMERCHANGE:
			Log.d("SQSinglePlayerActivity", "EV_TIMERCHANGE");
			timerChange();
			break;
		case EV_SCORE_UPDATE:
			updateScore();
			break;
		case EV_PLAYER_TWO_UPDATE:
			playerTwoTimeout();
			break;
		case EV_POWERUP_ACTIVATE:
			setUpPowerup();
			break;
		case EV_ANS_UPDATE:
			// The boolean tells showAnsMsg whether another question follows. For example, with
			// maxQNum 5, question 5 passes false and the round stops after the feedback.
			showAnsMsg(GL.questionCount < GL.maxQNum);
			break;
		case EV_USE_POWERUP:
			playPowerUpEffects();
			break;
		// Falls through into default, which does nothing more.
		case EV_QUESTION_DONE:
			afterQuestionEffects();
		default:
			break;
		}

	}

	public void activatePowerup() {
		findViewById(R.id.fiftyButton).setClickable(true);
		findViewById(R.id.freezeButton).setClickable(true);

	}

	public void deactivatePowerup() {
		findViewById(R.id.fiftyButton).setClickable(false);
		findViewById(R.id.freezeButton).setClickable(false);
	}

	public void playerTwoTimeout() {
		Log.d("SQSinglePlayerActivity:playerTwoTimeout", "updating player2 button");
		findViewById(R.id.optionA).post(new Runnable() {
			public void run() {

				// check which button to change

				for (int i = 0; i < 4; i++) {
					// Only the first option in the PLAYERTWOUPDATE state is handled. The break
					// after it stops the search even when that button is not shown.
					if (gameData.optionButtons[i].getState() == GameDataSingleton.ButtonState.PLAYERTWOUPDATE) {

						if (optButtons[i].isShown()) {
							playSound(player2Option);
							Animation twoPlayerAnim = AnimationUtils
									.loadAnimation(
											SQSinglePlayerActivity.this,
											R.anim.shrink_fadein);
							twoPlayerAnim
									.setAnimationListener(new Animation.AnimationListener() {

										@Override
										public void onAnimationStart(
												Animation arg0) {

										}

										@Override
										public void onAnimationRepeat(
												Animation arg0) {

										}

										@Override
										public void onAnimationEnd(
												Animation arg0) {
											invalidate();

										}

									});
							optButtons[i].startAnimation(twoPlayerAnim);

						}
						break;
					}
				}

			}
		});
		invalidate();
	}

	public void setUpPowerup() {
		ffButton.post(new Runnable() {
			public void run() {
				// A power-up is clickable only when some remain, it is not already in use, and
				// gameData marks it usable.
				if (gameData.ffPower.getCount() > 0) {
					updateFF(gameData.ffPower.getCount());
					if( (!gameData.ffPower.getInUse()) && (gameData.ffPower.getUsableState()) ) {
						ffButton.setClickable(true);
					}
					else
					{
						ffButton.setClickable(false);
					}
				}
				else {
					// With no uses left, the button turns grey and shows 0. Nothing in this method
					// restores the background afterwards.
					ffButton.setBackgroundResource(R.drawable.rectangle_grey_light);
					updateFF(0);
					ffButton.setClickable(false);
				}

				if (gameData.rxPower.getCount() > 0) {
					updateRX(gameData.rxPower.getCount());
					if((!gameData.rxPower.getInUse()) && (gameData.rxPower.getUsableState())) {
						rxButton.setClickable(true);
					}
					else {
						rxButton.setClickable(false);
					}
				}
				else {
					rxButton.setBackgroundResource(R.drawable.rectangle_grey_light);
					updateRX(0);
					rxButton.setClickable(false);
				}

			}
		});
	}

	/**
	 * Reached on EV_SCORE_UPDATE. It ends this screen and opens BattleResultNew with a left slide.
	 */
	public void updateScore() {
			Intent i = new Intent();
			Log.v("SQSinglePlayerActivity done", "Going to BattleResult class");
			i.setClass(SQSinglePlayerActivity.this, BattleResultNew.class);
			startActivity(i);
			overridePendingTransition(R.anim.activity_slide_in_left,
					R.anim.activity_slide_out_left);
			finish();
	}

	public void ButtonOnClick(View v) {
		int id = v.getId();
		// Ignore click event when game is not in active mode
		if (!gameData.isQuestionOn())
			return;
		// The elapsed time is read before GL.buttonClick, so the value sent in realtime mode
		// reflects the moment of the tap.
		int time  = GL.timeKeeper.getTime();
		if (id == R.id.optionA) {
			if( GameDataSingleton.getInstance().isRealtimeMode() ) {
				// Option A is sent to the server as 1 but given to GL as index 0. B to D follow
				// the same plus-one mapping.
				submitAnswer( GL.questionCount, 1, time );
			}
			GL.buttonClick(0);
		} else if (id == R.id.optionB) {
			if( GameDataSingleton.getInstance().isRealtimeMode() ) {
				submitAnswer( GL.questionCount, 2, time );
			}
			GL.buttonClick(1);
		} else if (id == R.id.optionC) {
			if( GameDataSingleton.getInstance().isRealtimeMode() ) {
				submitAnswer( GL.questionCount, 3, time );
			}
			GL.buttonClick(2);
		} else if (id == R.id.optionD) {
			if( GameDataSingleton.getInstance().isRealtimeMode() ) {
				submitAnswer( GL.questionCount, 4, time );
			}
			GL.buttonClick(3);
		}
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
		// Leaving the screen, even briefly, stops the game and finishes the activity. A paused
		// round is never resumed.
		GL.stopGame();
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		getHelper().onStop();

		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			// Removes a pending download timeout so it cannot fire onBackPressed on a destroyed
			// activity.
			handler.removeCallbacks(DownloadFailRunnable);
			if (spool != null) {
				// Releasing the pool frees the loaded samples. Setting spool to null makes later
				// playSound calls return early.
				spool.release();
				spool = null;
			}
			// Starts from the content view and clears drawable callbacks through the whole view
			// tree.
			unbindDrawables(findViewById(android.R.id.content));
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void unbindDrawables(View view) {
		if (view == null)
			return;
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		// AdapterView does not support removeAllViews, so its children are neither visited nor
		// removed.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	/**
	 * Acts only outside the intro animations, while GL.isSongReady is false and
	 * GL.isCurrentSongReady() is true. isDownloadFail is cleared and the pending 20 s timeout
	 * removed before the dismiss, so it does not cut short a later wait.
	 */
	@Override
	public void downloadCompleted(DataFile df) {
		if (!animationStart) {
			if (!GL.isSongReady) {
				Log.d("SQSinglePlayerActivity:downloadCompleted", " wating for song");
				if (GL.isCurrentSongReady()) {
					if (pdia != null ) {
						isDownloadFail=false;
						handler.removeCallbacks(DownloadFailRunnable);
						pdia.dismiss();
						pdia=null;
					}
					Log.d("SQSinglePlayerActivity:downloadCompleted", " start the next question");
					// GL.startNextQuestion is called whenever GL reports the current song ready
					// outside the intro, whether or not the dialog was showing.
					GL.startNextQuestion();
				}
			}
		}
	}

	/**
	 * Blanks all four options back to the default look and hides the question texts. It runs when
	 * the slide-out ends, so the next question starts from an empty set.
	 */
	void initQuestionSetDefault() {
		freezeIconDisable();
		for (int i = 0; i < 4; i++) {
			optButtons[i]
					.setBackgroundResource(R.drawable.trivia_option_default);
			optImageViews[i].setBackgroundResource(R.color.transparent);
			optButtons[i].setText("");
			optButtons[i].setVisibility(View.VISIBLE);
		}
		question_type.setText("");
		question_type.setVisibility(View.INVISIBLE);
		nameText.setVisibility(View.INVISIBLE);

	}

	/**
	 * After a 500 ms post delay it shows the question set and resets the wheel to full. The set
	 * then slides in for 400 ms after a 300 ms start offset, with the caller's listener attached.
	 */
	void startQuestionSetAnimation(AnimationListener animListener) {
		ansText.postDelayed(new Runnable() {
			public void run() {
				View question_set = findViewById(R.id.question_set);
				question_set.setVisibility(View.VISIBLE);
				setTimerProgress(360, 10);
				Animation animationLTR = AnimationUtils.loadAnimation(
						SQSinglePlayerActivity.this, R.anim.left_to_right);
				animationLTR.setDuration(400);
				animationLTR.setStartOffset(300);
				animationLTR.setAnimationListener(animListener);

				optionSet.setVisibility(View.VISIBLE);
				question_type.setVisibility(View.VISIBLE);
				nameText.setVisibility(View.VISIBLE);
				ansText.setVisibility(View.INVISIBLE);
				question_set.startAnimation(animationLTR);
			}
		}, 500);

	}

	/**
	 * After a 500 ms post delay the question set slides out over 300 ms. It is then hidden and
	 * reset through initQuestionSetDefault.
	 */
	void endQuestionSetAnimation() {
		ansText.postDelayed(new Runnable() {
			public void run() {
				View question_set = findViewById(R.id.question_set);
				Animation animationLTR = AnimationUtils.loadAnimation(
						SQSinglePlayerActivity.this, R.anim.right_to_left);
				animationLTR.setDuration(300);
				animationLTR.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						optionSet.setVisibility(View.INVISIBLE);
						question_type.setVisibility(View.INVISIBLE);
						nameText.setVisibility(View.INVISIBLE);
						initQuestionSetDefault();
					}
				});
				question_set.startAnimation(animationLTR);
			}
		}, 500);

	}

	// Starting the game with a 3-2-1-GO animation.
	void startCountDownAnimation() {
		// At 800 ms with two repeats the animation runs three times, about 2.4 s, showing 3, then
		// 2, then 1.
		Animation animationCount = AnimationUtils.loadAnimation(this,
				R.anim.start_count);
		animationCount.setDuration(800);
		animationCount.setRepeatCount(2);
		class StartCountDownListener implements AnimationListener {
			int count = 2;

			@Override
			public void onAnimationEnd(Animation animation) {
				// count reaches 0 only after both repeats, so GO is shown just once, after the
				// last number.
				if (count == 0) {
					startAnimationText();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// The first repeat shows 2 and the second shows 1, each with the countdown sound.
				// The sound before startAnimation covers the 3.
				if (count > 0) {
					((TextView) startCount).setText("" + count--);
				}
				playSound(countDown);
			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		}
		;
		animationCount.setAnimationListener(new StartCountDownListener());
		((TextView) startCount).setText("3");
		startCount.setVisibility(View.VISIBLE);
		playSound(countDown);
		startCount.startAnimation(animationCount);
	}

	void startAnimationText() {
		Animation animationCount = AnimationUtils.loadAnimation(this,
				R.anim.start_count);
		animationCount.setDuration(800);
		class StartCountDownListener implements AnimationListener {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing animationStart here lets downloadCompleted act from this point on.
				animationStart = false;
				startCount.setVisibility(View.INVISIBLE);
				for (int i = 0; i < 4; i++) {
					optImageViews[i]
							.setBackgroundResource(R.color.transparent);
				}
				startQuestionSetAnimation(new StartFirstQuestionListener());

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		}
		;
		animationCount.setAnimationListener(new StartCountDownListener());
		((TextView) startCount).setText(R.string.count_start);
		playSound(countDown);
		startCount.setVisibility(View.VISIBLE);
		startCount.startAnimation(animationCount);
	}

	// Starts a top_to_bottom animation for the player panel.
	void startPlayerPanelAnimation() {
		Animation topToBottom1 = AnimationUtils.loadAnimation(this,
				R.anim.top_to_bottom);
		topToBottom1.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// The countdown is posted rather than called directly, so it starts after this
			// animation callback has returned.
			public void onAnimationEnd(Animation animation) {
				setPlayerName();
				ansText.post(new Runnable() {
					public void run() {
						startCountDownAnimation();
					}
				});
			}
		});
		player_panel.setVisibility(View.VISIBLE);
		player_panel.startAnimation(topToBottom1);

	}

	void initStartAnimation() {
		// Hides everything that the intro chain brings back in order, and marks the intro as
		// running.
		animationStart = true;
		album.setVisibility(View.INVISIBLE);
		question_type.setVisibility(View.INVISIBLE);
		nameText.setVisibility(View.INVISIBLE);
		optionSet.setVisibility(View.INVISIBLE);
		player_panel.setVisibility(View.INVISIBLE);
		power_up_layout.setVisibility(View.INVISIBLE);
		startCount.setVisibility(View.INVISIBLE);

	}

	// Starts the load animations for the powerups and the album name.
	void startViewLoadAnimation() {
		initStartAnimation();
		Animation topToBottom = AnimationUtils.loadAnimation(this,
				R.anim.top_to_bottom);
		Animation bottomToTop = AnimationUtils.loadAnimation(this,
				R.anim.bottom_to_top);
		topToBottom.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// The album name and power-up counts are filled only after the slide-in, then the
			// player panel animation starts.
			public void onAnimationEnd(Animation animation) {

				setAlbumName();
				updateRX(gameData.rxPower.getCount());
				updateFF(gameData.ffPower.getCount());
				startPlayerPanelAnimation();
			}
		});
		album.setVisibility(View.VISIBLE);
		album.startAnimation(topToBottom);

		power_up_layout.setVisibility(View.VISIBLE);
		power_up_layout.startAnimation(bottomToTop);

	}

	void showOptionsFtuePowerUps() {
	}

	void showffFtuePowerUps() {
	}

	void showddFtuePowerUps() {
	}

	void showrxFtuePowerUps() {
	}

	void showStartFtuePowerUps() {
	}

	// Starting the game after all the loading animations.
	void startBattleGame() {
		setGameBattleOn();
	}

	// Starting the GameLogic loop.
	void setGameBattleOn() {
		try {
			// Any exception from starting the game is only logged, so the screen stays where it
			// is.
			GL.startGameSinglePlayer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Animates the normal score, then shows the bonus points.
	void startNumberUpdate() {
		// First step of the score sequence, reached from TickRunnable when the ticker hits 0. It
		// shows the normal score, and its end leads into updateBonusPoints.
		Animation alphaAnim = AnimationUtils.loadAnimation(this,
				R.anim.scale_normal_rev);
		AnimationListener listener = new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				playSound(optionCorrect);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				updateBonusPoints();
			}
		};
		alphaAnim.setAnimationListener(listener);
		player1_score.setText(Integer.toString(pointsData.getNormalScore()));
		player1_score.startAnimation(alphaAnim);
	}

	/**
	 * Resets the background, then either queues the next question or, on the last one, only clears
	 * the wait flag. Nothing happens while the ticker is still running.
	 */
	void finishScoreUpdateAnimation() {
		setBattleBackground(0);
		if (!tickerRunning) {
			if (GL.questionCount < GL.maxQNum) {
				player1_score.post(new StartNewQuestion());
			} else {
				GL.setWaitforQuestion(false);
			}
		}
	}

	/**
	 * Shows the total score with the same scale effect, then hides the streak layout and finishes
	 * the score sequence.
	 */
	void updateBonusScore() {
		Animation alphaAnim = AnimationUtils.loadAnimation(this,
				R.anim.scale_normal_rev);
		AnimationListener listener = new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				playSound(optionCorrect);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.streakLayout).setVisibility(View.GONE);
				finishScoreUpdateAnimation();
			}
		};
		alphaAnim.setAnimationListener(listener);
		player1_score.setText(Integer.toString(pointsData.totalScore));
		player1_score.startAnimation(alphaAnim);
	}

	void updateBonusPoints() {
		// With no bonus (below 1) the streak animation is skipped and the sequence finishes at
		// once.
		if (pointsData.getBonusScore() < 1) {
			finishScoreUpdateAnimation();
			return;
		}
		View streakLayout = findViewById(R.id.streakLayout);
		streakLayout.setVisibility(View.VISIBLE);
		TextView bonusCount = (TextView) findViewById(R.id.bonusCount);
		bonusCount.setText("" + pointsData.getBonusScore());
		Animation alphaAnim = AnimationUtils.loadAnimation(this,
				R.anim.answer_message);
		AnimationListener listener = new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				updateBonusScore();
			}
		};
		alphaAnim.setAnimationListener(listener);
		streakLayout.startAnimation(alphaAnim);
	}

	void startTimeBoxTicker() {
		// A new Timer thread is made for each correct answer and cancelled on its last tick.
		final Timer tickTimer = new Timer("tickTimer");
		tickerCount = 0;
		tickerRunning = true;
		barLength = gameData.getTimerProgress();
		// For example, barLength 60 gives 1500 ms, barLength 25 gives 1000 ms, and barLength 8
		// gives 800 ms. barLength 0 gives 0, so the first tick already ends the ticker.
		tickerDuration = barLength >= 40 ? (barLength * 100 / 4)
				: (barLength > 10 ? 1000 : barLength * 100);
		Log.d("startTimeBoxTicker", "tickerDuration:" + tickerDuration);
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				// Each tick adds 100 ms. On the UI thread the wheel moves from barLength down to
				// 0. For example, with 1500 ms and barLength 60, tick 500 shows 60 - 20 = 40.
				tickerCount += 100;
				Log.d("TickerTimerProgress1", "tickerCount:" + tickerCount);
				if (tickerCount >= tickerDuration) {
					Log.d("TickerTimerProgress", "tickerCount:" + tickerCount);
					// tickerRunning is cleared before the final runnable is posted, so
					// finishScoreUpdateAnimation sees false when the score chain reaches it.
					tickTimer.cancel();
					tickerRunning = false;
					if (spool != null) {
						spool.stop(tickerID);
					}
					TickRunnable tickRunnable = new TickRunnable(
							SQSinglePlayerActivity.this);
					tickRunnable.setTickerProgress(0);
					// Progress 0 makes TickRunnable start startNumberUpdate on the UI thread.
					album.post(tickRunnable);

				} else {
					// compute progress
					int tickprogress = (int) (((tickerCount * 1.0f) / tickerDuration) * barLength);
					// convert from progress to timer progressbar offset
					tickprogress = barLength - tickprogress;
					Log.d("TickerTimerProgress", "tickprogress:" + tickprogress
							+ " tickerCount:" + tickerCount + " barLength:"
							+ barLength);
					TickRunnable tickRunnable = new TickRunnable(
							SQSinglePlayerActivity.this);
					tickRunnable.setTickerProgress(tickprogress);
					album.post(tickRunnable);
				}
			}
		};

		// A loop count of -1 makes SoundPool repeat the ticker sound until spool.stop(tickerID) is
		// called on the final tick.
		tickerID = playSound(timerBar, -1);
		// First tick after 50 ms, then one every 100 ms.
		tickTimer.schedule(timerTask, 50, 100);
	}

	/**
	 * Same as playSound but with a loop count. It returns the SoundPool stream id, or -1 when
	 * effects are off.
	 */
	private int playSound(int id, int loop) {
		if (spool == null) {
			return -1;
		}
		Log.d("SQSinglePlayerActivity:playSound", "sound id:" + id);
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		return spool.play(id, volume, volume, 1, loop, 1f);
	}

    /**
     * Created during field initialisation, so it is tied to the thread that constructs the
     * activity.
     */
    private Handler handler = new Handler();

    /**
     * Fires 20 s after the download dialog is shown. It acts only if downloadCompleted has not
     * cleared isDownloadFail by then: it dismisses the dialog, shows a toast and returns home
     * through onBackPressed.
     */
    private Runnable DownloadFailRunnable = new Runnable() {
        public void run() {
            try {
				if (isDownloadFail) {
					if (pdia != null && pdia.isShowing()) {
						pdia.dismiss();
					}
					Toast.makeText(
							SQSinglePlayerActivity.this,
							"Please check your internet connection",
							Toast.LENGTH_SHORT).show();
					onBackPressed();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
      };

}
