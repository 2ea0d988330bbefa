/*
 * Runs the main dashboard screen: a header with XP, level, coins and challenge notifications, a
 * list of the player's albums and a swipeable pager of featured locked albums. onCreate sets the
 * realtime flag from the launching intent and builds everything through updateUI, which runs again
 * whenever a popup reports a UI change or a payment completes. Background music starts in onResume
 * and is released on pause, stop or leave hint, with loadingMusicOff tracking whether a player
 * exists. Results from other activities go to the leaderboard and the payment handler, and back
 * navigation returns to the home screen.
 */
package com.dalsavia.games.singisking;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsavia.games.singisking.GameChallange.ChallengeMgr;
import com.dalsavia.games.singisking.GameChallange.GameChallenge;
import com.dalsavia.games.singisking.gplay.GPlayPayments;
import com.dalsavia.games.singisking.ui.DashboardListView;
import com.dalsavia.games.singisking.ui.FtueSettingsDialog;
import com.dalsavia.games.singisking.ui.InAppBillingPopup;
import com.dalsavia.games.singisking.ui.NotificationPopup;
import com.dalsavia.games.singisking.ui.OverflowMenuPopup;
import com.dalsavia.games.singisking.ui.PremiumAlbumViewPageAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.leanplum.LeanplumActivityHelper;

import java.util.List;

public class DashboardActivity extends Activity implements
		PremiumAlbumViewPageAdapter.OnUpdateOfUI, View.OnClickListener, NotificationPopup.UpdateNotificationCount, AskRematchDialog.OnDissmissRematch, InAppBillingPopup.PaymentCompletion, DashboardListView.AnimateListView, Leaderboard.GoogleServicesListener
{

	private LeanplumActivityHelper helper;
	private TextView xpNum, coinsNum, notiChalangeBtn;
	private NotificationPopup notiPopup;
	private SQCustomProgressBar xpBar;
	private ListView dashboardList;
	private DashboardListView dashboardAdapter;
	private MediaPlayer mp;
	/**
	 * True while no music player is held. Play only creates one in that state and stop only
	 * releases one in the opposite state, so repeated calls do nothing.
	 */
	private boolean loadingMusicOff = true;
	private ViewPager premiumPageViewer;
	private PremiumAlbumViewPageAdapter premiumListAdapter;
	
	private Leaderboard leaderboard;

	/**
	 * Created on first use, so onResume, onPause and onStop share one helper.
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
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.dashboard_v2);
		// The leaderboard gets this activity both as context and as the listener for the sign-in
		// results handled at the end of the class.
		leaderboard = new Leaderboard(this, this);
		checkRealtime();
		updateUI();

	}

	private void checkRealtime() {
		// Reset to false first, so an earlier realtime session does not carry over when the intent
		// lacks the extra.
		GameDataSingleton.getInstance().setRealtimeMode(false);
		if (getIntent().getBooleanExtra("isRealtime", false)) {
			Log.d("RealtimeLoadingActivity", "setting RealtimeMode = true");
			GameDataSingleton.getInstance().setRealtimeMode(true);
		}
	}

	private void updateUI() {
		updateHeaderUI();
		
		

		// The first-run hint text is shown once; the flag is written right after, so later visits
		// keep the layout's default text.
		if (!getSharedPreferences("ftue", Context.MODE_PRIVATE).getBoolean("dashboardFtue", false)) {
			
			TextView myAlbumsBar = (TextView)findViewById(R.id.myalbums_bar);
			myAlbumsBar.setText("Tap on the album to start your quest!");
			
			getSharedPreferences("ftue", Context.MODE_PRIVATE).edit().putBoolean("dashboardFtue", true).commit();
		}
		setTextFontTypeface();
		// The settings dialog appears only on the third session and only once, guarded by its own
		// flag in the same ftue preferences.
		if (PlayerDataSingleton.getInstance().getSessionCount() == 3 && !getSharedPreferences("ftue", Context.MODE_PRIVATE).getBoolean("ftueSettingsDialog", false)) {
			FtueSettingsDialog ftueSettingsDialog = new FtueSettingsDialog(this);
			ftueSettingsDialog.show();
			getSharedPreferences("ftue", Context.MODE_PRIVATE).edit().putBoolean("ftueSettingsDialog", true).commit();
		}
		dashboardList = (ListView) findViewById(R.id.myalbums_listview);
		dashboardList.setRecyclerListener(null);																
		// The adapters are rebuilt from the album store each time updateUI runs, so the lists
		// reflect purchases and unlocks made since the last call.
		List<PlaylistData> dashboardPlaylists = UserAlbumStore.getInstance().getDashboardPlaylists();
		dashboardAdapter = new DashboardListView(this, dashboardPlaylists, this, this);
		dashboardList.setAdapter(dashboardAdapter);
		

		// Premium Albums
		premiumListAdapter = new PremiumAlbumViewPageAdapter(UserAlbumStore.getInstance().getFeaturedLockedPlaylists(), this, this);
		premiumPageViewer = (ViewPager) findViewById(R.id.featured_albums_viewPager);
		// The adapter also listens for page changes; the arrow buttons wired below move the pager
		// one page at a time.
		premiumPageViewer.setOnPageChangeListener(premiumListAdapter);
		premiumPageViewer.setAdapter(premiumListAdapter);
		findViewById(R.id.leftArrow).setOnClickListener(this);
		findViewById(R.id.rightArrow).setOnClickListener(this);
		// A non-zero recently bought or unlocked id means an album was just acquired, so the list
		// jumps to its last row.
		if ((UserAlbumStore.getInstance().getRecentlyBoughtId() != 0)
				|| (UserAlbumStore.getInstance().getRecentlyUnlockedId() != 0)) {

			// scroll to the last album in the list
			dashboardList.setSelection(dashboardAdapter.getCount() - 1);

		}
		
		// When no featured locked albums are left, the featured heading is replaced by a
		// placeholder message.
		if(UserAlbumStore.getInstance().getFeaturedLockedPlaylists().size()<1){
			TextView featured_bar = (TextView) findViewById(R.id.featured_bar);	
			featured_bar.setText("More Coming Soon!");
		}
		

	}

	private void setTextFontTypeface() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU: {
			OverflowMenuPopup overflowMenuPopup = new OverflowMenuPopup(this, leaderboard);
			overflowMenuPopup.setCancelable(true);
			overflowMenuPopup.setCanceledOnTouchOutside(true);
			overflowMenuPopup.show();
			return true;
		}
		}
		return super.onKeyDown(keyCode, event);

	}
	
	/**
	 * Both the leaderboard sign-in flow and the in-app purchase flow return here, so each result
	 * is forwarded to both handlers.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		leaderboard.onActivityResult(requestCode, resultCode, data);
		GPlayPayments.handleActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		leaderboard.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
	

	/**
	 * Music is stopped in onPause, onStop and onUserLeaveHint; the flag check in
	 * stopDashboardMusic turns the later calls into no-ops.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		getHelper().onStop();		
		leaderboard.onStop();
		stopDashboardMusic();
		EasyTracker.getInstance().activityStop(this);

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getHelper().onResume();
		playDashboardMusic();
	}

	@Override
	protected void onPause() {
		super.onPause();
		getHelper().onPause();
		stopDashboardMusic();

	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		stopDashboardMusic();
	}

	/**
	 * Does nothing when a player already exists or the player has turned background sound off. If
	 * MediaPlayer.create returns null, the flag stays true, so the next resume tries again.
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

	void stopDashboardMusic() {
		if (false == loadingMusicOff) {
			loadingMusicOff = true;
			if (mp != null) {
				mp.release();
				mp = null;
			}
		}
	}

	/**
	 * Called from updateUI and again whenever the notification popup closes, so the header values
	 * are re-read from player data each time.
	 */
	private void updateHeaderUI() {
		
		findViewById(R.id.overflow_menu).setOnClickListener(this);
		findViewById(R.id.overflow_menu_layout).setOnClickListener(this);
		findViewById(R.id.header_coin_layout).setOnClickListener(this);

		SQAppDataMgr.getInstance().getChMgr();
		// The notification badge gets a click listener only when there are new notifications.
		if (ChallengeMgr.getInstance().getNewNotificationCount() > 0) {
			findViewById(R.id.notiHeader).setOnClickListener(this);
		}

		
		notiChalangeBtn = ((TextView) findViewById(R.id.notiHeader));
		updateNotification();

		xpNum = (TextView) findViewById(R.id.header_xp);
		xpNum.setText(String.valueOf(PlayerDataSingleton.getInstance().getExp()) + " XP");

		TextView headerLevel = (TextView) findViewById(R.id.header_level);
		headerLevel.setText(PlayerDataSingleton.getInstance().getLevel() + "");
		
		coinsNum = (TextView) findViewById(R.id.header_coin);
		coinsNum.setText(String.valueOf(PlayerDataSingleton.getInstance().getCoins()));
		xpBar = (SQCustomProgressBar) findViewById(R.id.xpProgressBar);
		// The XP bar's maximum is the delta to the next level, while its progress is set to the
		// player's XP value.
		xpBar.setMax(PlayerDataSingleton.getInstance().getNextLevelDelta());
		xpBar.setDrawablePadding(1, 0, 2, 0);
		xpBar.setText(String.valueOf(""), getParent());
		xpBar.setProgress(PlayerDataSingleton.getInstance().getExp());
		
	}

	protected void updateNotification() {
		
		SQAppDataMgr.getInstance().getChMgr();
		int notiCount = ChallengeMgr.getInstance().getNewNotificationCount();
		notiChalangeBtn.setText(String.valueOf(notiCount));
		// Only the zero case changes the background and clickability; a nonzero count changes just
		// the text.
		if (notiCount == 0) {
			 notiChalangeBtn.setBackgroundResource(R.drawable.circle_grey);
			 notiChalangeBtn.setClickable(false);
		}
		
		}

	/**
	 * After the default back handling, the home screen is started with a slide animation and this
	 * activity is finished.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(this, HomeScreenActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_slide_in_right,
				R.anim.activity_slide_out_right);
		finish();
	}



	@Override
	public void onUpdateOfUI() {
		
		updateUI();
		
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.notiHeader) { // notification popup
			List<GameChallenge> openCh = SQAppDataMgr.getInstance().getChMgr()
					.getOpenChallenges();
			List<GameChallenge> rewCh = SQAppDataMgr.getInstance().getChMgr()
					.getRewardChallenges();
			// Dismissing the popup rebuilds the header, so counts and coins reflect anything done
			// inside it; item clicks refresh only the notification badge.
			notiPopup = new NotificationPopup(DashboardActivity.this, openCh,
					rewCh, this);
			notiPopup
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							updateHeaderUI();
						}
					});
			notiPopup.setOnActionItemClickListener(notipopListener);
			// Showing is wrapped so that an exception from the popup is printed and the dashboard
			// keeps running.
			try {
				notiPopup.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v.getId() == R.id.header_coin_layout) { // SHOP popup
			// In debug mode a tap on the coin area first grants 1000 coins and redraws the header,
			// then the shop opens as usual.
			if(LeanplumVariables.getInstance().isDebugMode) {
				PlayerDataSingleton.getInstance().addCoins(1000);
				updateHeaderUI();
			}
			InAppBillingPopup iabPopup = new InAppBillingPopup(DashboardActivity.this, this);
			iabPopup.show();
			
		} else if (v.getId() == R.id.overflow_menu) { // OVERFLOW popup
			OverflowMenuPopup overflowMenuPopup = new OverflowMenuPopup(this, leaderboard);
			overflowMenuPopup.setCancelable(true);
			overflowMenuPopup.setCanceledOnTouchOutside(true);
			overflowMenuPopup.show();
		} else if (v.getId() == R.id.overflow_menu_layout) { // OVERFLOW popup
			OverflowMenuPopup overflowMenuPopup = new OverflowMenuPopup(this, leaderboard);
			overflowMenuPopup.setCancelable(true);
			overflowMenuPopup.setCanceledOnTouchOutside(true);
			overflowMenuPopup.show();
		}else if (v.getId() == R.id.leftArrow) {
			// The left arrow moves back only from page 1 or later, so page 0 stays put.
			if(premiumPageViewer.getCurrentItem() >= 1){
				premiumPageViewer.setCurrentItem(premiumPageViewer.getCurrentItem()-1);
			}
		}else if (v.getId() == R.id.rightArrow) {
			// The right arrow advances one page unless the current index equals the number of
			// child views the pager holds.
			if(premiumPageViewer.getCurrentItem() != premiumPageViewer.getChildCount()){
				premiumPageViewer.setCurrentItem(premiumPageViewer.getCurrentItem()+1);
			}
		}

	}

	
	// notification popup list listener
	NotificationPopup.OnActionItemClickListener notipopListener = new NotificationPopup.OnActionItemClickListener() {
		@Override
		public void onItemClick(NotificationPopup source, int pos, int actionId) {
			updateNotification();
		}

	};

	/**
	 * A completed purchase can change coins and album availability, so the whole dashboard is
	 * rebuilt.
	 */
	@Override
	public void onCompletionOfPayment(String skuId) {
		updateUI();
	}

	@Override
	public void onSkipRematch(GameChallenge gc) {
		// Skipping a rematch deletes that challenge by its id and then refreshes the badge count.
		SQAppDataMgr.getInstance().getChMgr().deleteChanllenge(gc.getChallengeID());
		updateNotification();
	}

	@Override
	public void onUpdateNotificationCount() {
		updateNotification();
	}

	@Override
	public void reloadView() {
		
		
	}

	@Override
	public void onRecentlyLockedAlbum(int position) {
		dashboardList.getChildAt(position);
	}

	@Override
	public void onRecentlyBoughtAlbum(int position) {
		dashboardList.getChildAt(position);
	}

	@Override
	public void onSignInFailed() {
		
	}

	/**
	 * After sign-in the leaderboard's default data is restored, then the leaderboards open only
	 * when the sign-in was started for them.
	 */
	@Override
	public void onSignInSucceeded(boolean isOpenLeaderboards) {
		Log.d("Leaderboard", "Signed In");
		leaderboard.restoreDefaultData();
		if (isOpenLeaderboards) leaderboard.displayAllLeaderboards();	
		
	}
	
	/**
	 * Same as the single-flag variant, except that the achievements screen opens when requested
	 * and the leaderboard flag is ignored.
	 */
	@Override
	public void onSignInSucceeded(boolean isOpenLeaderboards, boolean isOpenAchievements) {
		leaderboard.restoreDefaultData();
		if (isOpenAchievements) leaderboard.displayAchivement();
	}
	
	
}
