/*
 * Lets the player pick up to six suggested opponents and send them a challenge, or switch to a
 * Facebook challenge flow. When the activity is created it starts FetchNewRandomPlayer, which
 * reuses a player list already held by GameDataSingleton or fetches one from the server. On the UI
 * thread it then fills the six slots, gives each a random star rating and marks every slot
 * selected. Avatars are either built-in resources or images fetched by DownloadMgr, which reports
 * back through downloadCompleted. Sending or skipping turns the selected slots into recipient ids,
 * may start a SendChallengeTask, and always leaves through moveToHomeScreen.
 */
package com.dalsavia.games.singisking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsavia.games.singisking.sdk.appserver.SWApp;
import com.dalsavia.games.singisking.sdk.appserver.gameplay.Challenge;
import com.dalsavia.games.singisking.sdk.appserver.gameplay.impl.ChallengeImpl;
import com.dalsavia.games.singisking.sdk.appserver.response.RandomPlayerResponse2;
import com.dalsavia.games.singisking.utils.CustomImages;
import com.google.analytics.tracking.android.EasyTracker;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SendChallengeActivityNew extends Activity implements View.OnClickListener, FacebookLogin.OnFacebookLogin, OnDownloadComplete
{
	/**
	 * Slots player1 to player6 map in order to indexes 0 to 5 of the random_player array, both
	 * when filling the views and when collecting recipient ids.
	 */
	private PlayerUIElement player1;
	private PlayerUIElement player2;
	private PlayerUIElement player3;
	private PlayerUIElement player4;
	private PlayerUIElement player5;
	private PlayerUIElement player6;	
	/**
	 * Created only in onFacebookLogin; onCompletionOfRegisterFB checks it for null before
	 * dismissing it.
	 */
	private ProgressDialog pdia = null;	
	private FacebookLogin fbLoginWorker;
	/**
	 * Assigned by FetchNewRandomPlayer's background work and read on the UI thread. It stays null
	 * if the fetch fails, and then no slot is ever filled.
	 */
	private RandomPlayerResponse2 randomPlayerResponse  = null;
	private LeanplumActivityHelper helper;

	/**
	 * Creates the Leanplum helper the first time it is needed, so onPause, onResume and onStop all
	 * share one instance.
	 */
	private LeanplumActivityHelper getHelper() {
		if (helper == null) {
			helper = new LeanplumActivityHelper(this);
		}
		return helper;
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		// The no-title feature must be requested before setContentView, and setContentView must
		// come before the findViewById calls that follow.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.challenge_guest_new);		
		// Setting up the Facebook worker here means a click on fb_challenge_layout and
		// onActivityResult always have an object to call.
		fbLoginWorker = new FacebookLogin(this, this);
		// The task is started before setupUI, but its onPostExecute is posted to this same UI
		// thread, so it only runs after onCreate returns and the player slots exist.
		updateUI();
		setupUI();
		// Must run after setupUI, because it dereferences the player fields that setupUI assigns.
		setOnClickListeners();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d("SendChallengeActivityNew", "in onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result to FacebookLogin so it can finish the login it started from the
		// fb_challenge_layout click.
		fbLoginWorker.onActivityResult(requestCode, resultCode, data);		
	}
	@Override
	public void onStart()
	{
		super.onStart();
		// Paired with activityStop in onStop so analytics see matched start and stop calls.
		EasyTracker.getInstance().activityStart(this); 
	}	
	@Override
	public void onStop()
	{
		super.onStop();
		getHelper().onStop();
		// Called from both onPause and onStop; the second call does nothing because
		// stopDashboardMusic checks loadingMusicOff first.
		stopDashboardMusic();
		EasyTracker.getInstance().activityStop(this);
	}
	private void updateUI()
	{
		new FetchNewRandomPlayer().execute("");
	}
	
	private void setupUI()
	{
		// Each slot starts deselected. The name and location views are limited to one line so long
		// server strings cannot push the layout out of shape.
		player1 = new PlayerUIElement();
		player1.isSelected = false;
		player1.playerCheckBox = (ImageView) findViewById(R.id.challenge_player1_selected);
		player1.playerImage = (ImageView) findViewById(R.id.challenge_player1_image);
		player1.playerLoc = (TextView) findViewById(R.id.challenge_player1_location);
		player1.playerName = (TextView) findViewById(R.id.challenge_player1_name);
		player1.masteryLayout = (LinearLayout)findViewById(R.id.mastery_star_layout_player1);
		player1.playerName.setMaxLines(1);
		player1.playerLoc.setMaxLines(1);
		
		player2 = new PlayerUIElement();
		player2.isSelected = false;
		player2.playerCheckBox = (ImageView) findViewById(R.id.challenge_player2_selected);
		player2.playerImage = (ImageView) findViewById(R.id.challenge_player2_image);
		player2.playerLoc = (TextView) findViewById(R.id.challenge_player2_location);
		player2.playerName = (TextView) findViewById(R.id.challenge_player2_name);
		player2.masteryLayout = (LinearLayout)findViewById(R.id.mastery_star_layout_player2);
		player2.playerName.setMaxLines(1);
		player2.playerLoc.setMaxLines(1);

		player3 = new PlayerUIElement();
		player3.isSelected = false;
		player3.playerCheckBox = (ImageView) findViewById(R.id.challenge_player3_selected);
		player3.playerImage = (ImageView) findViewById(R.id.challenge_player3_image);
		player3.playerLoc = (TextView) findViewById(R.id.challenge_player3_location);
		player3.playerName = (TextView) findViewById(R.id.challenge_player3_name);
		player3.masteryLayout = (LinearLayout)findViewById(R.id.mastery_star_layout_player3);
		player3.playerName.setMaxLines(1);
		player3.playerLoc.setMaxLines(1);

		player4 = new PlayerUIElement();
		player4.isSelected = false;
		player4.playerCheckBox = (ImageView) findViewById(R.id.challenge_player4_selected);
		player4.playerImage = (ImageView) findViewById(R.id.challenge_player4_image);
		player4.playerLoc = (TextView) findViewById(R.id.challenge_player4_location);
		player4.playerName = (TextView) findViewById(R.id.challenge_player4_name);
		player4.masteryLayout = (LinearLayout)findViewById(R.id.mastery_star_layout_player4);
		player4.playerName.setMaxLines(1);
		player4.playerLoc.setMaxLines(1);
		
		player5 = new PlayerUIElement();
		player5.isSelected = false;
		player5.playerCheckBox = (ImageView) findViewById(R.id.challenge_player5_selected);
		player5.playerImage = (ImageView) findViewById(R.id.challenge_player5_image);
		player5.playerLoc = (TextView) findViewById(R.id.challenge_player5_location);
		player5.playerName = (TextView) findViewById(R.id.challenge_player5_name);
		player5.masteryLayout = (LinearLayout)findViewById(R.id.mastery_star_layout_player5);
		player5.playerName.setMaxLines(1);
		player5.playerLoc.setMaxLines(1);
		
		player6 = new PlayerUIElement();
		player6.isSelected = false;
		player6.playerCheckBox = (ImageView) findViewById(R.id.challenge_player6_selected);
		player6.playerImage = (ImageView) findViewById(R.id.challenge_player6_image);
		player6.playerLoc = (TextView) findViewById(R.id.challenge_player6_location);
		player6.playerName = (TextView) findViewById(R.id.challenge_player6_name);
		player6.masteryLayout = (LinearLayout)findViewById(R.id.mastery_star_layout_player6);
		player6.playerName.setMaxLines(1);
		player6.playerLoc.setMaxLines(1);
	}
	
	private void setOnClickListeners()
	{
		// These ids are the same views as the playerImage fields registered below, so each image
		// gets this activity as its listener. The method is called again from onPostExecute, which
		// restores any listeners that disableTouchOnAllPlayers removed.
		findViewById(R.id.challenge_player1_image).setOnClickListener(this);
		findViewById(R.id.challenge_player2_image).setOnClickListener(this);
		findViewById(R.id.challenge_player3_image).setOnClickListener(this);
		findViewById(R.id.challenge_player4_image).setOnClickListener(this);
		findViewById(R.id.challenge_player5_image).setOnClickListener(this);
		findViewById(R.id.challenge_player6_image).setOnClickListener(this);
		findViewById(R.id.fb_challenge_layout).setOnClickListener(this);
		
		player1.playerImage.setOnClickListener(this);
		player2.playerImage.setOnClickListener(this);
		player3.playerImage.setOnClickListener(this);
		player4.playerImage.setOnClickListener(this);
		player5.playerImage.setOnClickListener(this);
		player6.playerImage.setOnClickListener(this);		
		// Skip and send both take the send path; they differ only in the tracked event name and
		// the extra flag passed to SendChallengeTask.
		findViewById(R.id.skipChallenge).setOnClickListener(this);
		findViewById(R.id.sendChallenge).setOnClickListener(this);
	}
	
	@Override
	public void onBackPressed() 
	{
		// Back does not return to the previous screen; it goes through the same home or dashboard
		// choice as sending.
		moveToHomeScreen();
	}
	
	@Override
	public void onClick(View v) 
	{
		// One listener serves every clickable view, so the view id decides the action.
		switch(v.getId())
		{
			// Each image click flips its slot: selected shows mfs_selected with a green frame,
			// deselected shows mfs_deselected with a grey frame. isSelected is the only thing the
			// send code reads.
			case R.id.challenge_player1_image:
				if(player1.isSelected)
				{
					player1.playerCheckBox.setBackgroundResource(R.drawable.mfs_deselected);
					player1.playerImage.setBackgroundResource(R.drawable.rectangle_stroke_grey);
					player1.isSelected = false;
				}else
				{
					player1.playerCheckBox.setBackgroundResource(R.drawable.mfs_selected);
					player1.playerImage.setBackgroundResource(R.drawable.rectangle_stroke_green);
					player1.isSelected = true;
				}
				break;
			case R.id.challenge_player2_image:				
				if(player2.isSelected)
				{
					player2.playerCheckBox.setBackgroundResource(R.drawable.mfs_deselected);
					player2.playerImage.setBackgroundResource(R.drawable.rectangle_stroke_grey);
					player2.isSelected = false;
				}else
				{
					player2.playerCheckBox.setBackgroundResource(R.drawable.mfs_selected);
					player2.playerImage.setBackgroundResource(R.drawable.rectangle_stroke_green);
					player2.isSelected = true;
				}
				break;
			case R.id.challenge_player3_image:
				if(player3.isSelected)
				{
					player3.playerCheckBox.setBackgroundResource(R.drawable.mfs_deselected);
					player3.playerImage.setBackgroundResource(R.drawable.rectangle_stroke_grey);
					player3.isSelected = false;
				}else
				{
					player3.playerCheckBox.setBackgroundResource(R.drawable.mfs_selected);
					player3.playerImage.setBackgroundResource(R.drawable.rectangle_stroke_green);
					player3.isSelected = true;
				}
				break;
			case R.id.challenge_player4_image:
				if(player4.isSelected)
				{
					player4.playerCheckBox.setBackgroundResource(R.drawable.mfs_deselected);
					player4.playerImage.setBackgroundResource(R.drawable.rectangle_stroke_grey);
					player4.isSelected = false;
				}else
				{
					player4.playerCheckBox.setBackgroundResource(R.drawable.mfs_selected);
					player4.playerImage.setBackgroundResource(R.drawable.rectangle_stroke_green);
					player4.isSelected = true;
				}
				break;
			case R.id.challenge_player5_image:
				if(player5.isSelected)
				{
					player5.playerCheckBox.setBackgroundResource(R.drawable.mfs_deselected);
					player5.playerImage.setBackgroundResource(R.drawable.rectangle_stroke_grey);
					player5.isSelected = false;
				}else
				{
					player5.playerCheckBox.setBackgroundResource(R.drawable.mfs_selected);
					player5.playerImage.setBackgroundResource(R.drawable.rectangle_stroke_green);
					player5.isSelected = true;
				}
				break;
			case R.id.challenge_player6_image:
				if(player6.isSelected)
				{
					player6.playerCheckBox.setBackgroundResource(R.drawable.mfs_deselected);
					player6.playerImage.setBackgroundResource(R.drawable.rectangle_stroke_grey);
					player6.isSelected = false;
				}else
				{
					player6.playerCheckBox.setBackgroundResource(R.drawable.mfs_selected);
					player6.playerImage.setBackgroundResource(R.drawable.rectangle_stroke_green);
					player6.isSelected = true;
				}
				break;				
			case R.id.fb_challenge_layout:
				// Login completes through onFacebookLogin and then onCompletionOfRegisterFB.
				fbLoginWorker.login();
				break;
			case R.id.skipChallenge:
				// Tracking failures are only logged so they can never block leaving the screen.
				try {
					Leanplum.track("send_false_challenge_click");
				} catch (Exception e) {
					e.printStackTrace();
				}
				sendChallengeClicked();
				break;
			case R.id.sendChallenge:
				try {
					Leanplum.track("send_challenge_click");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The game mode is set to SINGLE before the recipient list is built.
				GameDataSingleton.getInstance().setGameMode(GameDataSingleton.PlayeMode.SINGLE);
				List<String> selectedPlayerBSBIds = new ArrayList<String>();
				try
				{
					// Ids are added in slot order. An exception at any slot, such as a short array
					// or a null response, stops collecting, and the ids already added are kept. If
					// the response is null, no id is added, so no challenge is sent.
					if(player1.isSelected)
					{
						selectedPlayerBSBIds.add(randomPlayerResponse.body.random_players.random_player[0].bsb_id);
					}
					if(player2.isSelected)
					{
						selectedPlayerBSBIds.add(randomPlayerResponse.body.random_players.random_player[1].bsb_id);
					}
					if(player3.isSelected)
					{
						selectedPlayerBSBIds.add(randomPlayerResponse.body.random_players.random_player[2].bsb_id);
					}
					if(player4.isSelected)
					{
						selectedPlayerBSBIds.add(randomPlayerResponse.body.random_players.random_player[3].bsb_id);
					}
					if(player5.isSelected)
					{
						selectedPlayerBSBIds.add(randomPlayerResponse.body.random_players.random_player[4].bsb_id);
					}
					if(player6.isSelected)
					{
						selectedPlayerBSBIds.add(randomPlayerResponse.body.random_players.random_player[5].bsb_id);
					}
				}catch(Exception ex)
				{
					ex.printStackTrace();				
				}
				int i = 0;
				String[] reciepnts = new String[selectedPlayerBSBIds.size()];
				String gameid = GameDataSingleton.getInstance().getGameId();
				String bsbID = PlayerDataSingleton.getInstance().getPlayerId();
				// A challenge is sent only when a player is selected. With none selected, the
				// screen still moves on without sending.
				if(selectedPlayerBSBIds.size()>0){
					// Copies the list into the array in slot order. For example, if slots 2 and 5
					// are selected, reciepnts becomes the ids at indexes 1 and 4.
					for (String s : selectedPlayerBSBIds) {
						reciepnts[i] = selectedPlayerBSBIds.get(i);
						i++;
					}
					Challenge ch = new ChallengeImpl(gameid, bsbID, reciepnts);
					// The task runs on its own and moveToHomeScreen does not wait for it, so the
					// screen finishes while the send may still be in progress.
					SendChallengeTask task = new SendChallengeTask(this,ch);
					task.execute("");
				}

				moveToHomeScreen();
				break;
				
		}
	}
	
	/**
	 * Runs the same collection and send as the sendChallenge case, but builds the task with a
	 * third argument of true. It also does not track the send event itself, because the skip click
	 * already tracked its own.
	 */
	private void sendChallengeClicked() {
		GameDataSingleton.getInstance().setGameMode(GameDataSingleton.PlayeMode.SINGLE);
		List<String> selectedPlayerBSBIds = new ArrayList<String>();
		try
		{
			if(player1.isSelected)
			{
				selectedPlayerBSBIds.add(randomPlayerResponse.body.random_players.random_player[0].bsb_id);
			}
			if(player2.isSelected)
			{
				selectedPlayerBSBIds.add(randomPlayerResponse.body.random_players.random_player[1].bsb_id);
			}
			if(player3.isSelected)
			{
				selectedPlayerBSBIds.add(randomPlayerResponse.body.random_players.random_player[2].bsb_id);
			}
			if(player4.isSelected)
			{
				selectedPlayerBSBIds.add(randomPlayerResponse.body.random_players.random_player[3].bsb_id);
			}
			if(player5.isSelected)
			{
				selectedPlayerBSBIds.add(randomPlayerResponse.body.random_players.random_player[4].bsb_id);
			}
			if(player6.isSelected)
			{
				selectedPlayerBSBIds.add(randomPlayerResponse.body.random_players.random_player[5].bsb_id);
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();				
		}
		String[] reciepnts = new String[selectedPlayerBSBIds.size()];
		String gameid = GameDataSingleton.getInstance().getGameId();
		String bsbID = PlayerDataSingleton.getInstance().getPlayerId();

		int i = 0;
		if(selectedPlayerBSBIds.size()>0){
			for (String s : selectedPlayerBSBIds) {
				reciepnts[i] = selectedPlayerBSBIds.get(i);
				i++;
			}
			Challenge ch = new ChallengeImpl(gameid, bsbID, reciepnts);
			SendChallengeTask task = new SendChallengeTask(this,ch, true);
			task.execute("");
		}

		moveToHomeScreen();
	}
	
	/**
	 * Shows a blocking progress dialog no matter what isSuccessful is; only
	 * onCompletionOfRegisterFB removes it.
	 */
	@Override
	public void onFacebookLogin(boolean isSuccessful) 
	{
		pdia = new ProgressDialog(SendChallengeActivityNew.this); 
		pdia.setCancelable(false);
		pdia.setCanceledOnTouchOutside(false);
		pdia.setMessage("Syncing FB...");
		pdia.show();
	}

	@Override
	public void onCompletionOfRegisterFB(boolean isSuccessful) 
	{
		// The dialog may never have been created if this callback arrives without onFacebookLogin,
		// so it is checked for null first.
		if(pdia != null && pdia.isShowing())
		{
			pdia.dismiss();
		}
		if(isSuccessful)
		{
			// After a successful Facebook registration this screen is replaced by the Facebook
			// challenge screen, and finish() removes it from the back stack.
			Intent i = new Intent(SendChallengeActivityNew.this, SendFBChallengeActivityNew.class);
			startActivity(i);
			overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left);
			finish();
		}
		else
			moveToHomeScreen();
	}

	/**
	 * Groups the views and selection flag for one opponent slot. It holds no player data; ids are
	 * read from randomPlayerResponse by slot index.
	 */
	private class PlayerUIElement
	{
		boolean isSelected;
		ImageView playerCheckBox;
		ImageView playerImage;
		TextView playerName;
		TextView playerLoc;
		LinearLayout masteryLayout;
	}
	/**
	 * doInBackground always returns null, so onPostExecute decides what to do from the
	 * randomPlayerResponse field, not from the result argument.
	 */
	private class FetchNewRandomPlayer extends AsyncTask<String, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(String... arg0) 
		{
			try 
			{
				// A response already held in GameDataSingleton is reused instead of fetching
				// again. Only in that case are the image listeners cleared.
				if(GameDataSingleton.getInstance().getRandomPlayersResponse() != null)
				{
					disableTouchOnAllPlayers();
					randomPlayerResponse = GameDataSingleton.getInstance().getRandomPlayersResponse();
				}else
				{
					// Any exception from the fetch is only logged, which leaves
					// randomPlayerResponse null and skips all filling in onPostExecute.
					randomPlayerResponse = SWApp.fetchRandomPlayers2(GameDataSingleton.getInstance().getGameId());
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return null;
		}
		
		/**
		 * Draws a value in [min, max] inclusive. For randInt(1,5), nextInt(5) gives 0 to 4, and
		 * adding 1 gives 1 to 5, which matches the cases setMastery handles. The stars shown are
		 * random and are not taken from the server response.
		 */
		public int randInt(int min, int max) {

		    // NOTE: Usually this should be a field rather than a method
		    // variable so that it is not re-seeded every call.
		    Random rand = new Random();

		    // nextInt is normally exclusive of the top value,
		    // so add 1 to make it inclusive
		    return rand.nextInt((max - min) + 1) + min;
		}
				
		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			if(randomPlayerResponse != null)
			{
				try {
					// If the array has fewer than six entries, the index exception stops filling
					// at that slot, and the remaining slots keep their layout defaults.
					player1.playerName.setText(randomPlayerResponse.body.random_players.random_player[0].name);
					setMastery(player1.masteryLayout, randInt(1,5));
					setAvatarImage(player1, randomPlayerResponse.body.random_players.random_player[0].thumbnail_url);
					player1.playerLoc.setText(randomPlayerResponse.body.random_players.random_player[0].location);
					
					player2.playerName.setText(randomPlayerResponse.body.random_players.random_player[1].name);
					setMastery(player2.masteryLayout, randInt(1,5));
					setAvatarImage(player2, randomPlayerResponse.body.random_players.random_player[1].thumbnail_url);
					player2.playerLoc.setText(randomPlayerResponse.body.random_players.random_player[1].location);
					
					player3.playerName.setText(randomPlayerResponse.body.random_players.random_player[2].name);
					setMastery(player3.masteryLayout, randInt(1,5));
					setAvatarImage(player3, randomPlayerResponse.body.random_players.random_player[2].thumbnail_url);
					player3.playerLoc.setText(randomPlayerResponse.body.random_players.random_player[2].location);
					
					player4.playerName.setText(randomPlayerResponse.body.random_players.random_player[3].name);
					setMastery(player4.masteryLayout, randInt(1,5));
					setAvatarImage(player4, randomPlayerResponse.body.random_players.random_player[3].thumbnail_url);
					player4.playerLoc.setText(randomPlayerResponse.body.random_players.random_player[3].location);
					
					player5.playerName.setText(randomPlayerResponse.body.random_players.random_player[4].name);
					setMastery(player5.masteryLayout, randInt(1,5));
					setAvatarImage(player5, randomPlayerResponse.body.random_players.random_player[4].thumbnail_url);
					player5.playerLoc.setText(randomPlayerResponse.body.random_players.random_player[4].location);
					
					player6.playerName.setText(randomPlayerResponse.body.random_players.random_player[5].name);
					setMastery(player6.masteryLayout, randInt(1,5));
					setAvatarImage(player6, randomPlayerResponse.body.random_players.random_player[5].thumbnail_url);
					player6.playerLoc.setText(randomPlayerResponse.body.random_players.random_player[5].location);
				} catch (Exception e) {					
					e.printStackTrace();					
				}
				
				// This is a separate try, so listeners and full selection are applied even when
				// filling the slots failed partway. Every slot starts selected, including slots
				// that were left unfilled.
				try {
					setOnClickListeners();
					selectAllPlayers();
					
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}
	
	/***
	 * Method to set mastery star
	 */
	public void setMastery(View masteryLayout,int starCount)
	{
		// Fills the first starCount of the five star views and empties the rest; for example, 3
		// gives three filled and two empty. Any count outside 1 to 5 leaves the stars as they
		// were.
		switch (starCount) 
		{
		case 1:
			masteryLayout.findViewById(R.id.mastery_star_one).setBackgroundResource(R.drawable.filled_star);
			masteryLayout.findViewById(R.id.mastery_star_two).setBackgroundResource(R.drawable.empty_star);
			masteryLayout.findViewById(R.id.mastery_star_three).setBackgroundResource(R.drawable.empty_star);
			masteryLayout.findViewById(R.id.mastery_star_four).setBackgroundResource(R.drawable.empty_star);
			masteryLayout.findViewById(R.id.mastery_star_five).setBackgroundResource(R.drawable.empty_star);
			break;
		case 2:
			masteryLayout.findViewById(R.id.mastery_star_one).setBackgroundResource(R.drawable.filled_star);
			masteryLayout.findViewById(R.id.mastery_star_two).setBackgroundResource(R.drawable.filled_star);
			masteryLayout.findViewById(R.id.mastery_star_three).setBackgroundResource(R.drawable.empty_star);
			masteryLayout.findViewById(R.id.mastery_star_four).setBackgroundResource(R.drawable.empty_star);
			masteryLayout.findViewById(R.id.mastery_star_five).setBackgroundResource(R.drawable.empty_star);
			break;
		case 3:
			masteryLayout.findViewById(R.id.mastery_star_one).setBackgroundResource(R.drawable.filled_star);
			masteryLayout.findViewById(R.id.mastery_star_two).setBackgroundResource(R.drawable.filled_star);
			masteryLayout.findViewById(R.id.mastery_star_three).setBackgroundResource(R.drawable.filled_star);
			masteryLayout.findViewById(R.id.mastery_star_four).setBackgroundResource(R.drawable.empty_star);
			masteryLayout.findViewById(R.id.mastery_star_five).setBackgroundResource(R.drawable.empty_star);
			break;
		case 4:
			masteryLayout.findViewById(R.id.mastery_star_one).setBackgroundResource(R.drawable.filled_star);
			masteryLayout.findViewById(R.id.mastery_star_two).setBackgroundResource(R.drawable.filled_star);
			masteryLayout.findViewById(R.id.mastery_star_three).setBackgroundResource(R.drawable.filled_star);
			masteryLayout.findViewById(R.id.mastery_star_four).setBackgroundResource(R.drawable.filled_star);
			masteryLayout.findViewById(R.id.mastery_star_five).setBackgroundResource(R.drawable.empty_star);
			break;
		case 5:
			masteryLayout.findViewById(R.id.mastery_star_one).setBackgroundResource(R.drawable.filled_star);
			masteryLayout.findViewById(R.id.mastery_star_two).setBackgroundResource(R.drawable.filled_star);
			masteryLayout.findViewById(R.id.mastery_star_three).setBackgroundResource(R.drawable.filled_star);
			masteryLayout.findViewById(R.id.mastery_star_four).setBackgroundResource(R.drawable.filled_star);
			masteryLayout.findViewById(R.id.mastery_star_five).setBackgroundResource(R.drawable.filled_star);
			break;

		default:
			break;
		}
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		// The helper is lazily created, so onPause and onResume reach the same instance that
		// onStop uses.
		getHelper().onPause();
		stopDashboardMusic();		
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		getHelper().onResume();
	}

	private MediaPlayer mp;
	/**
	 * True means no player is running. It goes false only after a MediaPlayer was created and
	 * started, so stop and play can each be called more than once without doubling up.
	 */
	private boolean loadingMusicOff = true;
	void playDashboardMusic()
	{		
		// Nothing plays when background sound is turned off in the player data. MediaPlayer.create
		// returns null on failure, and in that case the flag stays true.
		if(loadingMusicOff == true && !PlayerDataSingleton.getInstance().isBgSoundOff())
		{
			mp = MediaPlayer.create(this, R.raw.dashboard_music);
			if(mp != null)
			{
				loadingMusicOff = false;
				mp.setLooping(true);
				mp.start();
			}
		}		
	}
	
	void stopDashboardMusic()
	{
		if(loadingMusicOff == false)
		{
			loadingMusicOff = true;
			if(mp != null)
			{
				// Release frees the player's native resources; clearing the field stops a released
				// player from being used again.
				mp.release();
				mp = null;
			}
		}
	}
	
	/**
	 * Sets every slot to the same drawables and flag as a selecting click, so a later click on any
	 * image deselects it.
	 */
	public void selectAllPlayers()
	{
		
		player1.playerCheckBox.setBackgroundResource(R.drawable.mfs_selected);
		player1.playerImage.setBackgroundResource(R.drawable.rectangle_stroke_green);
		player1.isSelected = true;
		
		player2.playerCheckBox.setBackgroundResource(R.drawable.mfs_selected);
		player2.playerImage.setBackgroundResource(R.drawable.rectangle_stroke_green);
		player2.isSelected = true;
		
		player3.playerCheckBox.setBackgroundResource(R.drawable.mfs_selected);
		player3.playerImage.setBackgroundResource(R.drawable.rectangle_stroke_green);
		player3.isSelected = true;
		
		player4.playerCheckBox.setBackgroundResource(R.drawable.mfs_selected);
		player4.playerImage.setBackgroundResource(R.drawable.rectangle_stroke_green);
		player4.isSelected = true;
		
		player5.playerCheckBox.setBackgroundResource(R.drawable.mfs_selected);
		player5.playerImage.setBackgroundResource(R.drawable.rectangle_stroke_green);
		player5.isSelected = true;
		
		player6.playerCheckBox.setBackgroundResource(R.drawable.mfs_selected);
		player6.playerImage.setBackgroundResource(R.drawable.rectangle_stroke_green);
		player6.isSelected = true;
	}
	
	public void disableTouchOnAllPlayers()
	{
		// Removes the click listeners from the six images so they cannot be toggled. The send
		// button gets this activity as its listener again so it still works.
		findViewById(R.id.challenge_player1_image).setOnClickListener(null);
		findViewById(R.id.challenge_player2_image).setOnClickListener(null);
		findViewById(R.id.challenge_player3_image).setOnClickListener(null);
		findViewById(R.id.challenge_player4_image).setOnClickListener(null);
		findViewById(R.id.challenge_player5_image).setOnClickListener(null);
		findViewById(R.id.challenge_player6_image).setOnClickListener(null);			
		findViewById(R.id.sendChallenge).setOnClickListener(SendChallengeActivityNew.this);
	}
	
	public void setAvatarImage(PlayerUIElement player, String thumbnail_url)
	{
		try
		{
			// A numeric thumbnail value is treated as a built-in avatar index and turned into a
			// drawable through PlayerDataSingleton. Any value that cannot be parsed as an int is
			// handed to DownloadMgr, and its result arrives through downloadCompleted.
			int avatarId = Integer.parseInt(thumbnail_url);
			avatarId = PlayerDataSingleton.getInstance().getAvatarResource(avatarId);
			player.playerImage.setImageResource(avatarId);
		}catch(NumberFormatException ex)
		{
			ex.printStackTrace();
			// Not a built-in avatar id, so treat it as a remote image URL
			DownloadMgr.getInstance().StartDownload(thumbnail_url, this);
		}
	}

	private void moveToHomeScreen()
	{
		Intent i = null;
		// The default target is the dashboard when the game was started from there, and the home
		// screen otherwise.
		if(GameDataSingleton.getInstance().isPlayGameFromDashboard())
		{
			i = new Intent(SendChallengeActivityNew.this, DashboardActivity.class);
		}else
		{
			i = new Intent(SendChallengeActivityNew.this, HomeScreenActivity.class);
		}
		// On the first visit the firstTimeMFS flag is still false. That visit always goes to
		// HomeScreenActivity and sets the flag, so later visits follow the dashboard or home
		// choice above.
		boolean isFTUEReq = getSharedPreferences("ftue", MODE_PRIVATE).getBoolean("firstTimeMFS", false);
		if(!isFTUEReq)
		{
			i = new Intent(SendChallengeActivityNew.this, HomeScreenActivity.class);
			getSharedPreferences("ftue", MODE_PRIVATE).edit().putBoolean("firstTimeMFS", true).commit();
		}
		startActivity(i);
		// finish() follows startActivity, so this screen is never left behind the next one.
		overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left);
		finish();
	}


	@Override
	public void downloadCompleted(DataFile dfile) {
		// Applying the image is wrapped in a Runnable and posted to a view, so the view updates
		// run on the UI thread whatever thread the download finished on.
		try
		{
			class SetUIImage implements Runnable
			{
				DataFile df = null;
				SetUIImage(DataFile df)
				{
					this.df = df;
				}
				@Override
				public void run() {
					Log.d("MFS", "download done");
					if(df != null)
					{
						// The image is downsampled toward about 50 pixels on its longer side, then
						// given a yellow rounded border 4 dp wide. For example, at density 2.0 the
						// padding is 8 pixels.
						Bitmap bm = decodeFile(df.localPath, 50);
						float scale = getResources().getDisplayMetrics().density;
						int padding = (int) (4 * scale);
						bm = CustomImages.getRoundedBitmap(bm, padding, Color.YELLOW);
						if(randomPlayerResponse!=null)
						{
							try
							{
								// The downloaded URL is compared to every slot's thumbnail_url
								// without regard to case. Every slot with a matching URL gets the
								// bitmap, so two slots with the same URL both update from one
								// download.
								for(int i=0; i < randomPlayerResponse.body.random_players.random_player.length; i++)
								{
									if(df.urlPath.equalsIgnoreCase(randomPlayerResponse.body.random_players.random_player[i].thumbnail_url))
									{
										switch (i) {
										case 0:
										{
											ImageView ivTemp = (ImageView)findViewById(R.id.challenge_player1_image);
											ivTemp.setAdjustViewBounds(true);
											ivTemp.setImageBitmap(bm);
											break;
										}
										case 1:
										{
											ImageView ivTemp = (ImageView)findViewById(R.id.challenge_player2_image);
											ivTemp.setAdjustViewBounds(true);
											ivTemp.setImageBitmap(bm);
											break;
										}
										case 2:
											ImageView ivTemp1 = (ImageView)findViewById(R.id.challenge_player3_image);
											ivTemp1.setAdjustViewBounds(true);
											ivTemp1.setImageBitmap(bm);
											break;
										case 3:
											ImageView ivTemp2 = (ImageView)findViewById(R.id.challenge_player4_image);
											ivTemp2.setAdjustViewBounds(true);
											ivTemp2.setImageBitmap(bm);
											break;
										case 4:
											ImageView ivTemp3 = (ImageView)findViewById(R.id.challenge_player5_image);
											ivTemp3.setAdjustViewBounds(true);
											ivTemp3.setImageBitmap(bm);
											break;
										case 5:
											ImageView ivTemp4 = (ImageView)findViewById(R.id.challenge_player6_image);
											ivTemp4.setAdjustViewBounds(true);
											ivTemp4.setImageBitmap(bm);
											break;

										default:
											break;
										}
									}
								}
							}catch(Exception ex) {ex.printStackTrace(); }
						}
					}
				}
			}
			SetUIImage si = new SetUIImage(dfile);
			// Posting through player1's image view only borrows its message queue; the target view
			// is chosen inside run().
			player1.playerImage.post(si);
		}catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * Two passes: the first reads only the image size, and the second decodes a reduced copy.
	 * Returns null when the size cannot be read, which shows as -1.
	 */
	public static Bitmap decodeFile(String file, int size)
	{
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inPurgeable = true;
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, bounds);
		
		if ((bounds.outWidth == -1) || (bounds.outHeight == -1)) return null;
		
		int originalSize = (bounds.outHeight > bounds.outWidth) ? bounds.outHeight : bounds.outWidth;
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPurgeable = true;
		
		// The divisor is the longer side divided by size. For example, a 400x300 image with size
		// 50 gives 400 / 50 = 8, which decodes to about 50x38. An image smaller than size gives 0,
		// which BitmapFactory treats as 1, so the image is decoded at full size.
		opts.inSampleSize = originalSize / size;
				
		return BitmapFactory.decodeFile(file, opts);
	}
	
}
