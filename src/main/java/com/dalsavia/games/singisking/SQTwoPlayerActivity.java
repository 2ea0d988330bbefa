/*
 * Runs one two-player song-trivia battle on screen, drawing what GameLogic (GL) and the
 * GameDataSingleton and PointsDataSingleton objects hold and reacting to the events GL sends
 * through gameEventCalled. onCreate binds the views and loads sounds, then startViewLoadAnimation
 * starts a chain of animations: album and power-up bar slide in, then the player panel, a 3-2-1
 * countdown and a start text, and finally the question set, whose start calls GL.challengeGame.
 * After each answer, showAnsMsg slides the question set out and shows feedback. It then runs the
 * time-box ticker, animates the opponent's score, or brings in the next question.
 * downloadCompleted resumes a question that was waiting for its song, and a 20 s check sends the
 * player home if the song never arrives. The flags animationStart, nextQuestion, timeFreeze and
 * isDownloadFail, and the dialog pdia, are shared across these callbacks.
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
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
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

import com.google.analytics.tracking.android.EasyTracker;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;
import com.todddavies.components.progressbar.ProgressWheel;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives game events through gameEventCalled (OnGameEvent) and song download notices through
 * downloadCompleted (OnDownloadComplete).
 */
public class SQTwoPlayerActivity extends Activity  implements OnGameEvent, OnDownloadComplete {
	
	TextView question_type;
	private  int barLength;
	TextView album;
	TextView nameText;
	TimeKeeper timekeeper;
	/**
	 * Indexes 0-3 here match gameData.optionButtons and the index passed to GL.buttonClick.
	 */
	Button[] optButtons = new Button[4];
	ImageView[] optImageViews = new ImageView[4];
	/**
	 * One result marker per question for player one; updateQuestionUI indexes these up to
	 * GL.maxQNum, so that count must not exceed 5.
	 */
	ImageView[] optTicks = new ImageView[5];
	/**
	 * The same five markers for player two, filled from GL.resultP2.
	 */
	ImageView[] optTicks2 = new ImageView[5];
	TextView ansText;
	/**
	 * Set by timerFreeze and cleared on the next timer change; while true, the freeze button's
	 * handler does not freeze again.
	 */
	Boolean timeFreeze = false;
	TextView player1_score;
	TextView player2_score;
	View ffButton;
	View rxButton;
	/**
	 * SoundPool ids from onCreate; they stay 0 when effects sound is off, and in that case spool
	 * is null and playSound does nothing.
	 */
	private int optionCorrect;
	private int optionWrong;
	private int player2Option;
	private int timeUp;
	private int usePowerUp;
	View power_up_layout;
	View trivia_layout;
	ImageView freeze_time_icon;
	
	TextView player1Name;
	TextView player2Name;
	
	ProgressWheel timer;
	
	private ProgressDialog pdia ;
	
	private int countDown;
	private int timerBar;
	/**
	 * Whether another question follows the current one; showAnsMsg sets it from questionCount <
	 * maxQNum, and startQuestionSetAnimation sets it back to true.
	 */
	protected boolean nextQuestion;
	/**
	 * True while the intro animations run; downloadCompleted ignores downloads until
	 * startAnimationText's end sets it false.
	 */
	Boolean  animationStart = true;
	
	View player_panel;
	View startCount;
	View optionSet;

	// time box ticker state
	private int tickerDuration;
	/**
	 * Milliseconds elapsed, in 100 ms steps; written from the Timer thread in startTimeBoxTicker.
	 */
	private int tickerCount;
	/**
	 * Stream id returned by SoundPool.play for the looping tick sound, used to stop it when the
	 * ticker ends.
	 */
	private int tickerID;
	private boolean tickerRunning;
	
	/**
	 * Read once in onCreate; when true, answer feedback shows per-question tutorial strings, and
	 * the first non-timeout answer marks that tutorial as done.
	 */
	private boolean triviaFtueOn;
	
	
	/**
	 * Built as a field initializer, so GL exists before onCreate and can call back into this
	 * activity from then on.
	 */
	GameLogic GL = new GameLogic(this);
	private LeanplumActivityHelper helper;
	private GameDataSingleton gameData = GameDataSingleton.getInstance();
	private PointsDataSingleton pointsData = PointsDataSingleton.getInstance();
	
	/**
	 * Registers for download notices at construction, before any view exists; downloadCompleted
	 * relies on animationStart being true until the intro ends.
	 */
	public SQTwoPlayerActivity() {
		super();
		DownloadMgr.getInstance().attachListener(this);
	}


    /**
     * Created lazily so that onResume, onPause and onStop all share one helper instance.
     */
    private LeanplumActivityHelper getHelper() {
        if (helper == null) {
            helper = new LeanplumActivityHelper(this);
        }
        return helper;
    }

    
    /**
     * Exceptions from the framework call or the collection request are printed and swallowed.
     */
    @Override
	public void onLowMemory() {
		try {
			super.onLowMemory();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this); 
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		// The session count is increased and written to the database each time this screen is
		// created.
		PlayerDataSingleton.getInstance().addSessionCount();
		(SQResource.getDb()).setPlayerData(PlayerDataSingleton.getInstance());

		//creates questions set for view
		setContentView(R.layout.trivia_p2);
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

		//optTicks on left
		optTicks[0] = (ImageView) findViewById(R.id.player1_tick1);
		optTicks[1] = (ImageView) findViewById(R.id.player1_tick2);
		optTicks[2] = (ImageView) findViewById(R.id.player1_tick3);
		optTicks[3] = (ImageView) findViewById(R.id.player1_tick4);
		optTicks[4] = (ImageView) findViewById(R.id.player1_tick5);

		optTicks2[0] = (ImageView) findViewById(R.id.player2_tick1);
		optTicks2[1] = (ImageView) findViewById(R.id.player2_tick2);
		optTicks2[2] = (ImageView) findViewById(R.id.player2_tick3);
		optTicks2[3] = (ImageView) findViewById(R.id.player2_tick4);
		optTicks2[4] = (ImageView) findViewById(R.id.player2_tick5);
		
		// Gives the shared game data the application context and the current network kind, read
		// before any question starts.
		gameData.context = this.getApplicationContext();
		gameData.setNetworkType(networkType());
		
		ffButton = findViewById(R.id.fiftyButton);
		// Stays unclickable until setUpPowerup enables it from the power-up state.
		ffButton.setClickable(false);
		ffButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				try {
					//Track LeanPlum here
					Leanplum.track("fifty_use");	
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Taps outside an active question are dropped; the button is disabled before
				// GL.fiftyClick so a second tap cannot apply the power-up twice.
				if(!gameData.isQuestionOn())return;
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
					//Track LeanPlum here
					Leanplum.track("time_freeze_use");	
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(!gameData.isQuestionOn()) return;
				Log.d("refresh", "Clicked");
				// Freezes only when GL accepts the use and no freeze is already showing.
				if (GL.freezeButton() && !timeFreeze) {						
					timerFreeze();
				}
			}
		});

		ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content)
				.getRootView();


		player1Name = (TextView) findViewById(R.id.player1_name);
		player1_score = (TextView) findViewById(R.id.player1_score);

		player2Name = (TextView) findViewById(R.id.player2_name);
		player2_score = (TextView) findViewById(R.id.player2_score);

		album = (TextView) findViewById(R.id.album_name_header);
		question_type = (TextView) findViewById(R.id.question_type);
		nameText = (TextView) findViewById(R.id.nameQuestion);
		optionSet = findViewById(R.id.optionSet);
		player_panel = findViewById(R.id.player_panel);

		power_up_layout = findViewById(R.id.power_up_layout);
		startCount = findViewById(R.id.startCount);

		ansText = (TextView) findViewById(R.id.ansText);
		ansText.setVisibility(View.INVISIBLE);
		triviaFtueOn = SQFtueState.isFTUEOn(this.getApplicationContext(), SQFtueState.FTUE_TRIVIA_FEEDBACK);
		timer = (ProgressWheel) findViewById(R.id.pw_spinner);
		freeze_time_icon = (ImageView) findViewById(R.id.freeze_time_icon);
		freezeIconDisable();

		// Starts with an empty ring and the digit 10 before any timer event arrives.
		setTimerProgress(0,10);
		// Sounds load only when effects are on; otherwise spool stays null and every playSound
		// call returns at once.
		if(PlayerDataSingleton.getInstance().isFxSoundOff() == false )
		{
			spool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
			optionCorrect = spool.load(this,R.raw.correct_option, 1);
			optionWrong = spool.load(this,R.raw.wrong_option, 1);
			player2Option = spool.load(this,R.raw.player2_option, 1);
			timeUp = spool.load(this,R.raw.time_up, 1);
			usePowerUp = spool.load(this,R.raw.power_up_use, 1);
			countDown = spool.load(this,R.raw.count_down,1);
			timerBar = spool.load(this,R.raw.timer_bar_single, 1);
		}

		loadAlbumData();
		initMeter();
		// If the intro chain throws while starting, the player is sent back home.
		try {
			startViewLoadAnimation();
		}catch (Exception e) {
			e.printStackTrace();
			this.onBackPressed();
		}
	}
	
	void freezeIconDisable()
	{
		freeze_time_icon.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Clears the timer digits so the freeze icon takes their place in the wheel.
	 */
	void freezeIconEnable()
	{
		freeze_time_icon.setVisibility(View.VISIBLE);
		timer.setText("");
	}
	
	/**
	 * progress is an angle in degrees for the wheel (0-360), text is the number shown inside it.
	 */
	final void setTimerProgress(int progress,int text)
	{
		timer.setText(""+text);
		timer.setProgress(progress);
		
	}
	

	private void setPlayerName() {
		player1Name.setText("" + PlayerDataSingleton.getInstance().getFirstName());
	}
	
	/**
	 * Copies the opponent's name from the current challenge into gameData, then shows at most six
	 * characters; null shows "Unknown". For example, "ABCDEFGH" shows as "ABCDEF".
	 */
	void setPlayer2Name()
	{
		gameData.setSecondPlayerName(gameData.getCurrentChallenge().getOppntName());
		String name = gameData.getSecondPlayerName();
		if(name == null)
		{
			name = "Unknown";
		}
		if(name.length() >= 6)
		{
			player2Name.setText(name.subSequence(0, 6));
		}
		else
		{
			player2Name.setText(name);
		}
			
	}

	/**
	 * "Song Name" in any letter case is shown as "SONG"; other question types are shown unchanged.
	 */
	private void setQuestion() {
		String questionText = gameData.getQuestionText();
		if (questionText.equalsIgnoreCase("Song Name"))
			questionText = "SONG";
		question_type.setText("" + questionText);
	}

	private void initMeter() {
		player1_score.setText("0");
		player2_score.setText("0");
	}

	void updateMeter(int newPt) {
		player1_score.setText("" + newPt);
	}

	void updatePlayer2Meter(int newPt) {
		player2_score.setText("" + newPt);
	}


	/**
	 * Outside challenge mode the name comes from the user's playlist with the current id; in
	 * challenge mode it comes from the game's playlist. Any exception, such as a null lookup,
	 * falls back to "ALBUM".
	 */
	void setAlbumName() {
		try {
			if (!gameData.getChallengePlayerMode()) {
				album.setText(UserAlbumStore
						.getInstance()
						.getPlaylistFromId(
								GameDataSingleton.getInstance()
								.getCurrentPlaylistId()).getName()
								.toUpperCase(Locale.getDefault()));
			} else {
				album.setText((gameData.getGame().getPlaylist().getName())
						.toUpperCase(Locale.getDefault()));
			}
		} catch (Exception e) {
			album.setText("ALBUM");
		}
	}

	/**
	 * Sets the header from the playlist title in upper case, or "ALBUM" when there is no title.
	 */
	void loadAlbumData() {

		TextView album_name = (TextView) findViewById(R.id.album_name_header);
		String albumName = (GameDataSingleton.getInstance()
				.getPlaylistTitle()); // get albumname

		if (albumName == null)
			albumName = "ALBUM";
		album_name.setText((albumName).toUpperCase(Locale.getDefault()));	
		
		if ((GameDataSingleton.getInstance()
				.getPlaylistImage()) != null) { // albumimagebitmap
			album_name.setText((albumName).toUpperCase(Locale.getDefault()));
		}
	}
	/**
	 * Reports "Mobile" when the mobile network is connected or connecting; every other case
	 * returns "Wifi".
	 */
	public String networkType()
	{
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		//mobile
		NetworkInfo.State mobile = null;
		// getNetworkInfo returns null for a type the device lacks, so the mobile lookup is guarded
		// and leaves mobile null in that case.
		try{
			mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		}
		catch(Exception ex)
		{
			
		}
		//wifi
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if ((mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING))
		{
			return "Mobile";
		}
		//wifi
		else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) 
		{
			return "Wifi";
		}
		else return "Wifi";
			
	}
	

	/**
	 * Stops the song, returns to the home screen with a rightward slide and ends this activity.
	 * Both the download-failure check and a failed intro also use this path.
	 */
	@Override
	public void onBackPressed() {
		GL.stopSong(false);
		Intent intent = new Intent(this, HomeScreenActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_slide_in_right,
				R.anim.activity_slide_out_right);
		this.finish();
	}

	/**
	 * All view changes are posted through a view so they run on the UI thread.
	 */
	private void updateQuestionUI() {
		this.album.post(new Runnable() {
			public void run() {
				int i;
				for (i = 0; i < 4; i++) {
					// Maps each option's state to a background and icon; DEFAULT and
					// PLAYERTWOUPDATE look alike.
					switch (gameData.optionButtons[i].getState()) {
					case DEFAULT:
					case PLAYERTWOUPDATE:
						optButtons[i]
								.setBackgroundResource(R.drawable.trivia_option_default);
						optImageViews[i].setBackgroundResource(R.color.transparent);
						break;
					case CORRECT:
						optButtons[i]
								.setBackgroundResource(R.drawable.trivia_option_green);
						optImageViews[i].setBackgroundResource(R.drawable.tick_icon);
						optButtons[i].setClickable(false);
						break;
					case INCORRECT:
						optButtons[i]
								.setBackgroundResource(R.drawable.trivia_option_red);
						optImageViews[i].setBackgroundResource(R.drawable.cross_icon);
						optButtons[i].setClickable(false);
						break;
					}
				}

				// Runs after the state loop, so getActive has the final say on clickability, even
				// for options just marked CORRECT or INCORRECT.
				for (i = 0; i < 4; i++) {
					if (gameData.optionButtons[i].isVisible()) {
						optButtons[i].setVisibility(View.VISIBLE);
					} else {
						optButtons[i].setVisibility(View.INVISIBLE);
					}
					optButtons[i]
							.setClickable(gameData.optionButtons[i].getActive());
				}

				setQuestion();

				for (i = 0; i < 4; i++) {
					if (gameData.optionButtons[i].getText().length() >= 24) {
						optButtons[i].setText(gameData.optionButtons[i].getText());
					} else
						optButtons[i].setText(gameData.optionButtons[i].getText());
				}

				// Result codes: 2 shows a cross, 3 a tick, and 0, 1 or any other value a grey
				// circle.
				for (i = 0; i < GL.maxQNum; i++) {
					int type = GL.result[i];
					switch (type) {
					case 0:	
						optTicks[i].setImageResource(R.drawable.circle_lightgrey);
						break;
					case 1:
						optTicks[i].setImageResource(R.drawable.circle_lightgrey);
						break;
					case 2:	
						optTicks[i].setImageResource(R.drawable.cross_icon);
						break;
					case 3:	
						optTicks[i].setImageResource(R.drawable.tick_icon);
						break;
					default:
						optTicks[i].setImageResource(R.drawable.circle_lightgrey);
						break;
					}
				}

				for (i = 0; i < GL.maxQNum; i++) {
					int type = GL.resultP2[i];
					switch (type) {
					case 0:
						optTicks2[i].setImageResource(R.drawable.circle_lightgrey);
						break;
					case 1:	
						optTicks2[i]
								.setImageResource(R.drawable.circle_lightgrey);
						break;
					case 2:	
						optTicks2[i].setImageResource(R.drawable.cross_icon);
						break;
					case 3:	
						optTicks2[i].setImageResource(R.drawable.tick_icon);
						break;
					default:
						optTicks2[i].setImageResource(R.drawable.circle_lightgrey);
						break;
					}
				}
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
	
	//stub
	public void invalidate() {

	}

	private SoundPool spool = null;
	
	/**
	 * Plays a sound once (loop 0) at priority 1 and normal rate; does nothing when no pool was
	 * created.
	 */
	void playSound(int id) {
		if (spool == null) {
			return;
		}
		Log.d("SQSinglePlayerActivity:playSound", "sound id:" + id);
		AudioManager audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		float volume = (float) audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);

		spool.play(id, volume, volume, 1, 0, 1);
	}
	
	/**
	 * Key 0 is the default backdrop, 1 green after a correct answer, 2 red after a wrong answer or
	 * timeout, 4 blue during a freeze; 3 leaves the background as it is, and any other key uses
	 * the default.
	 */
	void setBattleBackground(int key) {
		switch (key) {
		case 0://default
			trivia_layout.setBackgroundResource(R.drawable.newbackground_layer);
			break;
		case 1://green
			trivia_layout.setBackgroundResource(R.drawable.trivia_bg_green);
			break;
		case 2://red
			trivia_layout.setBackgroundResource(R.drawable.trivia_bg_red);
			break;
		case 3:
			break;
		case 4:
			trivia_layout.setBackgroundResource(R.drawable.trivia_bg_blue);
			break;
		default:
			trivia_layout.setBackgroundResource(R.drawable.newbackground_layer);
			break;
		}
	}

	/**
	 * Returns a string resource id: questions 1-5 get their own correct or wrong text, and any
	 * other number falls back to the texts for question 1.
	 */
	int ftueTriviaFeedback(int qnum, boolean correct) {
		int ftueDrawable;
		switch(qnum) {
		case 1:
			if (correct) ftueDrawable = R.string.ftue_correct_1;
			else ftueDrawable = R.string.ftue_wrong_1;
			break;
		case 2:
			if (correct) ftueDrawable = R.string.ftue_correct_2;
			else ftueDrawable = R.string.ftue_wrong_2;
			break;
			
		case 3:
			if (correct) ftueDrawable = R.string.ftue_correct_3;
			else ftueDrawable = R.string.ftue_wrong_3;
			break;
			
		case 4:
			if (correct) ftueDrawable = R.string.ftue_correct_4;
			else ftueDrawable = R.string.ftue_wrong_4;
			break;
			
		case 5:
			if (correct) ftueDrawable = R.string.ftue_correct_5;
			else ftueDrawable = R.string.ftue_wrong_5;
			break;
			
		default:
			if (correct) ftueDrawable = R.string.ftue_correct_1;
			else ftueDrawable = R.string.ftue_wrong_1;
			break;
		}
		return ftueDrawable;
	}
	
	/**
	 * Slides the question set out, and 500 ms later shows the answer message, plays its sound and
	 * tints the background from gameData.getAnsMessage(); nextQues is stored for the follow-up
	 * steps.
	 */
	void showAnsMsg(final boolean nextQues) {
		endQuestionSetAnimation();
		this.nextQuestion = nextQues;
		ansText.postDelayed(new Runnable() {
			public void run() {

				// Only the showTimeBox flag is kept from showTimePopup; the seconds value is not
				// stored.
				class AnsAnimationListener implements AnimationListener {
					boolean showTimeBox = false;
					
					void showTimePopup(boolean show, float secs) {
						showTimeBox = show;
					}

					public void onAnimationStart(Animation a) {
					}

					public void onAnimationRepeat(Animation a) {

					}

					/**
					 * Follow-ups are tried in order: the time-box ticker after a correct answer,
					 * then the opponent score animation if player two scored this question, then
					 * the next question if one remains; otherwise GL stops waiting.
					 */
					public void onAnimationEnd(Animation a) {
						ansText.setVisibility(View.GONE);
						//start the next question here
						
						if (showTimeBox) {
							startTimeBoxTicker();
						}
						else if(GL.getPlayerTwoCurrentQuestionPoints() !=0)
						{
							startOnlySecondPlayerNumberUpdate();
						}
						else if(nextQuestion)
						{
							setBattleBackground(0);
							startQuestionSetAnimation(new StartNextQuestionListener());
						}
						else
						{
							GL.setWaitforQuestion(false);
						}
					}

				}

				AnsAnimationListener ansAnimListener = new AnsAnimationListener();

				int key = 0;
				GameDataSingleton.AnswerMessage type = gameData
						.getAnsMessage();
				Log.d("SQSinglePlayerActivity:", "show ans msg:"
						+ type.toString());
				int ansDrawable = 0;
				int sound = -1;
				switch (type) {
				case CORRECT:
					ansDrawable = R.string.ans_great;
					sound = optionCorrect;
					key = 1;
					// A TIMEOUT leaves showTimeBox false, so only a CORRECT answer leads to the
					// ticker.
					ansAnimListener.showTimePopup(true, gameData.getTimerProgress() / 10);
					break;
				case TIMEOUT:
					ansDrawable = R.string.ans_time_up;
					key = 2;
					sound = timeUp;
					break;
				case INCORRECT:
					ansDrawable = R.string.ans_oops;
					sound = optionWrong;
					key = 2;
					ansAnimListener.showTimePopup(false, gameData.getTimerProgress() / 10);
					break;
				default:
					Log.d("SQSinglePlayerActivity:",
							"unknown show ans msg type:"
									+ type.toString());
					break;
				}
				setBattleBackground(key);
				// during the FTUE the feedback text replaces the answer message, then the FTUE is marked done
				if (triviaFtueOn && (type != GameDataSingleton.AnswerMessage.TIMEOUT)) {
					ansDrawable = ftueTriviaFeedback(GL.questionCount, 
							type == GameDataSingleton.AnswerMessage.CORRECT);
					SQFtueState.setFTUEOver(getApplicationContext(), SQFtueState.FTUE_TRIVIA_FEEDBACK);
				}
				// With an unknown message type, ansDrawable stays 0, so no animation runs and none
				// of the steps in onAnimationEnd are reached.
				if(ansDrawable != 0)
				{
					ansText.setText(ansDrawable);
					ansText.setVisibility(View.VISIBLE);
					Animation animationFadeOut = AnimationUtils.loadAnimation(SQTwoPlayerActivity.this,R.anim.answer_message);
					animationFadeOut.setAnimationListener(ansAnimListener);
					ansText.startAnimation(animationFadeOut);
				}
				if(sound != -1)	playSound(sound);
			}
		}, 500);
	}
	
	/**
	 * Only tints the background: green for CORRECT, red for TIMEOUT or INCORRECT, default for
	 * anything else.
	 */
	void afterQuestionEffects() {
		ansText.post(new Runnable() {
			public void run() {
				GameDataSingleton.AnswerMessage type = gameData
						.getAnsMessage();
				int key = 0;
				switch (type) {
				case CORRECT:
					key = 1;
					break;
				case TIMEOUT:
				case INCORRECT:
					key = 2;
					break;
				default:
					Log.d("SQSinglePlayerActivity:",
							"unknown show ans msg type:"
									+ type.toString());
					break;
				}
				setBattleBackground(key);
			}
		});
	}
	
	/**
	 * Last step of the score chain startNumberUpdate, updateBonusPoints, updateBonusScore; brings
	 * in the next question or releases GL's wait.
	 */
	void finishScoreUpdateAnimation() {
		if(nextQuestion)
		{
			setBattleBackground(0);
			player1_score.post(new StartNewQuestion());
		}
		else
		{
			GL.setWaitforQuestion(false);
		}
		
	}
	
	/**
	 * Shows the total score with a scale animation; at its end the streak banner is hidden and the
	 * chain finishes.
	 */
	void updateBonusScore() {
		Animation alphaAnim = AnimationUtils.loadAnimation(SQTwoPlayerActivity.this, R.anim.scale_normal_rev);			
		AnimationListener listener = new Animation.AnimationListener() {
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
	
	//display streak and question bonus points.
	void updateBonusPoints() {
		
		// With no bonus (below 1), the banner is skipped and the chain finishes at once.
		if(pointsData.getBonusScore() < 1) {	
			finishScoreUpdateAnimation();
			return;
		}
		View streakLayout = findViewById(R.id.streakLayout);
		streakLayout.setVisibility(View.VISIBLE);
		TextView bonusCount = (TextView)findViewById(R.id.bonusCount);
		bonusCount.setText("" + pointsData.getBonusScore());
		Animation alphaAnim = AnimationUtils.loadAnimation(SQTwoPlayerActivity.this, R.anim.answer_message);
		
		AnimationListener listener = new Animation.AnimationListener() {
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
	

	void playPowerUpEffects() {
		
	}

	/**
	 * Any timer tick ends an active freeze: it clears the flag, icon, the in-use state of rxPower
	 * and the blue background before redrawing the wheel.
	 */
	public void timerChange() {
		timer.post(new Runnable() {
			public void run() {
				if (timeFreeze == true) {
					Log.d("timerChange","timer freeze enabled");
					timeFreeze = false;
					freezeIconDisable();	
					if(gameData.rxPower.getInUse()){
						gameData.rxPower.setInUse(false);	
					}
					setBattleBackground(0);
				}
				setTimerProgressDrawable();
				// For progress 73, the wheel gets 360 - 26280/100 = 98 degrees and shows 73/10 + 1
				// = 8; for progress 5 it gets 342 degrees and shows 1.
				setTimerProgress(progressInDegrees(gameData.getTimerProgress()), progressText(gameData.getTimerProgress()));
				gameData.getQuestionText();
			}
		});

	}
	
	int progressInDegrees(int progress)
	{
		// Integer maths: 0 gives a full 360, 100 gives 0.
		return 360 - progress*360/100;
	}
	
	int progressText(int progress)
	{
		// Rounds up in tens, so any positive progress shows at least 1, and 0 shows 0.
		return (progress > 0)? progress/10 + 1 : 0;
	}
	
	/**
	 * Sets only the digit colour: green at 50 and above, orange from 21 to 49, red at 20 and
	 * below.
	 */
	private  void setTimerProgressDrawable() {
		int barColor = R.color.soft_green;
		if (gameData.getTimerProgress() < 50 && gameData.getTimerProgress() > 20) {
			barColor = R.color.soft_orange;
			
		} else if (gameData.getTimerProgress() <= 20) {
			barColor = R.color.text_red;	
		}
		timer.setTextColor(getResources().getColor(barColor));
		timer.invalidate();
	}

	/**
	 * Shows the freeze icon and blue backdrop and redraws the ring without digits; the next
	 * timerChange undoes all of it.
	 */
	public void timerFreeze() {
		timer.post(new Runnable() {
			public void run() {
				timeFreeze = true;
				freezeIconEnable();
				setBattleBackground(4);
				timer.setProgress(progressInDegrees(gameData.getTimerProgress()));	
			}
		});

	}

	/**
	 * Waits 1 s on the UI thread before asking GL for the next question.
	 */
	void startNextQuestion() {
		ansText.postDelayed(new Runnable() {
			public void run() {
				GL.nextQuestion();
			}
		}, 1000);
	}
	
	/**
	 * Once GL reports GAME_OVER, every event is ignored.
	 */
	public void gameEventCalled(GameEvent event) {
		if (GL.state == GameLogic.GameState.GAME_OVER) {
			return;
		}
		switch (event) {
		case EV_TIMER_OVER:
			startNextQuestion();
			break;
		case EV_INVALIDATE:
			updateQuestionUI();
			break;
		case EV_TIMERCHANGE:
			Log.d("SQSinglePlayerActivity","EV_TIMERCHANGE");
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
			// Tells showAnsMsg whether more questions follow; for example, 3 of 5 gives true and 5
			// of 5 gives false.
			showAnsMsg((GL.questionCount < GL.maxQNum));
			break;
		case EV_USE_POWERUP:
			playPowerUpEffects();
			break;
		case EV_QUESTION_DONE:
			afterQuestionEffects();
			break;
		}
	}
	
	/**
	 * With a count above zero, a power-up shows its count and is clickable unless it is in use or
	 * not usable. At zero it is greyed, shows 0 and is disabled; the grey background is not reset
	 * anywhere in this code.
	 */
	public void setUpPowerup() {
		ffButton.post(new Runnable() {
			public void run() {
				if (gameData.ffPower.getCount() > 0) {
					updateFF(gameData.ffPower.getCount());
					if (gameData.ffPower.getInUse()
							|| !gameData.ffPower.getUsableState()) {
						ffButton.setClickable(false);

					} else
						ffButton.setClickable(true);
				} else {
					ffButton.setBackgroundResource(R.drawable.rectangle_grey_light);
					updateFF(0);
					ffButton.setClickable(false);
				}

				if (gameData.rxPower.getCount() > 0) {
					updateRX(gameData.rxPower.getCount());
					if (gameData.rxPower.getInUse()
							|| !gameData.rxPower.getUsableState()) {
						rxButton.setClickable(false);
					} else
						rxButton.setClickable(true);
				} else {
					rxButton.setBackgroundResource(R.drawable.rectangle_grey_light);
					updateRX(0);
					rxButton.setClickable(false);
				}
			}
		});
	}

    /**
     * Plays the opponent sound and blinks the opponent's name and score, each with its own
     * animation instance.
     */
    public void playerTwoTimeout() {		 
		Log.d("SQSinglePlayerActivity:playerTwoTimeout",
				"updating player2 button");
		findViewById(R.id.optionA).post(new Runnable() {
			public void run() {
			 	playSound(player2Option);
			 	//player2_score
			 	Animation twoPlayerAScorenim = AnimationUtils.loadAnimation(SQTwoPlayerActivity.this,R.anim.blink_twice);
			 	Animation twoPlayerAnim = AnimationUtils.loadAnimation(SQTwoPlayerActivity.this,R.anim.blink_twice);	
				twoPlayerAnim.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});	
            	player2Name.startAnimation(twoPlayerAnim);
            	player2_score.startAnimation(twoPlayerAScorenim);
			}
		});
	}
    
    /**
     * One animation instance is started on both power-up buttons.
     */
    public void powerUpBlinkAnimation() {
		Log.d("SQSinglePlayerActivity:playerTwoTimeout",
				"updating player2 button");
		findViewById(R.id.optionA).post(new Runnable() {
			public void run() {
			 	playSound(player2Option);
			 	Animation twoPlayerAnim = AnimationUtils.loadAnimation(SQTwoPlayerActivity.this,R.anim.blink_twice);	
            	ffButton.startAnimation(twoPlayerAnim);
            	rxButton.startAnimation(twoPlayerAnim);
			}
		});
	}
    
    
    public void activatePowerup() {
    	findViewById(R.id.fiftyButton).setClickable(true);
    	findViewById(R.id.freezeButton).setClickable(true);
    }

	/**
	 * The player counts as the winner when their score is at least the opponent's, so a tie is
	 * sent as BattleWon true; this activity then finishes.
	 */
	public void updateScore() {
		Intent i = new Intent();
		i.setClass(this, WinLoseActivity.class);
		if(PointsDataSingleton.getInstance().getScore() >= GL.getPointsofSecondPlayer())
		{
			i.putExtra("BattleWon", true);
		}
		else
		{
			i.putExtra("BattleWon", false);
		}
		startActivity(i);
		overridePendingTransition(R.anim.activity_slide_in_left,
				R.anim.activity_slide_out_left);
		finish();
	}

	/**
	 * Maps the four option view ids to indexes 0-3 for GL; taps are ignored when no question is
	 * active.
	 */
	public void ButtonOnClick(View v) {
		int id = v.getId();
		if(!gameData.isQuestionOn())return;
		else if (id == R.id.optionA)
			GL.buttonClick(0);
		else if (id == R.id.optionB)
			GL.buttonClick(1);
		else if (id == R.id.optionC)
			GL.buttonClick(2);
		else if (id == R.id.optionD)
			GL.buttonClick(3);
	}



	@Override
    protected void onResume() {
        super.onResume();
        getHelper().onResume();
    }

    /**
     * Leaving the screen stops the game and finishes the activity, so a battle cannot be resumed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        getHelper().onPause();
		GL.stopGame();
		finish();     
    }

    @Override
    protected void onStop() {
        super.onStop();
        getHelper().onStop();
        EasyTracker.getInstance().activityStop(this); 
    }
    
    

	/**
	 * The pending download-failure check is removed so it cannot fire after destruction; the sound
	 * pool is released and view drawables are unbound.
	 */
	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			handler.removeCallbacks(DownloadFailRunnable);
			if (spool != null) {
				spool.release();
				spool = null;
			}
			SQTwoPlayerActivity.this.unbindDrawables(findViewById(R.id.trivia_layout));
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Walks the view tree, detaching background callbacks and then removing children. AdapterView
	 * is skipped because its removeAllViews throws UnsupportedOperationException.
	 */
	private void unbindDrawables(View view) {
		if (view == null)
			return;
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}

	}
	
	
	/**
	 * Set true when the download dialog is shown; downloadCompleted clears it once the song is
	 * ready.
	 */
	protected boolean isDownloadFail = false;
    /**
     * Created when the activity is constructed, so its posts run on that thread's looper.
     */
    private Handler handler =new Handler();
    
    
    
    /**
     * Runs 20 s after the download dialog appears; if the song still has not arrived, it closes
     * the dialog, shows a toast and returns home.
     */
    private Runnable DownloadFailRunnable = new Runnable() {		
		public void run() {
			try {
				if (isDownloadFail) {
					if (pdia != null && pdia.isShowing()) {
						pdia.dismiss();
					}
					
					Toast toast = Toast.makeText(
							SQTwoPlayerActivity.this, "Please check your internet connection",
							Toast.LENGTH_SHORT);
					toast.show();
					
					onBackPressed(); 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
    
    
	/**
	 * Acts only after the intro has finished and while GL is still waiting for the song. When the
	 * current song is now ready, the next question starts whether or not the dialog was shown.
	 */
	@Override
	public void downloadCompleted(DataFile df) {
		if(!animationStart)
		{
			if(!GL.isSongReady)
			{
				Log.d("SQSinglePlayerActivity:downloadCompleted"," wating for song");
				if (GL.isCurrentSongReady()) {
					if (pdia != null) {
						pdia.dismiss();
						// Clearing the flag and removing the pending 20 s failure check keeps it
						// from acting.
						isDownloadFail = false;
						handler.removeCallbacks(DownloadFailRunnable);
						pdia = null;
					}
					Log.d("SQSinglePlayerActivity:downloadCompleted"," start the next question");
					GL.startNextQuestion();
				}
			}
		}
	}
	
	
	/**
	 * Returns the option buttons, icons and question text to a blank, visible state for the next
	 * slide-in.
	 */
	void initQuestionSetDefault() {
		freezeIconDisable();
		for (int i = 0; i < 4; i++) {
			optButtons[i].setBackgroundResource(R.drawable.trivia_option_default);
			optImageViews[i].setBackgroundResource(R.color.transparent);
			optButtons[i].setText("");
			optButtons[i].setVisibility(View.VISIBLE);
		}
		question_type.setText("");
		nameText.setVisibility(View.INVISIBLE);
		question_type.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * After 500 ms, resets the wheel to a full ring with 10, shows the question views and slides
	 * the question set in over 600 ms after a 300 ms offset; the given listener drives what
	 * starts.
	 */
	void startQuestionSetAnimation(final Animation.AnimationListener listener) {
		nextQuestion = true;
		ansText.postDelayed(new Runnable() {
			public void run() {
				setTimerProgress(360,10);
				View question_set = findViewById(R.id.question_set);
				question_set.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(SQTwoPlayerActivity.this, R.anim.left_to_right);
				animation.setDuration(600);
				animation.setStartOffset(300);
				animation.setAnimationListener(listener);
				optionSet.setVisibility(View.VISIBLE);
				question_type.setVisibility(View.VISIBLE);
				nameText.setVisibility(View.VISIBLE);
				ansText.setVisibility(View.INVISIBLE);
				question_set.startAnimation(animation);
			}
		}, 500);
	}
	
	/**
	 * After 500 ms, slides the question set out over 300 ms, then hides and resets it.
	 */
	void endQuestionSetAnimation() {
		ansText.postDelayed(new Runnable() {
			public void run() {
				View question_set = findViewById(R.id.question_set);
				Animation animation = AnimationUtils.loadAnimation(SQTwoPlayerActivity.this, R.anim.right_to_left);
				animation.setDuration(300);
				animation.setAnimationListener(new AnimationListener() {
					public void onAnimationStart(Animation a) {
					}

					public void onAnimationRepeat(Animation a) {

					}

					public void onAnimationEnd(Animation a) {
						question_type.setVisibility(View.INVISIBLE);
						optionSet.setVisibility(View.INVISIBLE);
						nameText.setVisibility(View.INVISIBLE);
						initQuestionSetDefault();
					}
				});
				question_set.startAnimation(animation);
			}
		}, 500);
	}
	
	/**
	 * The animation runs three times (one run plus two repeats). The text shows 3, then each
	 * repeat shows 2 and then 1 as count drops to 0, and a sound plays on every run.
	 */
	void startCountDownAnimation() {
		Animation animationCount = AnimationUtils.loadAnimation(this, R.anim.start_count);
		animationCount.setDuration(800);
		animationCount.setRepeatCount(2);
	
		class StartCountDownListener implements AnimationListener {
			int count = 2;
			
			public void onAnimationStart(Animation a) {
			}

			public void onAnimationRepeat(Animation a) {
				if (count > 0) {
					((TextView)startCount).setText("" + (count--));
				}
				playSound(countDown);
			}

			public void onAnimationEnd(Animation a) {
				// count only reaches 0 after both repeats, so the start text follows a full
				// countdown.
				if (count == 0) {
					startAnimationText();
				}
			}
		}
		animationCount.setAnimationListener(new StartCountDownListener());
		((TextView)startCount).setText("3");
		startCount.setVisibility(View.VISIBLE);
		playSound(countDown);
		startCount.startAnimation(animationCount);
	}
	
	/**
	 * Shows the start text; at its end the intro is over (animationStart false) and the first
	 * question set slides in.
	 */
	void startAnimationText() {
		Animation animationCount = AnimationUtils.loadAnimation(this, R.anim.start_count);
		animationCount.setDuration(800);
	
		class StartCountDownListener implements AnimationListener {
			
			public void onAnimationStart(Animation a) {
			}

			public void onAnimationRepeat(Animation a) {
			}

			public void onAnimationEnd(Animation a) {
				animationStart = false;
				startCount.setVisibility(View.INVISIBLE);
				for (int i = 0; i < 4; i++) {
					optImageViews[i].setBackgroundResource(R.color.transparent);
				}
				startQuestionSetAnimation(new StartFirstQuestionListener());
			}
		}
		animationCount.setAnimationListener(new StartCountDownListener());
		((TextView)startCount).setText(R.string.count_start);
		playSound(countDown);
		startCount.setVisibility(View.VISIBLE);
		startCount.startAnimation(animationCount);
	}
	
	/**
	 * Fills both names once the panel has slid in, then starts the countdown on the next UI pass.
	 */
	void startPlayerPanelAnimation() {
		Animation topToBottom1 = AnimationUtils.loadAnimation(this, R.anim.top_to_bottom);
		topToBottom1.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation a) {
			}

			public void onAnimationRepeat(Animation a) {

			}

			public void onAnimationEnd(Animation a) {
				setPlayerName();
				setPlayer2Name();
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

	/**
	 * Starts the battle as soon as the first question set begins to slide in.
	 */
	class StartFirstQuestionListener implements AnimationListener {
		public void onAnimationStart(Animation a) {
			startBattleGame();
		}
		
		public void onAnimationRepeat(Animation a) {

		}

		public void onAnimationEnd(Animation a) {
		
		}
		
	}

	/**
	 * Releases GL's wait when the question set starts to slide in. If the song is not ready, it
	 * shows a cancelable download dialog; cancelling stops the song and returns home.
	 */
	class StartNextQuestionListener implements AnimationListener {
		public void onAnimationStart(Animation a) {
			GL.setWaitforQuestion(false);
			//Show downloading
			if(!GL.isCurrentSongReady())
			{
				//show download dialog here
				pdia = new ProgressDialog(SQTwoPlayerActivity.this);
				pdia.setMessage("Downloading Songs");
				pdia.setCancelable(true);
				pdia.setOnCancelListener(new OnCancelListener() {
					
					public void onCancel(DialogInterface dialog) {
						GL.stopSong(false);
						Intent intent = new Intent(SQTwoPlayerActivity.this, HomeScreenActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.activity_slide_in_right,
								R.anim.activity_slide_out_right);
						SQTwoPlayerActivity.this.finish();
						
					}
				});
				pdia.setCanceledOnTouchOutside(false);

				// Posted so the failure flag, the 20 s check and the dialog are all set up
				// together on the UI thread.
				rxButton.post(new Runnable() {
					public void run() {
						isDownloadFail = true;		
						handler.postDelayed(DownloadFailRunnable, 20000);
						pdia.show();						
					}
				});
			}
		}

		public void onAnimationRepeat(Animation a) {

		}

		public void onAnimationEnd(Animation a) {
			
		}

	}

	/**
	 * Dismisses its dialog on the first click and drops the reference, so later clicks do nothing.
	 */
	class FtueDialogListener implements View.OnClickListener {
		private Dialog dlg;
		
		FtueDialogListener(Dialog dlg) {
			this.dlg = dlg;
		}
		
		public void onClick(View v) {
			if (dlg != null)
				dlg.dismiss();
			dlg = null;
		}
	}

	
	class StartNewQuestion implements Runnable {
		public void run() {
			startQuestionSetAnimation(new StartNextQuestionListener());
		}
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
	
	/**
	 * Hides everything, then slides the album header down and the power-up bar up together. When
	 * the header's animation ends, it fills the album name and power-up counts and moves on to the
	 * player panel.
	 */
	void startViewLoadAnimation() {
		initStartAnimation();
		
		Animation topToBottom = AnimationUtils.loadAnimation(this, R.anim.top_to_bottom);
		Animation bottomToTop = AnimationUtils.loadAnimation(this, R.anim.bottom_to_top);
		topToBottom.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation a) {
			}

			public void onAnimationRepeat(Animation a) {

			}

			public void onAnimationEnd(Animation a) {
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
	
	void initStartAnimation() {
		animationStart = true;
		album.setVisibility(View.INVISIBLE);
		question_type.setVisibility(View.INVISIBLE);
		nameText.setVisibility(View.INVISIBLE);
		optionSet.setVisibility(View.INVISIBLE);

		player_panel.setVisibility(View.INVISIBLE);
		power_up_layout.setVisibility(View.INVISIBLE);
		startCount.setVisibility(View.INVISIBLE);
	}
	void startBattleGame() {
		setGameBattleOn();
	}

	/**
	 * An exception from GL.challengeGame is printed and swallowed, so the activity stays open.
	 */
	void setGameBattleOn() {
		try {
			GL.challengeGame();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows player one's normal score with a scale animation and sound, and animates the
	 * opponent's score only if they scored this question. The end of player one's animation
	 * continues the chain in updateBonusPoints.
	 */
	void startNumberUpdate() {
			
		Animation alphaAnim = AnimationUtils.loadAnimation(SQTwoPlayerActivity.this, R.anim.scale_normal_rev);			
		Animation alphaAnimSecond = AnimationUtils.loadAnimation(SQTwoPlayerActivity.this, R.anim.scale_normal_rev);
		
		AnimationListener listener = new Animation.AnimationListener() {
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
		player1_score.setText(Integer.toString(pointsData
				.getNormalScore()));
		Boolean playertwoUpdate = false;
		if(GL.getPlayerTwoCurrentQuestionPoints() != 0)
		{
			player2_score.setText(Integer.toString(gameData.getPlayerTwoPointsEachRound()));
			playertwoUpdate =true;
		}
		player1_score.startAnimation(alphaAnim);
		
		if(playertwoUpdate)
		{
			player2_score.startAnimation(alphaAnimSecond);
		}
	}
	/**
	 * Animates only the opponent's round score, then brings in the next question or releases GL's
	 * wait, like finishScoreUpdateAnimation.
	 */
	void startOnlySecondPlayerNumberUpdate() {

		 Animation alphaAnim = AnimationUtils.loadAnimation(SQTwoPlayerActivity.this, R.anim.scale_normal_rev);
		 
		 AnimationListener listener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				
				if(nextQuestion)
				{
					setBattleBackground(0);
					player1_score.post(new StartNewQuestion());
				}
				else
				{
					GL.setWaitforQuestion(false);
				}
			}
		 };
		 
		 alphaAnim.setAnimationListener(listener);
		 player2_score.setText(Integer.toString(gameData.getPlayerTwoPointsEachRound()));
		 player2_score.startAnimation(alphaAnim);
	}
	
    /**
     * Runs the remaining time down as a bar, and the run time depends on how much time was left.
     * With 40 or more it is barLength*25 ms, from 11 to 39 it is 1000 ms, and at 10 or below it is
     * barLength*100 ms; for example, 80 gives 2000 ms, 25 gives 1000 ms and 6 gives 600 ms.
     */
    void startTimeBoxTicker() {
    	final Timer tickTimer = new Timer("tickTimer");
    	tickerCount = 0;
    	tickerRunning = true;
    	barLength = gameData.getTimerProgress();
    	tickerDuration = (barLength >= 40)? (barLength * 100)/4 : (barLength > 10)? 1000 : barLength * 100;
    	
    	Log.d("startTimeBoxTicker", "tickerDuration:" + tickerDuration);
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread every 100 ms, so each pass adds 100 ms and posts the UI
				// change through album.post.
				tickerCount += 100;
				Log.d("TickerTimerProgress1", "tickerCount:" + tickerCount);

				// The last pass cancels the timer, stops the looping sound and posts progress 0.
				// With barLength 0 the duration is 0, so the first pass ends it.
				if(tickerCount >= tickerDuration) {
					Log.d("TickerTimerProgress", "tickerCount:" + tickerCount);
					tickTimer.cancel();
					tickerRunning = false;
					if (spool != null) spool.stop(tickerID);
					TickRunnable tickRunnable = new TickRunnable(SQTwoPlayerActivity.this);
					tickRunnable.setTickerProgress(0);
					album.post(tickRunnable);
				}
				else {
					// The bar shrinks in proportion to elapsed time: with barLength 80 and a
					// duration of 2000, at 500 ms it shows 80 - 20 = 60.
					int tickprogress = (int)((tickerCount*1.0f/tickerDuration)* barLength);
					
					tickprogress = barLength - tickprogress;
					Log.d("TickerTimerProgress", "tickprogress:" + tickprogress + " tickerCount:" + tickerCount + " barLength:" + barLength);
					
					TickRunnable tickRunnable = new TickRunnable(SQTwoPlayerActivity.this);
					tickRunnable.setTickerProgress(tickprogress);
					album.post(tickRunnable);
				}
			}
		};
		// Loop -1 makes SoundPool repeat the tick sound until it is stopped at the end of the
		// ticker.
		tickerID = playSound(timerBar,-1);
		
		tickTimer.schedule(timerTask, 50, 100);
    }
	
    /**
     * Returns the SoundPool stream id, or -1 when no pool exists; loop is passed straight to
     * SoundPool.play.
     */
    private int playSound(int id, int loop) {
		if (spool == null) {
			return -1;
		}
		Log.d("SQSinglePlayerActivity:playSound", "sound id:" + id);
		AudioManager audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		float volume = (float) audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);

		return spool.play(id, volume, volume, 1, loop, 1);
	}

}
