/*
 * Shows the end-of-battle screen for a win or a loss, records the outcome, and after a fixed delay
 * hands over to the battle result screen. onCreate reads the outcome, sets the matching image,
 * footers and rise/zoom animations, logs a counter event, saves player data, may publish a win
 * story, and schedules the hand-off. A sound pool plays the matching jingle once it has loaded.
 * The back button sets a flag that stops the delayed hand-off from opening results after the
 * player has gone home, and onDestroy releases the sound pool.
 */
package com.dalsavia.games.singisking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavia.games.singisking.counters.Counter;
import com.google.analytics.tracking.android.EasyTracker;

public class WinLoseActivity extends Activity implements
		Animation.AnimationListener {
	boolean battleWon;
	private static final int WIN_LOSE_DURATION = 3500;
	private static final int REWARD_DURATION = 1000;
	private Intent intent;
	private SoundPool spool = null;	
	private int winLoseSound = 0;
	private Animation textRise, zoomOut;
	private boolean mIsBackButtonPressed;
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.win_lose_screen);
		// A missing "BattleWon" extra counts as a win.
		battleWon = getIntent().getBooleanExtra("BattleWon", true);
		intent = new Intent(this,BattleResultNew.class);
		if (battleWon) {
			((ImageView)findViewById(R.id.win_image)).setImageResource(R.drawable.you_won_graphic);
			findViewById(R.id.rewards_header).setVisibility(View.VISIBLE);
			findViewById(R.id.win_footer_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.lose_footer_layout).setVisibility(View.INVISIBLE);
			((TextView)findViewById(R.id.numXP)).setText(""+GameDataSingleton.getInstance().getXpGained());
			((TextView)findViewById(R.id.numCoins)).setText(""+GameDataSingleton.getInstance().getCoinsGained());
			// Only wins raise the challenges-won count; the result screen learns the outcome from
			// the "won" extra.
			PlayerDataSingleton.getInstance().addChallengesWon();
			intent.putExtra("won", "won");
			// Bang Counter
			new Counter()
					.execute(
							"user_activity",
							"multiplayer_game",
							"game_win",
							PlayerDataSingleton.getInstance().getPlayerId(),
							GameDataSingleton.getInstance()
									.getCurrentChallenge().getOppntID(),
							GameDataSingleton.getInstance()
									.getCurrentChallenge().getChallengeID(),
							"", "", "", "");
			
			//Play Win Lose Animation
			startWinAnimation();
			
		} else {
			((ImageView)findViewById(R.id.win_image)).setImageResource(R.drawable.you_lost_graphic);
			findViewById(R.id.rewards_header).setVisibility(View.INVISIBLE);
			findViewById(R.id.win_footer_layout).setVisibility(View.INVISIBLE);
			findViewById(R.id.lose_footer_layout).setVisibility(View.VISIBLE);
			// Bang Counter, recorded as the opponent's win
			new Counter()
					.execute(
							"user_activity",
							"multiplayer_game",
							"game_win",
							GameDataSingleton.getInstance()
									.getCurrentChallenge().getOppntID(),
							PlayerDataSingleton.getInstance().getPlayerId(),
							GameDataSingleton.getInstance()
									.getCurrentChallenge().getChallengeID(),
							"", "", "", "");
			// Losses tell the result screen through a "rematch" extra instead of "won".
			intent.putExtra("rematch", "lost");
			
			//Play Win Lose Animation
			startLoseAnimation();
		}
		// The story is published only for wins, and only when the player has a social user from
		// getFbUser.
		if ((battleWon) && (PlayerDataSingleton.getInstance().getFbUser() != null)) {//send post on fb 
			OgStoryPublish ogStoryPublish = new OgStoryPublish();
			ogStoryPublish.execute("");
		}
		//Save Player Data on battle over
		SQResource.getDb().setPlayerData(PlayerDataSingleton.getInstance());
		
		// After WIN_LOSE_DURATION (3500 ms) this screen finishes either way; the result screen
		// opens with a slide transition only if back was not pressed, because onBackPressed has
		// already opened the home screen.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			public void run() {
				finish();
				if(!mIsBackButtonPressed){
					startActivity(intent);
				
					WinLoseActivity.this.overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left);
			}
			}
		}, WIN_LOSE_DURATION);

		// With effects off, no pool is made and spool stays null, so playSound returns early.
		if (!PlayerDataSingleton.getInstance().isFxSoundOff()) {
			// Allows two streams on the music channel; playback waits for the load callback, which
			// plays whatever load status it reports.
			spool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
			winLoseSound = spool.load(this,
					battleWon ? R.raw.you_win : R.raw.you_lose, 1);

			spool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

				public void onLoadComplete(SoundPool soundPool, int sampleId,
						int status) {
					playSound(winLoseSound);
				}
			});

		}
	}

	/**
	 * Loads fresh rise and zoom animations for the loss; this activity listens to both but only
	 * logs when one ends.
	 */
	private void startLoseAnimation() {
		textRise = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.win_text_rise);
		zoomOut = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.scale_normal);
		textRise.setAnimationListener(this);
		zoomOut.setAnimationListener(this);
		((ImageView)findViewById(R.id.win_image)).startAnimation(zoomOut);
		findViewById(R.id.lose_footer_layout).startAnimation(textRise);
	}

	private void startWinAnimation() {
		textRise = AnimationUtils
				.loadAnimation(getApplicationContext(), R.anim.win_text_rise);
		zoomOut = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.scale_normal);
		textRise.setAnimationListener(this);
		zoomOut.setAnimationListener(this);
		((ImageView)findViewById(R.id.win_image)).startAnimation(zoomOut);
		findViewById(R.id.win_footer_layout).startAnimation(textRise);
		// The same textRise instance drives both the footer and the rewards header, so they move
		// together.
		findViewById(R.id.rewards_header).startAnimation(textRise);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onStop() {
		super.onStop();
		 EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the pool after release sends any late load callback into playSound's null check.
		if (spool != null) {
			spool.release();
			spool = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Set before leaving so the pending delayed runnable only finishes this screen instead of
		// also opening the result screen.
		mIsBackButtonPressed = true;
		moveToMainScreen();
		
	}
	void moveToMainScreen() {
		Intent i = new Intent(this, HomeScreenActivity.class);
		startActivity(i);
		finish();
	}
	
	private class OgStoryPublish extends AsyncTask<String, Void, Boolean> {

			@Override
			protected Boolean doInBackground(String... params) {
				OGStory og = new OGStory(WinLoseActivity.this);
				og.publishOG(OGStory.OgStoryType.WONCHALLENGE, null, null);
				return null;

			}
		}
	
	/**
	 * Plays the sample at the music stream's current volume index on both channels, with priority
	 * 1, no loop and normal rate.
	 */
	void playSound(int id) {	
		if (spool == null)
			return;
		Log.d("BattleFlow:playSound", "sound id:" + id);
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		float actualVolume = (float) audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float volume = actualVolume;
		spool.play(id, volume, volume, 1, 0, 1f);
	
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		Log.d("WinLoseActivity","Animation Ended");
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
		
		
	}
	@Override
	public void onAnimationStart(Animation animation) {
		
		
	}
}
