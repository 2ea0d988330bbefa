/*
 * Shows a full-screen dialog with two tabs: open challenges, and finished challenges that await a
 * reward claim or a rematch. Each tab is a ListView backed by a BaseAdapter over the list passed
 * to the constructor. onCreate sizes the window, shows a settings link only on the first-ever
 * popup, fills the counts, selects a tab and wires the adapters and listeners. Tapping a challenge
 * puts its details in GameDataSingleton, starts LoadingPageNew and finishes the host activity.
 * Tapping a won result credits XP and coins, saves player data, removes the row and shows
 * AcceptRewardDialog; a lost result opens AskRematchDialog, whose skip callback refreshes the
 * reward list from the challenge manager.
 */
package com.dalsavia.games.singisking.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsavia.games.singisking.AcceptRewardDialog;
import com.dalsavia.games.singisking.AskRematchDialog;
import com.dalsavia.games.singisking.GameChallange.GameChallenge;
import com.dalsavia.games.singisking.GameDataSingleton;
import com.dalsavia.games.singisking.LoadingPageNew;
import com.dalsavia.games.singisking.PlayerDataSingleton;
import com.dalsavia.games.singisking.PlaylistData;
import com.dalsavia.games.singisking.R;
import com.dalsavia.games.singisking.SQAppDataMgr;
import com.dalsavia.games.singisking.SQDataType;
import com.dalsavia.games.singisking.SQResource;
import com.dalsavia.games.singisking.SendRewardUpdate;
import com.dalsavia.games.singisking.SettingsActivity;
import com.dalsavia.games.singisking.UserAlbumStore;
import com.dalsavia.games.singisking.counters.Counter;
import com.leanplum.Leanplum;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Implements AskRematchDialog.OnDissmissRematch so a rematch dialog opened from the reward list
 * can report a skipped rematch back through onSkipRematch.
 */
public class NotificationPopup extends Dialog implements View.OnClickListener, AskRematchDialog.OnDissmissRematch {

	
	private String TAG = "NotificationPopup";
	/**
	 * The challenges adapter holds this same list object, and its item click indexes into it by
	 * list position.
	 */
	private List<GameChallenge> openchallenges;
	/**
	 * The rewards adapter reverses this list in place and keeps it until setUpdatedRewards swaps
	 * in another list. Removals through the adapter therefore shrink this list and the caller's
	 * list too.
	 */
	private List<GameChallenge> rewardChallenges;
	private TextView notiChallengeCount;
	private TextView notiRewardCount;
	private TextView notiChallengeTab;
	private TextView notiRewardTab;
	private ListView challengeListView;
	private ListView rewardListView;
	private LayoutInflater inflater;
	private ChallengesListAdapter challengesAdapter;
	private RewardsListAdapter rewardsAdapter;
	/**
	 * Set in onCreate from the list sizes. These flags decide which tab headers get click
	 * listeners in setOnClickListeners.
	 */
	private boolean isRewardsAvailable = false;
	private boolean isChallengesAvailable = false;
	private TextView notiRewardText;
	private TextView notiChallengeText;
	/**
	 * Optional. When set, claiming a won reward also reports the claimed points and XP to it,
	 * after the reward dialog is shown.
	 */
	private OnActionItemClickListener mItemClickListener;
	private Activity activity = null;
	private UpdateNotificationCount updateNotificationCount;
	/**
	 * The reward dialog now on screen, or null. Its own dismiss listener and the delayed task in
	 * startDismissDialog both reset it to null.
	 */
	protected AcceptRewardDialog rewardDialog = null;
	/**
	 * Only stores references here; no view exists until onCreate runs when the dialog is first
	 * shown.
	 */
	public NotificationPopup(Activity activity,List<GameChallenge> openChallenges,List<GameChallenge> rewardChallenges, UpdateNotificationCount updateNotificationCount) {
		super(activity);
		this.activity = activity;
		this.openchallenges = openChallenges;
		this.rewardChallenges = rewardChallenges;
		this.updateNotificationCount = updateNotificationCount;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView: Android rejects window feature requests once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notification_popup_layout);
		// A transparent window background lets the layout draw its own shape in place of the
		// default dialog frame.
		getWindow().setBackgroundDrawable( new ColorDrawable(0) );

		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		// Raw display size in pixels, used for both the window width and its height below.
		int width = display.getWidth();
		int height = display.getHeight();		
		Window window = getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER_VERTICAL;
		wlp.width = width;
		window.setAttributes(wlp);
		// Runs after setAttributes and sets both dimensions, so the window covers the whole
		// display while gravity stays CENTER_VERTICAL.
		getWindow().setLayout( width,  height);
		Log.d(TAG, "Width: "+width+" Height: "+height);

		notiChallengeCount = (TextView) findViewById(R.id.noti_challenge_count);
		notiRewardCount = (TextView) findViewById(R.id.noti_reward_count);
		notiChallengeTab = (TextView) findViewById(R.id.noti_challenge);
		notiRewardTab = (TextView) findViewById(R.id.noti_reward);
		challengeListView = (ListView) findViewById(R.id.noti_challenge_list);
		rewardListView = (ListView) findViewById(R.id.noti_reward_list);
		// These look up the same view ids as the tab fields above, so each tab label is held in
		// two fields.
		notiRewardText = (TextView) findViewById(R.id.noti_reward);
		notiChallengeText = (TextView) findViewById(R.id.noti_challenge);

		// The flag is committed before the link is shown, so the settings link appears only the
		// first time the popup opens. Later opens take the GONE branch.
		SharedPreferences prefs = activity.getSharedPreferences("ftue", Context.MODE_PRIVATE); 
		boolean challengeSeen = prefs.getBoolean("notificationFtue", false);
		if (false == challengeSeen) {
			prefs.edit().putBoolean("notificationFtue", true).commit();
			findViewById(R.id.settings_link_layout).setVisibility(View.VISIBLE);
			// The settings button gets a click listener only on this first showing; onClick
			// handles it by id.
			findViewById(R.id.settings_button).setOnClickListener(this);
			// Analytics calls are wrapped so that any exception only prints a stack trace and the
			// popup still builds.
			try {
				Leanplum.track("ftue_challenge_seen");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			findViewById(R.id.settings_link_layout).setVisibility(View.GONE);
		}
		inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		if(openchallenges.size()>0){
			isChallengesAvailable = true;
		}
		if(rewardChallenges.size()>0){
			isRewardsAvailable = true;
		}
		
		try {
			Leanplum.track("challenge_notification_seen");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Counts come from the constructor lists. Later removals update only the rewards count.
		notiChallengeCount.setText(String.valueOf(openchallenges.size()));
		notiRewardCount.setText(String.valueOf(rewardChallenges.size()));



		// Order matters: the challenges tab is shown first, then setOnClickListeners switches to
		// the rewards tab when there are no challenges. The adapters must exist before the item
		// click listeners cast them.
		openChallengeTab();
		setupListViews();
		setOnClickListeners();
		setOnItemClickListeners();
	}
	private void setOnItemClickListeners() {
		challengeListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parentView, View childView, int position, long id)
			{	
				// getItem returns only the position, so the challenge is read from the adapter's
				// list by that position.
				ChallengesListAdapter adapter = (ChallengesListAdapter) parentView.getAdapter();
				List<GameChallenge> lstGameChallenges = adapter.getLstChalleges();
				GameChallenge gc = lstGameChallenges.get(position);
				Counter cCounter = new Counter();
				// Reports the click, with opponent id, challenge id and player id, to a Counter
				// task.
				cCounter.execute(new String[]{"user_social","message_receive","social_network","challenge_recipient",gc.getOppntID(),gc.getChallengeID(),
						PlayerDataSingleton.getInstance().getPlayerId(),"challenge","clicked",""});
				Intent intent = new Intent();
				intent.setClass(activity,LoadingPageNew.class);
				// The intent carries only the challenge id, under CHALLENGE_PLAY. Playlist name,
				// opponent name, level and playlist image go through GameDataSingleton, so they
				// are set before startActivity.
				GameDataSingleton.getInstance().setChallengePlaylistName(gc.getAlubumName());
				GameDataSingleton.getInstance().setChallengePlayerName(gc.getOppntName());
				// If setting the level throws, the stack trace is printed and the rest of the
				// setup still runs.
				try{
					GameDataSingleton.getInstance().setChallengerLevel(gc.getBadgeId());
				}catch(Exception e){
					e.printStackTrace();
				}
				gc.setChActionState(GameChallenge.ChallengeActionState.PROGRESS);
				Log.v("ChallengeID",gc.getChallengeID());
				intent.putExtra("CHALLENGE_PLAY", gc.getChallengeID());
				GameDataSingleton.getInstance().setPlaylistTitle(gc.getAlubumName());
				// Expects getAlubumID to be a decimal integer string; Integer.parseInt throws
				// NumberFormatException otherwise, and nothing here catches it.
				PlaylistData pdtemp = UserAlbumStore.getInstance().getPlaylistFromId(Integer.parseInt(gc.getAlubumID()));
				
				// If the playlist exists, its state is not 1 and it has a thumbnail, that
				// thumbnail is used. Otherwise the image is cleared. The unlocked flag is true when
				// the playlist exists with state other than 1, false when it is missing or has
				// state 1.
				if(pdtemp != null && pdtemp.getState() != 1 && pdtemp.getThumbnailPicLocation() != null)
				{
					GameDataSingleton.getInstance().setPlaylistImage(pdtemp.getThumbnailPicLocation());
					GameDataSingleton.getInstance().setCurrentAlbumUnlocked(true);
				}
				else
				{
					GameDataSingleton.getInstance().setPlaylistImage(null);
					if(pdtemp != null && pdtemp.getState() != 1){
						GameDataSingleton.getInstance().setCurrentAlbumUnlocked(true);
					} else
						GameDataSingleton.getInstance().setCurrentAlbumUnlocked(false);
				}
				// Starts the next screen, finishes the host activity, then dismisses this popup.
				activity.startActivity(intent);
				if(activity != null){
					activity.finish();
				}
				dismiss();
			}
		}); 
		rewardListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parentView, View childView, int position, long id)
			{	
				boolean shouldDismissView = false;
				RewardsListAdapter adapter = (RewardsListAdapter) parentView.getAdapter();
				List<GameChallenge> lstRewards= adapter.getLstRewards();
				GameChallenge gc = lstRewards.get(position);
				SQDataType.ChallengeState state = gc.getState();
				
				// Only CH_WIN claims a reward; any other state, such as a loss, takes the rematch
				// branch.
				if(state == SQDataType.ChallengeState.CH_WIN){
					// Credits XP and coins, counts a win, saves the player through
					// SQResource.getDb(), then removes the row. For example, with claimPoints 50
					// and claimXP 20 and three rewards listed, coins rise by 50, XP by 20, and the
					// count shows 2.
					gc.setChActionState(GameChallenge.ChallengeActionState.FETCH_REWARD);
					PlayerDataSingleton.getInstance().addExp(gc.getClaimXP());
					PlayerDataSingleton.getInstance().addCoins(gc.getClaimPoints());
					Counter cCounter = new Counter();
					cCounter.execute(new String[]{"currency_name","source","game_rewards","reward",
							PlayerDataSingleton.getInstance().getPlayerId(),gc.getChallengeID(),"","",String.valueOf(gc.getClaimPoints()),""});
					Log.d("Rewards", "Claimed points: "+gc.getClaimPoints());
					PlayerDataSingleton.getInstance().addChallengesWon();
					SQResource.getDb().setPlayerData(PlayerDataSingleton.getInstance());
					adapter.removeRewardChallenge(gc);
					notiRewardCount.setText(String.valueOf(adapter.getLstRewards().size()));
					// Starts SendRewardUpdate for this challenge once the local state is updated.
					new SendRewardUpdate(gc).execute((Void)null);
					// Both branches show the same reward dialog. The only difference is that a
					// registered listener is also told the claimed amounts.
					if(mItemClickListener!=null){
						Log.d("Reward", "Opening reward Dialog");
						rewardDialog = new AcceptRewardDialog(activity, gc.getClaimPoints(), gc.getClaimXP());
						rewardDialog.setCancelable(true);
						rewardDialog.setCanceledOnTouchOutside(true);
						rewardDialog.show();
						// Registered after show. Clearing the field on dismiss lets
						// startDismissDialog skip a dialog the user already closed.
						rewardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								rewardDialog = null;
							}
						});
						mItemClickListener.onItemClick(NotificationPopup.this, gc.getClaimPoints(), gc.getClaimXP());
					}
					else{
						rewardDialog = new AcceptRewardDialog(activity, gc.getClaimPoints(), gc.getClaimXP());
						rewardDialog.setCancelable(true);
						rewardDialog.setCanceledOnTouchOutside(true);
						rewardDialog.show();
						rewardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								rewardDialog = null;
							}
						});
					}
				}
				else{
					// The message joins the opponent and album names; an opponent "Rival" and
					// album "Hits" give "Rival beat you in Hits".
					AskRematchDialog dialog = new AskRematchDialog(activity, gc.getOppntName()+" beat you in "+gc.getAlubumName(), gc);
					dialog.show();
					// A skipped rematch comes back through onSkipRematch, which removes this row.
					dialog.setOnDissmissRematch(NotificationPopup.this);					
				}
				
				// Reports a reward click for both wins and losses, tagged "reward" rather than
				// "challenge".
				Counter cCounter = new Counter();
				cCounter.execute(new String[]{"user_social","message_receive","social_network","challenge_recipient",gc.getOppntID(),gc.getChallengeID(),
						PlayerDataSingleton.getInstance().getPlayerId(),"reward","clicked",""});
				Log.v("ChallengeId",gc.getChallengeID());
				
				if(shouldDismissView){
					dismiss();
				}
			}
		});
	}
	/**
	 * Posts a task on the reward list view's handler that closes any open reward dialog after 2000
	 * ms. The null check covers a dialog that was already dismissed.
	 */
	void startDismissDialog()
	{
		rewardListView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (rewardDialog != null) {				
						rewardDialog.dismiss();
						rewardDialog = null;
					}
				}
			}, 2000);
	}
	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	/**
	 * Receives the popup and the points and XP just claimed from a won challenge.
	 */
	public interface OnActionItemClickListener {
		public abstract void onItemClick(NotificationPopup source, int claimPoints, int claimXP);
	}

	private void setupListViews() {
		challengesAdapter  = new ChallengesListAdapter(activity, openchallenges);
		// Building this adapter reverses rewardChallenges in place, so the list shows in the
		// opposite order from the one the caller passed.
		rewardsAdapter =  new RewardsListAdapter(activity, rewardChallenges); 
		challengeListView.setAdapter(challengesAdapter);
		rewardListView.setAdapter(rewardsAdapter);


	}


	/**
	 * The tab indicators and lists use INVISIBLE rather than GONE, so the hidden ones keep their
	 * layout space.
	 */
	private void openChallengeTab() {
		findViewById(R.id.noti_tab_select_challenge).setVisibility(View.VISIBLE);
		findViewById(R.id.noti_tab_select_reward).setVisibility(View.INVISIBLE);
		challengeListView.setVisibility(View.VISIBLE);
		rewardListView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Greys the tab label with #bbbbbb and swaps the count badge to a light grey circle.
	 */
	private void disableRewardTab() {
		notiRewardText.setTextColor(Color.parseColor("#bbbbbb"));
		notiRewardCount.setBackgroundResource(R.drawable.circle_lightgrey);
	}

	private void openRewardTab() {		
		findViewById(R.id.noti_tab_select_challenge).setVisibility(View.INVISIBLE);
		findViewById(R.id.noti_tab_select_reward).setVisibility(View.VISIBLE);
		rewardListView.setVisibility(View.VISIBLE);
		challengeListView.setVisibility(View.INVISIBLE);
	}

	private void disableChallengeTab() {
		notiChallengeText.setTextColor(Color.parseColor("#bbbbbb"));
		notiChallengeCount.setBackgroundResource(R.drawable.circle_lightgrey);
	}

	/**
	 * A tab gets listeners only when its list is non-empty. With no challenges the rewards tab
	 * opens at once; with no rewards that tab cannot be selected. With both empty, the rewards tab
	 * shows an empty list.
	 */
	private void setOnClickListeners() {
		if(isChallengesAvailable){
			notiChallengeTab.setOnClickListener(this);
			notiChallengeCount.setOnClickListener(this);
		}else{
			openRewardTab();
		}
		if(isRewardsAvailable){
			notiRewardTab.setOnClickListener(this);
			notiRewardCount.setOnClickListener(this);
		}
	}
	@Override
	public void onClick(View v) {
		// The tab label and its count badge open the same tab. Views are matched by id because
		// several fields may share one.
		if(v.getId() == notiChallengeTab.getId()){
			openChallengeTab();
		}else if(v.getId() == notiRewardTab.getId()){
			openRewardTab();
		}else if(v.getId() == notiChallengeCount.getId()){
			openChallengeTab();
		}else if(v.getId() == notiRewardCount.getId()){
			openRewardTab();
		} else if (v.getId() == R.id.settings_button) {
			try {
				Leanplum.track("ftue_setting_seen");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Opens settings, then dismisses the popup and finishes the host activity.
			Intent intent = new Intent(activity, SettingsActivity.class);
			activity.startActivity(intent);
			dismiss();
			activity.finish();
		}
	}
	/**
	 * Lets the host refresh its own notification count after a skipped rematch changes the reward
	 * list.
	 */
	public interface UpdateNotificationCount{
		public void onUpdateNotificationCount();
	}
	@Override
	public void onSkipRematch(GameChallenge gc) {
		// Removes the row, then replaces the adapter list with the manager's current reward
		// challenges. That list is not reversed the way the initial list was, so row order can
		// change.
		rewardsAdapter.removeRewardChallenge(gc);
		rewardsAdapter.setUpdatedRewards(SQAppDataMgr.getInstance().getChMgr().getRewardChallenges());
		if(updateNotificationCount!=null){
			updateNotificationCount.onUpdateNotificationCount();
		}
		notiRewardCount.setText(String.valueOf(rewardsAdapter.getLstRewards().size()));

	}

	/**
	 * getItem returns the position, not the challenge, so callers read rows through
	 * getLstChalleges.
	 */
	private class ChallengesListAdapter extends BaseAdapter{
		List<GameChallenge> lstChalleges;
		public ChallengesListAdapter(Activity activity, List<GameChallenge> data) {
			lstChalleges = data;
		}
		public List<GameChallenge> getLstChalleges(){
			return lstChalleges;
		}
		@Override
		public int getCount() {
			return lstChalleges.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row;
			ChallengesListHolder holder = null;
			// Rows are recycled: a new row gets a holder stored as its tag, and a reused row gets
			// its holder back from the tag.
			if (convertView == null) {
				
				row = inflater.inflate(R.layout.noti_challenge_listitem, parent, false);
				holder = new ChallengesListHolder(row);
				row.setTag(holder);
			}
			else{
				
				row = convertView;
				holder = (ChallengesListHolder)row.getTag();

			}


			GameChallenge gc = lstChalleges.get(position);
			holder.playerName.setText(gc.getOppntName());
			// The badge id becomes a bracketed label; badge 7 shows " (Beginner)".
			holder.playerSkillLevel.setText(" ("+getSkillLevel(gc.getBadgeId())+")");
			holder.playlistName.setText(gc.getAlubumName());
			try{
			// String.valueOf turns a null URL into "null", which then fails parseInt and falls to
			// the catch, showing badge1. A path starting with "/" is decoded from file; any other
			// value is an avatar index, so "3" uses getAvatarResource(3).
			if(String.valueOf(gc.getAvatarUrl()).startsWith("/")){
				File imgFile = new File(gc.getAvatarUrl());
				if(imgFile.exists()){
					Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
					if(myBitmap!=null){
						holder.image.setImageBitmap(myBitmap);
					}else{
						holder.image.setImageResource(R.drawable.badge1);
					}
				}else{
					holder.image.setImageResource(R.drawable.badge1);
				}
			}else{
				int i = Integer.parseInt(gc.getAvatarUrl());
				holder.image.setImageResource(PlayerDataSingleton.getInstance().getAvatarResource(i));
			}
			}catch(Exception e){
				holder.image.setImageResource(R.drawable.badge1); 
				e.printStackTrace();
			}

			return row;
		}


	}


	private class RewardsListAdapter extends BaseAdapter{
		private List<GameChallenge> lstRewards ;
		public RewardsListAdapter(Activity activity, List<GameChallenge> data) {
			// Reverses the caller's list in place before keeping a reference to it, so the newest
			// entries come first if the list was oldest-first.
			Collections.reverse(data);
			lstRewards = data;
		}
		/**
		 * Removes by equals and redraws. A null argument changes nothing.
		 */
		public void removeRewardChallenge(GameChallenge gc){
			if(gc != null){
			lstRewards.remove(gc);
			notifyDataSetChanged();
			}
		}
		public List<GameChallenge> getLstRewards(){
			return lstRewards;
		}
		@Override
		public int getCount() {
			return lstRewards.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row;
			RewardsListHolder holder = null;
			if (convertView == null) {
				
				row = inflater.inflate(R.layout.noti_reward_listitem, parent, false);
				holder = new RewardsListHolder(row);
				row.setTag(holder);
			}
			else{
				
				row = convertView;
				holder = (RewardsListHolder)row.getTag();

			}


			GameChallenge gc = lstRewards.get(position);
			Log.d("NotificationPopup", "GameChallenge :oppt name"+gc.getOppntName());
			
			SQDataType.ChallengeState state = gc.getState();
			
			// Each branch sets both the image and the background of nextImage, so a recycled row
			// never keeps the other state's icon.
			if(state == SQDataType.ChallengeState.CH_WIN){
				holder.nextImage.setBackgroundResource(R.drawable.rewards_icon);
				holder.nextImage.setImageDrawable(null);
				holder.winloseSmiley.setImageResource(R.drawable.win_smiley);
				holder.playerName.setText("You beat " + gc.getOppntName());

			}
			else{
				holder.nextImage.setImageResource(R.drawable.rematch_arrow);
				holder.nextImage.setBackgroundResource(0);
				holder.winloseSmiley.setImageResource(R.drawable.lose_smiley);
				if(holder.playerName!=null){
					holder.playerName.setText(gc.getOppntName()+" beat you");
				}
			}
		
			if(holder.playlistName!=null){
				holder.playlistName.setText(gc.getAlubumName());
			}
			try{
			if(String.valueOf(gc.getAvatarUrl()).startsWith("/")){
				File imgFile = new File(gc.getAvatarUrl());
				if(imgFile.exists()){
					Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
					// If decodeFile returns null, the image view is left empty instead of falling
					// back to badge1.
					holder.image.setImageBitmap(myBitmap);
				}else{
					holder.image.setImageResource(R.drawable.badge1);
				}
			}else{
				int i = Integer.parseInt(gc.getAvatarUrl());
				holder.image.setImageResource(PlayerDataSingleton.getInstance().getAvatarResource(i));
			}
			} catch(Exception e){
				if(holder.image!=null){
					holder.image.setImageResource(R.drawable.badge1);
				}
				e.printStackTrace();
			}

			return row;
		}
		/**
		 * Replaces the list reference. Later removals then change this new list, not the one
		 * passed to the constructor.
		 */
		public void setUpdatedRewards(List<GameChallenge> rewardChallenges) {
			lstRewards = rewardChallenges;
			notifyDataSetChanged();
		}

	}

	/**
	 * Caches the row's views once per inflated row so recycled rows skip findViewById.
	 */
	class RewardsListHolder {

		private TextView playerName = null;
		private TextView playlistName = null;
		private ImageView image = null;
		private ImageView winloseSmiley = null;
		private ImageView nextImage = null;
		RewardsListHolder (View base){
			playerName = (TextView) base.findViewById(R.id.reward_listitem_name);
			playlistName = (TextView) base.findViewById(R.id.reward_listitem_playlist);
			image = (ImageView) base.findViewById(R.id.reward_listitem_image);
			winloseSmiley = (ImageView) base.findViewById(R.id.reward_listitem_smiley);
			nextImage = (ImageView) base.findViewById(R.id.reward_listitem_next);
		}
	}

	class ChallengesListHolder {

		private TextView playerName = null;
		private TextView playerSkillLevel = null;
		private TextView playlistName = null;
		private ImageView image = null;
		ChallengesListHolder (View base){
			playerName = (TextView) base.findViewById(R.id.challenge_listitem_name);
			playlistName = (TextView) base.findViewById(R.id.challenge_listitem_playlist);
			playerSkillLevel = (TextView) base.findViewById(R.id.challenge_listitem_skillLevel);
			image = (ImageView) base.findViewById(R.id.challenge_listitem_image);

		}
	}
	/**
	 * Maps a badge id to a label: 1–3 Newbie, 4–10 Beginner, 11–17 Intermediate, 18–24 Skilled,
	 * 25–49 Pro, 50 and above Song King. Zero or negative values keep the default "Intermediate";
	 * for example, 30 gives "Pro".
	 */
	private String getSkillLevel(int skillLevel) {

		String skill = "Intermediate";

		if(skillLevel > 0 && skillLevel <= 3)
			skill = "Newbie";
		else if(skillLevel >= 4 && skillLevel <= 10)
			skill = "Beginner";
		else if(skillLevel >= 11 && skillLevel <= 17)
			skill = "Intermediate";
		else if(skillLevel >= 18 && skillLevel <= 24)
			skill = "Skilled";
		else if(skillLevel >= 25 && skillLevel <= 49)
			skill = "Pro";
		else if(skillLevel >= 50)
			skill = "Song King";

		return skill;
	}
}
