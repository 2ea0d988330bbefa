/*
 * Lets the player pick opponents for a challenge and sends it. There are six random players from a
 * server response and three Facebook friends sampled from the buddy list, plus any friends picked
 * in a selection dialog. onCreate builds the per-slot view holders, samples the friends and starts
 * FetchNewRandomPlayer, which fills the six player slots and then marks all nine slots selected.
 * Taps toggle each slot's isSelected flag. The send button gathers the selected ids and passes
 * them to sendChallenges, which may post a Facebook request and starts SendFbPlayersChallenges to
 * build and send the Challenge in the background. Avatar bitmaps arrive through downloadCompleted
 * and are placed by matching their URL against the slot data. Before leaving, the shared game mode
 * in GameDataSingleton is set back to SINGLE.
 */
package com.dalsavia.games.singisking;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsavia.games.singisking.sdk.appserver.SWApp;
import com.dalsavia.games.singisking.sdk.appserver.gameplay.Challenge;
import com.dalsavia.games.singisking.sdk.appserver.gameplay.impl.ChallengeImpl;
import com.dalsavia.games.singisking.sdk.appserver.response.RandomPlayerResponse2;
import com.dalsavia.games.singisking.utils.CustomImages;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.userstorage.UserStorageClient;
import com.google.analytics.tracking.android.EasyTracker;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;
import com.wordnik.swagger.ApiException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Acts as the click listener for every slot, the friend-dialog callback, the challenge and
 * Facebook request callback, and the download callback, so all asynchronous results come back to
 * this one object.
 */
public class SendFBChallengeActivityNew extends FragmentActivity implements View.OnClickListener,
		MFSFBSelectFragment.MFSFBSelectionListener, SendChallengeTask.SendChallengeListener,
		FbRequest.FBRequestListener, OnDownloadComplete {

	/**
	 * Holds the views and selection state of one slot. isSelected is the only thing read when
	 * challenges are sent. The Facebook slots have playerLoc set to null and no masteryLayout, and
	 * only they get name and fbId, which are set in loadFbData.
	 */
	private class PlayerUIElement {
		LinearLayout masteryLayout;
		ImageView playerImage;
		TextView playerName;
		TextView playerLoc;
		ImageView playerCheckBox;
		boolean isSelected;
		String name;
		String fbId;
	}

	/**
	 * Non-null only between a successful playDashboardMusic and the next stopDashboardMusic, which
	 * releases it.
	 */
	private MediaPlayer mp;// hold dashboard audio
	private ProgressDialog pdia = null;
	/**
	 * Friends returned by the selection dialog. It is replaced, not merged, by each updateFBList
	 * call, and it stays null until the dialog returns a list. Every entry is sent a request
	 * regardless of the three slot toggles.
	 */
	private List<PlayerBuddy> otherFbList = null;
	/**
	 * player1 to player6 map to random_player indices 0 to 5 of the server response; playerFb1 to
	 * playerFb3 map to positions 0 to 2 of smallBuddyList.
	 */
	private PlayerUIElement player1, player2, player3, player4, player5,
			player6, playerFb1, playerFb2, playerFb3;
	/**
	 * Written on the background thread in FetchNewRandomPlayer.doInBackground, then read on the UI
	 * thread by onPostExecute, by the send handler and by downloadCompleted.
	 */
	private RandomPlayerResponse2 randomPlayerResponse = null;
	/**
	 * True means the music is stopped. It starts false, so playDashboardMusic does nothing until
	 * stopDashboardMusic has run at least once.
	 */
	private boolean loadingMusicOff = false;
	private LeanplumActivityHelper helper;
	/**
	 * The three sampled buddies in slot order; downloadCompleted uses a buddy's position here to
	 * choose which Facebook image view gets the bitmap.
	 */
	private ArrayList<PlayerBuddy> smallBuddyList;

	/**
	 * Created lazily so the first lifecycle callback that needs the helper builds it.
	 */
	private LeanplumActivityHelper getHelper() {
		if (helper == null) {
			helper = new LeanplumActivityHelper(this);
		}

		return helper;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, which is why these
		// window calls come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.challenge_facebook_new);
		// setupUI must run before updateUI, because updateFBList reads the Facebook slot flags and
		// setOnClickListeners uses the holders it creates.
		setupUI();
		updateUI();
		setOnClickListeners();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onResume() {
		super.onResume();
		getHelper().onResume();

	}

	@Override
	protected void onPause() {

		super.onPause();
		getHelper().onPause(); // for leanplum
		// Releases the player when the screen goes to the background; the flag check in
		// stopDashboardMusic makes the second call from onStop harmless.
		stopDashboardMusic();
	}

	/**
	 * Starts looping playback only if the music was previously stopped and background sound is not
	 * switched off. The flag is cleared only when MediaPlayer.create returns a player, so a failed
	 * create leaves it true and a later call can try again.
	 */
	void playDashboardMusic() {

		if (loadingMusicOff && !PlayerDataSingleton.getInstance().isBgSoundOff()) {
			mp = MediaPlayer.create(this, R.raw.dashboard_music);
			if (mp != null) {
				loadingMusicOff = false;
				mp.setLooping(true);
				mp.start();
			}
		}
	}

	/**
	 * The flag guard makes repeated calls no-ops, so onPause followed by onStop releases the
	 * player only once.
	 */
	void stopDashboardMusic() {
		if (!loadingMusicOff) {
			loadingMusicOff = true;
			if (mp != null) {
				mp.release();
				mp = null;
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		getHelper().onStop();
		stopDashboardMusic();
		EasyTracker.getInstance().activityStop(this);
	}

	// function to update game content view
	private void updateUI() {

		// The fetch runs asynchronously, so the slots stay empty until onPostExecute. The
		// updateFBList call right after it shows the count from the Facebook toggles, which is 0
		// on first creation.
		new FetchNewRandomPlayer().execute("");
		updateFBList(otherFbList);
		findViewById(R.id.skipChallenge).setOnClickListener(this);

	}

	/**
	 * Binds each slot holder to its views by id and caps names and locations at one line. The
	 * Facebook slots get only a check box, image and name. It finishes by sampling friends, so
	 * loadFbData can rely on the three Facebook holders existing.
	 */
	private void setupUI() {

		player1 = new PlayerUIElement();
		player1.isSelected = false;
		player1.playerCheckBox = (ImageView) findViewById(R.id.challenge_player1_selected);
		player1.playerImage = (ImageView) findViewById(R.id.challenge_player1_image);
		player1.playerLoc = (TextView) findViewById(R.id.challenge_player1_location);
		player1.playerName = (TextView) findViewById(R.id.challenge_player1_name);
		player1.masteryLayout = (LinearLayout) findViewById(R.id.mastery_star_layout_player1);
		player1.playerName.setMaxLines(1);
		player1.playerLoc.setMaxLines(1);

		player2 = new PlayerUIElement();
		player2.isSelected = false;
		player2.playerCheckBox = (ImageView) findViewById(R.id.challenge_player2_selected);
		player2.playerImage = (ImageView) findViewById(R.id.challenge_player2_image);
		player2.playerLoc = (TextView) findViewById(R.id.challenge_player2_location);
		player2.playerName = (TextView) findViewById(R.id.challenge_player2_name);
		player2.masteryLayout = (LinearLayout) findViewById(R.id.mastery_star_layout_player2);
		player2.playerName.setMaxLines(1);
		player2.playerLoc.setMaxLines(1);

		player3 = new PlayerUIElement();
		player3.isSelected = false;
		player3.playerCheckBox = (ImageView) findViewById(R.id.challenge_player3_selected);
		player3.playerImage = (ImageView) findViewById(R.id.challenge_player3_image);
		player3.playerLoc = (TextView) findViewById(R.id.challenge_player3_location);
		player3.playerName = (TextView) findViewById(R.id.challenge_player3_name);
		player3.masteryLayout = (LinearLayout) findViewById(R.id.mastery_star_layout_player3);
		player3.playerName.setMaxLines(1);
		player3.playerLoc.setMaxLines(1);

		player4 = new PlayerUIElement();
		player4.isSelected = false;
		player4.playerCheckBox = (ImageView) findViewById(R.id.challenge_player4_selected);
		player4.playerImage = (ImageView) findViewById(R.id.challenge_player4_image);
		player4.playerLoc = (TextView) findViewById(R.id.challenge_player4_location);
		player4.playerName = (TextView) findViewById(R.id.challenge_player4_name);
		player4.masteryLayout = (LinearLayout) findViewById(R.id.mastery_star_layout_player4);
		player4.playerName.setMaxLines(1);
		player4.playerLoc.setMaxLines(1);

		player5 = new PlayerUIElement();
		player5.isSelected = false;
		player5.playerCheckBox = (ImageView) findViewById(R.id.challenge_player5_selected);
		player5.playerImage = (ImageView) findViewById(R.id.challenge_player5_image);
		player5.playerLoc = (TextView) findViewById(R.id.challenge_player5_location);
		player5.playerName = (TextView) findViewById(R.id.challenge_player5_name);
		player5.masteryLayout = (LinearLayout) findViewById(R.id.mastery_star_layout_player5);
		player5.playerName.setMaxLines(1);
		player5.playerLoc.setMaxLines(1);

		player6 = new PlayerUIElement();
		player6.isSelected = false;
		player6.playerCheckBox = (ImageView) findViewById(R.id.challenge_player6_selected);
		player6.playerImage = (ImageView) findViewById(R.id.challenge_player6_image);
		player6.playerLoc = (TextView) findViewById(R.id.challenge_player6_location);
		player6.playerName = (TextView) findViewById(R.id.challenge_player6_name);
		player6.masteryLayout = (LinearLayout) findViewById(R.id.mastery_star_layout_player6);
		player6.playerName.setMaxLines(1);
		player6.playerLoc.setMaxLines(1);

		playerFb1 = new PlayerUIElement();
		playerFb1.isSelected = false;
		playerFb1.playerCheckBox = (ImageView) findViewById(R.id.challenge_fb_player1_selected);
		playerFb1.playerImage = (ImageView) findViewById(R.id.challenge_fb_player1_image);
		playerFb1.playerLoc = null;
		playerFb1.playerName = (TextView) findViewById(R.id.challenge_fb_player1_name);

		playerFb2 = new PlayerUIElement();
		playerFb2.isSelected = false;
		playerFb2.playerCheckBox = (ImageView) findViewById(R.id.challenge_fb_player2_selected);
		playerFb2.playerImage = (ImageView) findViewById(R.id.challenge_fb_player2_image);
		playerFb2.playerLoc = null;
		playerFb2.playerName = (TextView) findViewById(R.id.challenge_fb_player2_name);

		playerFb3 = new PlayerUIElement();
		playerFb3.isSelected = false;
		playerFb3.playerCheckBox = (ImageView) findViewById(R.id.challenge_fb_player3_selected);
		playerFb3.playerImage = (ImageView) findViewById(R.id.challenge_fb_player3_image);
		playerFb3.playerLoc = null;
		playerFb3.playerName = (TextView) findViewById(R.id.challenge_fb_player3_name);

		loadFbData();

	}

	/**
	 * Each of the three indices is drawn independently with nextInt(size). An empty buddy list
	 * makes nextInt(0) throw IllegalArgumentException, and a null list throws
	 * NullPointerException. Both are caught here, leaving the Facebook slots without a name, image
	 * or fbId.
	 */
	private void loadFbData() {

		try {
			// Pick 3 random buddies to show; the rest go to the large list
			List<PlayerBuddy> buddyLst = PlayerBuddySingleton.getInstance()
					.getFbBuddyList();
			Random random = new Random();
			int index1 = random.nextInt(buddyLst.size());
			int index2 = random.nextInt(buddyLst.size());
			int index3 = random.nextInt(buddyLst.size());
			
			smallBuddyList = new ArrayList<PlayerBuddy>();
			smallBuddyList.add(buddyLst.get(index1));
			smallBuddyList.add(buddyLst.get(index2));
			smallBuddyList.add(buddyLst.get(index3));
		
			// Downloads the three friend pictures; each finished file comes back through
			// downloadCompleted, which finds the slot by comparing the URL with smallBuddyList.
			DownloadMgr.getInstance().StartDownload(smallBuddyList.get(0).getImageUrl(), this);
			DownloadMgr.getInstance().StartDownload(smallBuddyList.get(1).getImageUrl(), this);
			DownloadMgr.getInstance().StartDownload(smallBuddyList.get(2).getImageUrl(), this);

			// Copies the full list and removes the sampled buddies; each remove(Object) drops the
			// first equal element, so the stored list has every other buddy.
			List<PlayerBuddy> largebuddyLst = new ArrayList<PlayerBuddy>();
			largebuddyLst.addAll(buddyLst);
			largebuddyLst.remove(buddyLst.get(index1));
			largebuddyLst.remove(buddyLst.get(index2));
			largebuddyLst.remove(buddyLst.get(index3));
			GameDataSingleton.getInstance().setLargebuddyLst(largebuddyLst);

			playerFb1.playerName.setText(buddyLst.get(index1).firstName);
			playerFb2.playerName.setText(buddyLst.get(index2).firstName);
			playerFb3.playerName.setText(buddyLst.get(index3).firstName);
			playerFb1.playerImage.setImageURI(Uri.parse(buddyLst.get(index1).imageUrl));
			playerFb2.playerImage.setImageURI(Uri.parse(buddyLst.get(index2).imageUrl));
			playerFb3.playerImage.setImageURI(Uri.parse(buddyLst.get(index3).imageUrl));
			
			// Keeps the first name and user id on the holder because the send handler reads them
			// from there, not from the buddy list.
			playerFb1.name=buddyLst.get(index1).firstName;
			playerFb1.fbId=buddyLst.get(index1).userID;
			playerFb2.name=buddyLst.get(index2).firstName;
			playerFb2.fbId=buddyLst.get(index2).userID;
			playerFb3.name=buddyLst.get(index3).firstName;
			playerFb3.fbId=buddyLst.get(index3).userID;


		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs from onCreate and again after the random players load, which restores the listeners
	 * that disableTouchOnAllPlayers removes.
	 */
	private void setOnClickListeners() {
		findViewById(R.id.challenge_player1_image).setOnClickListener(this);
		findViewById(R.id.challenge_player2_image).setOnClickListener(this);
		findViewById(R.id.challenge_player3_image).setOnClickListener(this);
		findViewById(R.id.challenge_player4_image).setOnClickListener(this);
		findViewById(R.id.challenge_player5_image).setOnClickListener(this);
		findViewById(R.id.challenge_player6_image).setOnClickListener(this);

		player1.playerImage.setOnClickListener(this);
		player2.playerImage.setOnClickListener(this);
		player3.playerImage.setOnClickListener(this);
		player4.playerImage.setOnClickListener(this);
		player5.playerImage.setOnClickListener(this);
		player6.playerImage.setOnClickListener(this);

		playerFb1.playerImage.setOnClickListener(this);
		playerFb2.playerImage.setOnClickListener(this);
		playerFb3.playerImage.setOnClickListener(this);

		findViewById(R.id.fb_add_friends).setOnClickListener(this);
		findViewById(R.id.sendChallenge).setOnClickListener(this);
	}

	/**
	 * onClick view Listener for all view ids clicked on this activity
	 */
	@Override
	public void onClick(View v) {
		// Each slot case flips isSelected and swaps the check box and border drawables together,
		// so what is shown matches what will be sent.
		switch (v.getId()) {

		case R.id.challenge_player1_image:
			Log.d("SendFBChallenge", "clicked player1");
			if (player1.isSelected) {
				player1.playerCheckBox
						.setBackgroundResource(R.drawable.mfs_deselected);
				player1.playerImage
						.setBackgroundResource(R.drawable.rectangle_stroke_grey);
				player1.isSelected = false;
			} else {
				player1.playerCheckBox
						.setBackgroundResource(R.drawable.mfs_selected);
				player1.playerImage
						.setBackgroundResource(R.drawable.rectangle_stroke_green);
				player1.isSelected = true;
			}
			break;
		case R.id.challenge_player2_image:
			if (player2.isSelected) {
				player2.playerCheckBox
						.setBackgroundResource(R.drawable.mfs_deselected);
				player2.playerImage
						.setBackgroundResource(R.drawable.rectangle_stroke_grey);
				player2.isSelected = false;

			} else {
				player2.playerCheckBox
						.setBackgroundResource(R.drawable.mfs_selected);
				player2.playerImage
						.setBackgroundResource(R.drawable.rectangle_stroke_green);
				player2.isSelected = true;

			}
			break;
		case R.id.challenge_player3_image:

			if (player3.isSelected) {
				player3.playerCheckBox
						.setBackgroundResource(R.drawable.mfs_deselected);
				player3.playerImage
						.setBackgroundResource(R.drawable.rectangle_stroke_grey);
				player3.isSelected = false;
			} else {
				player3.playerCheckBox
						.setBackgroundResource(R.drawable.mfs_selected);
				player3.playerImage
						.setBackgroundResource(R.drawable.rectangle_stroke_green);
				player3.isSelected = true;
			}

			break;
		case R.id.challenge_player4_image:

			if (player4.isSelected) {
				player4.playerCheckBox
						.setBackgroundResource(R.drawable.mfs_deselected);
				player4.playerImage
						.setBackgroundResource(R.drawable.rectangle_stroke_grey);
				player4.isSelected = false;
			} else {
				player4.playerCheckBox
						.setBackgroundResource(R.drawable.mfs_selected);
				player4.playerImage
						.setBackgroundResource(R.drawable.rectangle_stroke_green);
				player4.isSelected = true;
			}

			break;
		case R.id.challenge_player5_image:

			if (player5.isSelected) {
				player5.playerCheckBox
						.setBackgroundResource(R.drawable.mfs_deselected);
				player5.playerImage
						.setBackgroundResource(R.drawable.rectangle_stroke_grey);
				player5.isSelected = false;
			} else {
				player5.playerCheckBox
						.setBackgroundResource(R.drawable.mfs_selected);
				player5.playerImage
						.setBackgroundResource(R.drawable.rectangle_stroke_green);
				player5.isSelected = true;
			}

			break;
		case R.id.challenge_player6_image:

			if (player6.isSelected) {
				player6.playerCheckBox
						.setBackgroundResource(R.drawable.mfs_deselected);
				player6.playerImage
						.setBackgroundResource(R.drawable.rectangle_stroke_grey);
				player6.isSelected = false;
			} else {
				player6.playerCheckBox
						.setBackgroundResource(R.drawable.mfs_selected);
				player6.playerImage
						.setBackgroundResource(R.drawable.rectangle_stroke_green);
				player6.isSelected = true;
			}

			break;

		case R.id.fb_add_friends:

			// The dialog reports the chosen friends through onDone on this activity.
			FragmentManager fm = getSupportFragmentManager();
			MFSFBSelectFragment.newInstance(1234 + 1).show(fm,
					"fragment_mfs_fb_challenge");
			break;
		case R.id.challenge_fb_player1_image:
			if (playerFb1.isSelected) {
				playerFb1.playerCheckBox
						.setBackgroundResource(R.drawable.mfs_deselected);
				playerFb1.playerImage
						.setBackgroundResource(R.drawable.rectangle_stroke_grey);
				playerFb1.isSelected = false;
			} else {
				playerFb1.playerCheckBox
						.setBackgroundResource(R.drawable.mfs_selected);
				playerFb1.playerImage
						.setBackgroundResource(R.drawable.rectangle_stroke_green);
				playerFb1.isSelected = true;
			}
			// Passes the current list back in so it is kept while the friend count is recomputed
			// with the new toggle.
			updateFBList(otherFbList);
			break;
		case R.id.challenge_fb_player2_image:
			if (playerFb2.isSelected) {
				playerFb2.playerCheckBox
						.setBackgroundResource(R.drawable.mfs_deselected);
				playerFb2.playerImage
						.setBackgroundResource(R.drawable.rectangle_stroke_grey);
				playerFb2.isSelected = false;
			} else {
				playerFb2.playerCheckBox
						.setBackgroundResource(R.drawable.mfs_selected);
				playerFb2.playerImage
						.setBackgroundResource(R.drawable.rectangle_stroke_green);
				playerFb2.isSelected = true;
			}
			updateFBList(otherFbList);
			break;
		case R.id.challenge_fb_player3_image:
			if (playerFb3.isSelected) {
				playerFb3.playerCheckBox
						.setBackgroundResource(R.drawable.mfs_deselected);
				playerFb3.playerImage
						.setBackgroundResource(R.drawable.rectangle_stroke_grey);
				playerFb3.isSelected = false;
			} else {
				playerFb3.playerCheckBox
						.setBackgroundResource(R.drawable.mfs_selected);
				playerFb3.playerImage
						.setBackgroundResource(R.drawable.rectangle_stroke_green);
				playerFb3.isSelected = true;
			}
			updateFBList(otherFbList);
			break;

		case R.id.skipChallenge:

			// Skipping resets the shared mode to SINGLE before leaving, just as a send with no
			// Facebook recipients does.
			GameDataSingleton.getInstance().setGameMode(GameDataSingleton.PlayeMode.SINGLE);
			moveToHomeScreen();

			break;
		case R.id.sendChallenge:

			try {
				// Analytics failure is caught so it cannot stop the challenge from being sent.
				Leanplum.track("send_challenge_click");

			} catch (Exception e) {
				e.printStackTrace();
			}

			// The mode goes back to SINGLE in sendChallenges when no FB ids are chosen, else in
			// onFBRequestSent after it has read it.
			List<String> selectedPlayerBSBIds = new ArrayList<String>();

			// Indexing the response can throw when it is null or has fewer entries than the
			// selected slot. The catch then keeps the ids already added; for example, with a null
			// response the first selected slot throws and the list stays empty.
			try {

				if (player1.isSelected) {

					selectedPlayerBSBIds
							.add(randomPlayerResponse.body.random_players.random_player[0].bsb_id);

				}
				if (player2.isSelected) {

					selectedPlayerBSBIds
							.add(randomPlayerResponse.body.random_players.random_player[1].bsb_id);
				}
				if (player3.isSelected) {

					selectedPlayerBSBIds
							.add(randomPlayerResponse.body.random_players.random_player[2].bsb_id);
				}
				if (player4.isSelected) {

					selectedPlayerBSBIds
							.add(randomPlayerResponse.body.random_players.random_player[3].bsb_id);
				}
				if (player5.isSelected) {

					selectedPlayerBSBIds
							.add(randomPlayerResponse.body.random_players.random_player[4].bsb_id);
				}
				if (player6.isSelected) {

					selectedPlayerBSBIds
							.add(randomPlayerResponse.body.random_players.random_player[5].bsb_id);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// convert player bsb id list to string array
			String[] reciepnts = new String[selectedPlayerBSBIds.size()];
			int i = 0;
			if ((selectedPlayerBSBIds.size()) >= 1) {

				for (String s : selectedPlayerBSBIds) {
					reciepnts[i] = selectedPlayerBSBIds.get(i);
					i++;
				}
			}

			// Prepare FB list argument

			List<String> selectedFbPlayerFbIds = new ArrayList<String>();
			List<String> selectedFbPlayerFbNames = new ArrayList<String>();

			// Dialog-picked friends come first, then each selected Facebook slot. For example, 4
			// dialog friends with slots 1 and 3 selected give 6 ids and 6 names in that order.
			if (otherFbList != null) {
				for (int k = 0; k < otherFbList.size(); k++) {
					selectedFbPlayerFbIds.add(otherFbList.get(k).userID);
					selectedFbPlayerFbNames.add(otherFbList.get(k).firstName);
				}
			}

			if (playerFb1.isSelected) {
				selectedFbPlayerFbIds.add(playerFb1.fbId);
				selectedFbPlayerFbNames.add(playerFb1.name);

			}
			if (playerFb2.isSelected) {
				selectedFbPlayerFbIds.add(playerFb2.fbId);
				selectedFbPlayerFbNames.add(playerFb2.name);

			}
			if (playerFb3.isSelected) {
				selectedFbPlayerFbIds.add(playerFb3.fbId);
				selectedFbPlayerFbNames.add(playerFb3.name);

			}
			// The id and name arrays are parallel, since every add above puts one id and one name
			// together, so index j in both refers to the same friend.
			String[] fbIds = new String[selectedFbPlayerFbIds.size()];
			String[] fbNames = new String[selectedFbPlayerFbNames.size()];
			if ((selectedFbPlayerFbIds.size()) > 0) {

				for (int j = 0; j < selectedFbPlayerFbIds.size(); j++) {
					fbIds[j] = selectedFbPlayerFbIds.get(j);
					fbNames[j] = selectedFbPlayerFbNames.get(j);
					Log.d("SendFbChallengeActivityNew", "Name : " + fbNames[j]);
					Log.d("SendFbChallengeActivityNew", "Name : " + fbIds[j]);
				}

			}

			sendChallenges(reciepnts, fbIds, fbNames);
			break;

		}

	}

	/**
	 * With any Facebook ids, it sends the Facebook request and starts the background challenge
	 * task, and the screen stays open until onFBRequestSent decides. With none, the task runs with
	 * only the server player ids, the mode goes back to SINGLE, and the user is sent home at once.
	 */
	private void sendChallenges(String[] reciepnts, String[] fbIds,
			String[] fbNames) {
		if (fbIds != null && fbIds.length > 0) {
			FbRequest fbRequest = new FbRequest(SendFBChallengeActivityNew.this);
			fbRequest.setActivity(SendFBChallengeActivityNew.this);
			fbRequest.sendRequest(fbIds, fbNames);
			new SendFbPlayersChallenges(reciepnts, fbIds, fbNames)
					.execute("");

			Log.d("SendFBChallengeActivityNew", "Sending FB Request to "
					+ fbNames.length + " people");
		} else {
			new SendFbPlayersChallenges(reciepnts, null, null)
					.execute("");

			GameDataSingleton.getInstance().setGameMode(GameDataSingleton.PlayeMode.SINGLE);
			moveToHomeScreen();

		}
	}

	/**
	 * Loads the six random players, using the response cached in GameDataSingleton if one exists
	 * and otherwise fetching it for the current game id. doInBackground returns null;
	 * onPostExecute does not use that value and checks the randomPlayerResponse field instead.
	 */
	private class FetchNewRandomPlayer extends
			AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				if (GameDataSingleton.getInstance().getRandomPlayersResponse() != null) {
					// With a cached response, slot listeners are removed here and put back by
					// setOnClickListeners in onPostExecute, because the cached response is
					// non-null.
					disableTouchOnAllPlayers();
					randomPlayerResponse = GameDataSingleton.getInstance()
							.getRandomPlayersResponse();
				} else {
					randomPlayerResponse = SWApp.fetchRandomPlayers2(GameDataSingleton
							.getInstance().getGameId());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			try {
				super.onPostExecute(result);

				// Fills slots 0 to 5 in order. A response with fewer than six entries throws at
				// the first missing index. The catch below then leaves the later slots empty and
				// skips re-attaching listeners and selecting all players.
				if (randomPlayerResponse != null) {
					
					player1.playerName
							.setText(randomPlayerResponse.body.random_players.random_player[0].name);
					
					//set mastery here
					setMastery(player1.masteryLayout, randInt(1, 5));
					
					setAvatarImage(player1,
							randomPlayerResponse.body.random_players.random_player[0].thumbnail_url);
					player1.playerLoc
							.setText(randomPlayerResponse.body.random_players.random_player[0].location);

					player2.playerName
							.setText(randomPlayerResponse.body.random_players.random_player[1].name);
					
					//set mastery here
					setMastery(player2.masteryLayout, randInt(1, 5));
					
					setAvatarImage(player2,
							randomPlayerResponse.body.random_players.random_player[1].thumbnail_url);
					player2.playerLoc
							.setText(randomPlayerResponse.body.random_players.random_player[1].location);

					player3.playerName
							.setText(randomPlayerResponse.body.random_players.random_player[2].name);
					
					//set mastery here
					setMastery(player3.masteryLayout, randInt(1, 5));
					
					setAvatarImage(player3,
							randomPlayerResponse.body.random_players.random_player[2].thumbnail_url);
					player3.playerLoc
							.setText(randomPlayerResponse.body.random_players.random_player[2].location);

					player4.playerName
							.setText(randomPlayerResponse.body.random_players.random_player[3].name);
					
					//set mastery here
					setMastery(player4.masteryLayout, randInt(1, 5));
					
					setAvatarImage(player4,
							randomPlayerResponse.body.random_players.random_player[3].thumbnail_url);
					player4.playerLoc
							.setText(randomPlayerResponse.body.random_players.random_player[3].location);

					player5.playerName
							.setText(randomPlayerResponse.body.random_players.random_player[4].name);
					setAvatarImage(player5,
							randomPlayerResponse.body.random_players.random_player[4].thumbnail_url);
					//set mastery here
					setMastery(player5.masteryLayout, randInt(1, 5));
					
					player5.playerLoc
							.setText(randomPlayerResponse.body.random_players.random_player[4].location);

					player6.playerName
							.setText(randomPlayerResponse.body.random_players.random_player[5].name);
					//set mastery here
					setMastery(player6.masteryLayout, randInt(1, 5));
					setAvatarImage(player6,
							randomPlayerResponse.body.random_players.random_player[5].thumbnail_url);
					player6.playerLoc
							.setText(randomPlayerResponse.body.random_players.random_player[5].location);

					// After filling, listeners are restored and all nine slots start selected, so
					// sending without touching anything challenges everyone shown.
					setOnClickListeners();
					selectAllPlayers();

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		/**
		 * Inclusive on both ends: randInt(1, 5) calls nextInt(5), giving 0 to 4, and adding 1
		 * gives 1 to 5.
		 */
		public int randInt(int min, int max) {
		    Random rand = new Random();
		    return rand.nextInt((max - min) + 1) + min;
		    
		}
	}

	/**
	 * Removes the listeners from the nine slot images so taps do nothing; the send button keeps
	 * this activity as its listener.
	 */
	public void disableTouchOnAllPlayers() {
		findViewById(R.id.challenge_player1_image).setOnClickListener(null);
		findViewById(R.id.challenge_player2_image).setOnClickListener(null);
		findViewById(R.id.challenge_player3_image).setOnClickListener(null);
		findViewById(R.id.challenge_player4_image).setOnClickListener(null);
		findViewById(R.id.challenge_player5_image).setOnClickListener(null);
		findViewById(R.id.challenge_player6_image).setOnClickListener(null);
		findViewById(R.id.challenge_fb_player1_image).setOnClickListener(null);
		findViewById(R.id.challenge_fb_player2_image).setOnClickListener(null);
		findViewById(R.id.challenge_fb_player3_image).setOnClickListener(null);
		findViewById(R.id.sendChallenge).setOnClickListener(this);
	}

	/**
	 * Marks all nine slots selected with matching drawables, then recounts. With no dialog list
	 * the label reads "3 Friends selected".
	 */
	public void selectAllPlayers() {
		player1.playerCheckBox.setBackgroundResource(R.drawable.mfs_selected);
		player1.playerImage
				.setBackgroundResource(R.drawable.rectangle_stroke_green);
		player1.isSelected = true;

		player2.playerCheckBox.setBackgroundResource(R.drawable.mfs_selected);
		player2.playerImage
				.setBackgroundResource(R.drawable.rectangle_stroke_green);
		player2.isSelected = true;

		player3.playerCheckBox.setBackgroundResource(R.drawable.mfs_selected);
		player3.playerImage
				.setBackgroundResource(R.drawable.rectangle_stroke_green);
		player3.isSelected = true;

		player4.playerCheckBox.setBackgroundResource(R.drawable.mfs_selected);
		player4.playerImage
				.setBackgroundResource(R.drawable.rectangle_stroke_green);
		player4.isSelected = true;

		player5.playerCheckBox.setBackgroundResource(R.drawable.mfs_selected);
		player5.playerImage
				.setBackgroundResource(R.drawable.rectangle_stroke_green);
		player5.isSelected = true;

		player6.playerCheckBox.setBackgroundResource(R.drawable.mfs_selected);
		player6.playerImage
				.setBackgroundResource(R.drawable.rectangle_stroke_green);
		player6.isSelected = true;

		// Add FBList
		playerFb1.playerCheckBox.setBackgroundResource(R.drawable.mfs_selected);
		playerFb1.playerImage
				.setBackgroundResource(R.drawable.rectangle_stroke_green);
		playerFb1.isSelected = true;

		playerFb2.playerCheckBox.setBackgroundResource(R.drawable.mfs_selected);
		playerFb2.playerImage
				.setBackgroundResource(R.drawable.rectangle_stroke_green);
		playerFb2.isSelected = true;

		playerFb3.playerCheckBox.setBackgroundResource(R.drawable.mfs_selected);
		playerFb3.playerImage
				.setBackgroundResource(R.drawable.rectangle_stroke_green);
		playerFb3.isSelected = true;

		updateFBList(otherFbList);

	}


	/**
	 * Fills the first starCount stars and empties the rest. A count outside 1 to 5 matches no case
	 * and leaves the stars as they were.
	 */
	public void setMastery(View masteryLayout, int starCount) {
		switch (starCount) {
		case 1:
			masteryLayout.findViewById(R.id.mastery_star_one)
					.setBackgroundResource(R.drawable.filled_star);
			masteryLayout.findViewById(R.id.mastery_star_two)
					.setBackgroundResource(R.drawable.empty_star);
			masteryLayout.findViewById(R.id.mastery_star_three)
					.setBackgroundResource(R.drawable.empty_star);
			masteryLayout.findViewById(R.id.mastery_star_four)
					.setBackgroundResource(R.drawable.empty_star);
			masteryLayout.findViewById(R.id.mastery_star_five)
					.setBackgroundResource(R.drawable.empty_star);
			break;
		case 2:
			masteryLayout.findViewById(R.id.mastery_star_one)
					.setBackgroundResource(R.drawable.filled_star);
			masteryLayout.findViewById(R.id.mastery_star_two)
					.setBackgroundResource(R.drawable.filled_star);
			masteryLayout.findViewById(R.id.mastery_star_three)
					.setBackgroundResource(R.drawable.empty_star);
			masteryLayout.findViewById(R.id.mastery_star_four)
					.setBackgroundResource(R.drawable.empty_star);
			masteryLayout.findViewById(R.id.mastery_star_five)
					.setBackgroundResource(R.drawable.empty_star);
			break;
		case 3:
			masteryLayout.findViewById(R.id.mastery_star_one)
					.setBackgroundResource(R.drawable.filled_star);
			masteryLayout.findViewById(R.id.mastery_star_two)
					.setBackgroundResource(R.drawable.filled_star);
			masteryLayout.findViewById(R.id.mastery_star_three)
					.setBackgroundResource(R.drawable.filled_star);
			masteryLayout.findViewById(R.id.mastery_star_four)
					.setBackgroundResource(R.drawable.empty_star);
			masteryLayout.findViewById(R.id.mastery_star_five)
					.setBackgroundResource(R.drawable.empty_star);
			break;
		case 4:
			masteryLayout.findViewById(R.id.mastery_star_one)
					.setBackgroundResource(R.drawable.filled_star);
			masteryLayout.findViewById(R.id.mastery_star_two)
					.setBackgroundResource(R.drawable.filled_star);
			masteryLayout.findViewById(R.id.mastery_star_three)
					.setBackgroundResource(R.drawable.filled_star);
			masteryLayout.findViewById(R.id.mastery_star_four)
					.setBackgroundResource(R.drawable.filled_star);
			masteryLayout.findViewById(R.id.mastery_star_five)
					.setBackgroundResource(R.drawable.empty_star);
			break;
		case 5:
			masteryLayout.findViewById(R.id.mastery_star_one)
					.setBackgroundResource(R.drawable.filled_star);
			masteryLayout.findViewById(R.id.mastery_star_two)
					.setBackgroundResource(R.drawable.filled_star);
			masteryLayout.findViewById(R.id.mastery_star_three)
					.setBackgroundResource(R.drawable.filled_star);
			masteryLayout.findViewById(R.id.mastery_star_four)
					.setBackgroundResource(R.drawable.filled_star);
			masteryLayout.findViewById(R.id.mastery_star_five)
					.setBackgroundResource(R.drawable.filled_star);
			break;

		}
	}

	/**
	 * A numeric thumbnail value is treated as a built-in avatar number and mapped to a drawable
	 * through PlayerDataSingleton. Otherwise parseInt throws NumberFormatException and the catch
	 * takes over; a value starting with "h" is downloaded, and downloadCompleted later matches it
	 * against thumbnail_url to place the image.
	 */
	public void setAvatarImage(PlayerUIElement player, String thumbnail_url) {

		try {
			int avatarId = Integer.parseInt(thumbnail_url);
			avatarId = PlayerDataSingleton.getInstance().getAvatarResource(
					avatarId);
			player.playerImage.setImageResource(avatarId);
		} catch (NumberFormatException e) {
			e.printStackTrace();

			// not a built-in avatar id: download it if it is a URL
			if (thumbnail_url.startsWith("h")) {

				DownloadMgr.getInstance().StartDownload(thumbnail_url,
						this);

			}// end of if

		}// end of catch

	}

	@Override
	public void onBackPressed() {
		// Back leaves through the same path as skip but does not change the game mode.
		moveToHomeScreen();
	}

	/**
	 * Goes to the dashboard if the game was started from there, otherwise to the home screen. The
	 * first time it runs, the "firstTimeMFS" preference is false, so the home screen is forced and
	 * the flag is stored; later calls follow the dashboard choice. finish() removes this screen
	 * from the back stack.
	 */
	private void moveToHomeScreen() {

		Intent i;
		if (GameDataSingleton.getInstance().isPlayGameFromDashboard()) {
			i = new Intent(this, DashboardActivity.class);
		} else {
			i = new Intent(this, HomeScreenActivity.class);
		}

		if (!getSharedPreferences("ftue", Context.MODE_PRIVATE).getBoolean("firstTimeMFS", false)) {
			i = new Intent(this, HomeScreenActivity.class);
			getSharedPreferences("ftue", Context.MODE_PRIVATE).edit()
					.putBoolean("firstTimeMFS", true).commit();
		}

		startActivity(i);
		overridePendingTransition(R.anim.activity_slide_in_left,
				R.anim.activity_slide_out_left);
		finish();

	}

	/**
	 * Called when friends are picked in the Facebook selection dialog.
	 */
	@Override
	public void onDone(DialogFragment dialog, List<PlayerBuddy> list) {
		// A null list keeps the previous selection; a non-null list replaces it entirely,
		// including with an empty list.
		Log.v("onDone", "fb selection done");
		if (list != null) {
			Log.v("onDone", "fb selected array size: " + list.size());
			updateFBList(list);
		}

		dialog.dismiss();

	}

	/**
	 * Stores the list and counts the selected Facebook slots plus the dialog friends. For example,
	 * 2 slots selected and 3 dialog friends shows "5 Friends selected"; a count of 1 uses the
	 * singular wording.
	 */
	private void updateFBList(List<PlayerBuddy> list) {
		otherFbList = list;
		int count = 0;
		if (playerFb1.isSelected) {
			count++;
		}
		if (playerFb2.isSelected) {
			count++;
		}
		if (playerFb3.isSelected) {
			count++;
		}
		if (otherFbList != null) {
			count += otherFbList.size();
		}
		TextView numFriendsSelected = (TextView) findViewById(R.id.fb_num_friends_selected);
		if (count > 1) {
			numFriendsSelected.setText("" + count + " Friends selected");
		} else if (count == 1) {
			numFriendsSelected.setText("" + count + " Friend selected");
		} else {
			numFriendsSelected.setText("0 friends selected");
		}
	}

	/**
	 * Called back by SendChallengeTask; nothing is shown when status is false.
	 */
	@Override
	public void onChallengeSent(Challenge ch, boolean status) {
		// Shown only when the challenges were sent.
		if (status) {
			Toast.makeText(getApplicationContext(), "Challenges sent!!",
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onFBRequestSent(boolean status) {

		// In rematch mode or while the challenge send lock is held, the screen stays open and the
		// mode resets to SINGLE. Otherwise the mode resets to SINGLE and the user is sent home.
		if (GameDataSingleton.getInstance().getGameMode() != GameDataSingleton.PlayeMode.REMATCH
				&& !GameDataSingleton.getInstance().isChallengeSendLock()) {
			GameDataSingleton.getInstance().setGameMode(GameDataSingleton.PlayeMode.SINGLE);
			moveToHomeScreen();
		} else {
			GameDataSingleton.getInstance().setGameMode(GameDataSingleton.PlayeMode.SINGLE);
		}

	}

	/**
	 * First reads only the image bounds, and returns null when the file cannot be decoded. It then
	 * subsamples by the longer side divided by WIDTH using integer division. For example, 400x300
	 * with WIDTH 50 gives a scale of 8, so the decoded image's long side is 50. An image smaller
	 * than WIDTH gives 0, which the decoder treats as no subsampling.
	 */
	public static Bitmap decodeFile(String f, int WIDTH) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inPurgeable = true;
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f, o);

		if (o.outWidth == -1 || o.outHeight == -1) {
			return null;
		}

		// sample by the larger of the two dimensions
		int ht = o.outHeight;

		int bt = o.outWidth;
		if (ht < bt)
			ht = bt;
		int scale = ht / WIDTH;

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inPurgeable = true;
		o2.inSampleSize = scale;
		return BitmapFactory.decodeFile(f, o2);
	}

	/**
	 * The work is wrapped in a Runnable and posted to a view, so the bitmap decoding and image
	 * view updates run on the UI thread whatever thread delivers the download.
	 */
	@Override
	public void downloadCompleted(DataFile dfile)
	{
		try
		{
			class SetUIImage implements Runnable
			{
				DataFile df;
				SetUIImage(DataFile df)
				{
					this.df = df;
				}
				
					@Override
					public void run()
					{
						Log.d("MFS", "download done");
						if (df != null)
						{
							// Shrinks the file to about 50 pixels on its long side, then rounds it
							// with a padding of 4 density-independent pixels. For example, at
							// density 2.0 the padding is 8 pixels.
							Bitmap bm = SendFBChallengeActivityNew.decodeFile(df.localPath, 50);
							float scale = getResources().getDisplayMetrics().density;
							int padding = (int)(4.0f * scale);
							bm = CustomImages.getRoundedBitmap(bm, padding, 0xFFFFFF00);
							// The buddy's position in smallBuddyList, 0 to 2, picks the Facebook
							// slot view; the URL comparison ignores case.
							if (smallBuddyList != null)
							for(PlayerBuddy pb:smallBuddyList)
							{
								if (df.urlPath.equalsIgnoreCase(pb.getImageUrl()))
								{
									int count =smallBuddyList.indexOf(pb);
									if (bm != null)
									{
										switch (count)
										{
										case 0:
											ImageView ivTemp=(ImageView)findViewById(R.id.challenge_fb_player1_image);
											ivTemp.setAdjustViewBounds(true);
											ivTemp.setImageBitmap(bm);
										break;
										case 1:
											ivTemp=(ImageView)findViewById(R.id.challenge_fb_player2_image);
											ivTemp.setAdjustViewBounds(true);
											ivTemp.setImageBitmap(bm);
										break;
										case 2:
											ivTemp=(ImageView)findViewById(R.id.challenge_fb_player3_image);
											ivTemp.setAdjustViewBounds(true);
											ivTemp.setImageBitmap(bm);
										break;
										}
										
									}
								}
							}
							
							
							// The same URL is also checked against each random player's thumbnail,
							// so one download can update both a friend slot and a player slot if
							// the URLs match.
							if (randomPlayerResponse != null) {
								
									try {
										// Covers a response whose body or player array is missing,
										// so a bad response does not stop the friend images set
										// above.
										for(int i=0; i<randomPlayerResponse.body.random_players.random_player.length; i++)
										{
											
											if (df.urlPath.equalsIgnoreCase(randomPlayerResponse.body.random_players.random_player[i].thumbnail_url)) 
											{
												switch (i)
												{
												
												case 0:
													ImageView ivTemp=(ImageView)findViewById(R.id.challenge_player1_image);
													ivTemp.setAdjustViewBounds(true);
													ivTemp.setImageBitmap(bm);
												break;
												case 1:
													ivTemp=(ImageView)findViewById(R.id.challenge_player2_image);
													ivTemp.setAdjustViewBounds(true);
													ivTemp.setImageBitmap(bm);
												break;
												case 2:
													ivTemp=(ImageView)findViewById(R.id.challenge_player3_image);
													ivTemp.setAdjustViewBounds(true);
													ivTemp.setImageBitmap(bm);
												break;
												case 3:
													ivTemp=(ImageView)findViewById(R.id.challenge_player4_image);
													ivTemp.setAdjustViewBounds(true);
													ivTemp.setImageBitmap(bm);
												break;
												case 4:
													ivTemp=(ImageView)findViewById(R.id.challenge_player5_image);
													ivTemp.setAdjustViewBounds(true);
													ivTemp.setImageBitmap(bm);
												break;
												case 5:
													ivTemp=(ImageView)findViewById(R.id.challenge_player6_image);
													ivTemp.setAdjustViewBounds(true);
													ivTemp.setImageBitmap(bm);
												break;
												}
											}

										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							
							
						}
					}
			}
			
			SetUIImage si = new SetUIImage(dfile);
			// playerFb1's image view is only the handle used to post; the Runnable looks up its
			// own target views.
			playerFb1.playerImage.post(si);
		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	
	/**
	 * Runs in the background and builds the final recipient list. It starts with the server player
	 * ids and adds the ids that UserStorageClient.getCanonicalIds returns for the Facebook ids.
	 * The combined list is wrapped in a Challenge and handed to SendChallengeTask.
	 */
	private class SendFbPlayersChallenges extends AsyncTask<String, Void, Boolean> {

		private String[] bsbIds;
		private String[] fbIds;
		private String[] fbNames;

		public SendFbPlayersChallenges(String bsbIds[], String[] fbIds, String[] fbNames) {
			this.bsbIds = bsbIds;
			this.fbIds = fbIds;
			this.fbNames = fbNames;
		}

		@Override
		protected Boolean doInBackground(String... params) {

			UserStorageClient us = null;
			try {
				us = new UserStorageClient(SendFBChallengeActivityNew.this);
			} catch (IncompleteConfigException e1) {
				e1.printStackTrace();
			}
			List<String> fbBsbMatchList = new ArrayList<String>();

			if (fbIds != null) {
				List<String> fbBsbList = Arrays.asList(fbIds);
				try {
					// Each Facebook id can map to several ids or to none. For example, ids A and
					// B, where A maps to [x] and B is missing from the map, add only x.
					Map<String, List<String>> mtachFBIDs = us.getCanonicalIds(fbBsbList);

					Log.d("......fbBsbList........", "" + fbBsbList);
					for (String fbId : fbBsbList) {

						List<String> fbBsbID = mtachFBIDs.get(fbId);
						Log.d("fbBsbID ---------->>>> ", fbBsbID + "......fbBsbList........" + fbBsbList);
						if (fbBsbID != null) {
							fbBsbMatchList.addAll(fbBsbID);
						}

					}

					Log.d("Found matching fb to bsb ids: ", "" + fbBsbMatchList.size());
				} catch (ApiException e) {
					e.printStackTrace();
				}

			}

			int i = 0;
			// The array is sized exactly: the server ids first, then the matched ids, so both
			// loops fill it with no gaps.
			String reciepnts[] = new String[bsbIds.length + fbBsbMatchList.size()];
			for (String id : bsbIds) {
				reciepnts[i] = id;
				++i;
			}

			for (String fbToBsbID : fbBsbMatchList) {
				reciepnts[i] = fbToBsbID;
				++i;
			}

			String gameid = GameDataSingleton.getInstance().getGameId();
			String bsbId = PlayerDataSingleton.getInstance().getPlayerId();

			// A challenge is created only when there is at least one recipient; with none, nothing
			// is sent and onChallengeSent is not triggered.
			if (reciepnts != null && reciepnts.length > 0)
			{
				// The sender is the current player's id and the game is the current game id, both
				// read from the shared singletons at send time.
				Challenge ch = new ChallengeImpl(gameid, bsbId, reciepnts);
				SendChallengeTask task = new SendChallengeTask(SendFBChallengeActivityNew.this, ch, 0);

				// An OGStory is attached only when the user has at least one Facebook buddy.
				if (PlayerBuddySingleton.getInstance().getFbBuddyList() != null&& PlayerBuddySingleton.getInstance().getFbBuddyList().size() > 0)
				{
					task.setOg(new OGStory(SendFBChallengeActivityNew.this));
				}
				task.setContext(SendFBChallengeActivityNew.this);
				task.execute("");
			}

			return null;
		}

	}

}
