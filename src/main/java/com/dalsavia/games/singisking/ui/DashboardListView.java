/*
 * Turns the dashboard's list of playlist albums into list rows. Albums in state 0 get an unlocked
 * row, or a mastered row once mastery reaches 5, with stars filled from points and a tap that
 * opens the game's loading screen; albums in state 1 get a locked row with price and next level
 * and a tap that offers a purchase. getView also compares each album id with the recently unlocked
 * and recently bought ids held in the UserAlbumStore singleton and, on a match, runs a chain: a
 * locked-looking copy fades out, an unlocked row takes its slot, the row zooms and its five stars
 * pop in one by one. Those ids are cleared and saved when the zoom begins, so later redraws do not
 * replay the effects.
 */
package com.dalsavia.games.singisking.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsavia.games.singisking.BuyAlbumDialog;
import com.dalsavia.games.singisking.BuyCoinsDialog;
import com.dalsavia.games.singisking.GameDataSingleton;
import com.dalsavia.games.singisking.LoadingPageNew;
import com.dalsavia.games.singisking.PlayerDataSingleton;
import com.dalsavia.games.singisking.PlaylistData;
import com.dalsavia.games.singisking.R;
import com.dalsavia.games.singisking.RealtimeLoadingActivity;
import com.dalsavia.games.singisking.SQAppDataMgr;
import com.dalsavia.games.singisking.SQCustomProgressBar;
import com.dalsavia.games.singisking.SQResource;
import com.dalsavia.games.singisking.UserAlbumStore;

import java.util.List;
import java.util.Locale;

public class DashboardListView extends BaseAdapter {
	static class ViewHolder {
		public RelativeLayout albumLayout;
		public TextView albumName;
		public TextView unlocksAt;
		public ImageView masteryStar1;
		public ImageView masteryStar2;
		public ImageView masteryStar3;
		public ImageView masteryStar4;
		public ImageView masteryStar5;

	}

	/**
	 * Callback for row animation events, supplied by whoever creates this adapter and kept in
	 * animateListView; each method receives a row position in playlists.
	 */
	public interface AnimateListView {
		public void onRecentlyLockedAlbum(int position);

		public void onRecentlyBoughtAlbum(int position);
	}

	/**
	 * Star container of the row most recently passed to doRecentlyBoughtAnimation; getStar and
	 * animateStars read it later from animation callbacks, so a second call before a chain
	 * finishes sends the remaining stars to the newer row.
	 */
	private View starLayout;
	private Activity activity;
	/**
	 * Rows to show, held as given until a locked-album purchase dialog is dismissed, which
	 * replaces it with a fresh list from UserAlbumStore.
	 */
	private List<PlaylistData> playlists;
	private LayoutInflater inflater;
	private Handler handler = new Handler();
	/**
	 * Notified after that replacement so the screen around the list can refresh too.
	 */
	private PremiumAlbumViewPageAdapter.OnUpdateOfUI onUpdateOfUI;
	private AnimateListView animateListView;

	public DashboardListView(Activity activity,
			List<PlaylistData> playlistDatas,
			PremiumAlbumViewPageAdapter.OnUpdateOfUI onUpdateOfUI,
			AnimateListView animateListView) {
		this.activity = activity;
		this.playlists = playlistDatas;
		this.animateListView = animateListView;
		// Used for every row and for the views swapped in during the unlock animation.
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.onUpdateOfUI = onUpdateOfUI;
	}

	@Override
	public int getCount() {
		// Follows the current playlists reference, so the count changes when the list is reloaded
		// after a purchase.
		return playlists.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, boxed as an Integer, not the PlaylistData at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// State 0 means unlocked and state 1 means locked but purchasable; each call inflates a
		// new row for these two states.
		PlaylistData album = playlists.get(position);
		View rowView = convertView;
		if (album.getState() == 0) {
			// Layout choice uses the mastery value, while the stars below are filled from points.
			if (album.getMastery() < 5) {
				rowView = inflater.inflate(R.layout.unlocked_album_listitem,
						parent, false);
			} else {
				rowView = inflater.inflate(R.layout.mastered_album_layout,
						parent, false);
			}

			TextView albumName = (TextView) rowView
					.findViewById(R.id.album_name);
			// A failure here is printed and skipped so the row still gets its stars, click handler
			// and footer.
			try {
				albumName.setText(album.getName().toUpperCase(Locale
						.getDefault()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			int mastery = album.getPoints();
			// Points drive the partial fill of each star; see setAlbumMastery for the thresholds
			// and divisors.
			setAlbumMastery(rowView, mastery);

			Log.d("DashboardPlaylists", "Last Album Name : " + album.getName()
					+ " Position: " + position + " mastery: "
					+ album.getMastery());

			onClickOfUnLockedAlbum(album, rowView);

			// The album_layout child is passed rather than the row because the animation swaps
			// views inside that child's parent.
			if (album.getId() == UserAlbumStore.getInstance()
					.getRecentlyUnlockedId()) {
				doRecentlyUnlockedAnimation(rowView
						.findViewById(R.id.album_layout), album);
			}

			// This call clears both stored ids at once, so when an album matches both ids the NEW
			// check below no longer matches.
			if (album.getId() == UserAlbumStore.getInstance()
					.getRecentlyBoughtId()) {
				doRecentlyBoughtAnimation(rowView);
			}

			try {
				TextView albumFooter = (TextView) rowView
						.findViewById(R.id.album_footer);
				// A row whose unlock fade is still running keeps its id until the fade ends, so it
				// gets NEW; PREMIUM is set afterwards and wins when the album's type is 1.
				if (album.getId() == UserAlbumStore.getInstance()
						.getRecentlyUnlockedId()) {
					albumFooter.setVisibility(View.VISIBLE);
					albumFooter.setText("NEW");
				}
				if (album.getType() == 1) {
					albumFooter.setVisibility(View.VISIBLE);
					albumFooter.setText("PREMIUM");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (album.getState() == 1) {
			rowView = inflater.inflate(R.layout.nextunlock_listitem, null);
			TextView albumName = (TextView) rowView
					.findViewById(R.id.album_name);
			TextView albumPrice = (TextView) rowView.findViewById(R.id.next_unlocks_at);
			albumPrice.setText(album.getPrice()+"");
			albumName.setText(album.getName().toUpperCase(
					Locale.getDefault()));
			// The level shown is the player's current level plus one, e.g. level 4 gives "unlocks
			// at level5", as the text has no space before the number.
			int nextLevel=PlayerDataSingleton.getInstance().getLevel()+1;
			TextView unlocksAt = (TextView) rowView
					.findViewById(R.id.album_unlock_at);
			unlocksAt.setText("unlocks at level" + nextLevel);
			// Tapping a locked row offers the album or, when coins fall short, the coins dialog.
			onClickOfLockedAlbum(album, rowView);
		}

		return rowView;
	}

	public void doRecentlyUnlockedAnimation(View rowView,
			final PlaylistData album) {

		// Here rowView is the album_layout view; a locked-looking copy goes in at its index in the
		// parent so it shows in the same place while the real view is hidden with GONE.
		final ViewGroup rowViewParent = (ViewGroup) rowView.getParent();
		final int index = rowViewParent.indexOfChild(rowView);

		final View duplicate = inflater.inflate(R.layout.nextunlock_listitem,
				rowViewParent, false);
		rowViewParent.addView(duplicate, index);
		rowView.setVisibility(View.GONE);

		// The copy is filled like a locked row so it looks like the album just before it unlocked.
		final TextView albumName = (TextView) duplicate.findViewById(R.id.album_name);
		albumName
				.setText(album.getName().toUpperCase(Locale.getDefault()));
		int nextLevel=PlayerDataSingleton.getInstance().getLevel()+1;
		TextView unlocksAt = (TextView) duplicate
				.findViewById(R.id.album_unlock_at);
		unlocksAt.setText("unlocks at level" + nextLevel);
		// Fades the copy from opaque to clear after a 200 ms wait, over 600 ms on an accelerating
		// curve, so it is gone about 800 ms after the call.
		AlphaAnimation anim = new AlphaAnimation(1f, 0f);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setStartOffset(200);
		anim.setDuration(600);
		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Only once the fade has ended is the copy replaced by an unlocked row.
				inflateUnlockedAnimation(duplicate, album);
			}
		});
		duplicate.startAnimation(anim);
	}

	protected void inflateUnlockedAnimation(View duplicate,
			PlaylistData album) {
		// The unlocked row is added at the copy's index before the copy is removed, so it takes
		// the same slot; the original view hidden earlier stays in the parent as GONE.
		ViewGroup rowViewParent = (ViewGroup) duplicate.getParent();
		final int index = rowViewParent.indexOfChild(duplicate);
		final View inflatedLayout = inflater.inflate(
				R.layout.unlocked_album_listitem, rowViewParent, false);
		rowViewParent.addView(inflatedLayout, index);
		duplicate.clearAnimation();
		rowViewParent.removeView(duplicate);
		TextView albumName = (TextView) inflatedLayout
				.findViewById(R.id.album_name);
		albumName
				.setText(album.getName().toUpperCase(Locale.getDefault()));
		// This layout is a fresh inflation that getView never saw, so its stars and click handler
		// are set up here the same way.
		int mastery = album.getPoints();
		setAlbumMastery(inflatedLayout, mastery);
		onClickOfUnLockedAlbum(album, inflatedLayout);

		// Ends the unlock sequence with the zoom-and-stars effect, which also clears the stored
		// ids.
		doRecentlyBoughtAnimation(inflatedLayout);
	}

	public void doRecentlyBoughtAnimation(final View albumLayout) {
		// Any failure is printed and swallowed; the ids may already be cleared by then, so the
		// effect is simply skipped.
		try {
			// Ids are cleared and the store is written through SQResource.getDb() before the
			// animation starts, so a redraw during it, or a later reload of the store, does not
			// trigger the effects again.
			UserAlbumStore.getInstance().setRecentlyBoughtId(0);
			UserAlbumStore.getInstance().setRecentlyUnlockedId(0);
			SQResource.getDb().setUserAlbumStore(UserAlbumStore.getInstance());
			// Kept in the shared field so the star callbacks, which run later, can reach this
			// row's stars.
			starLayout = albumLayout.findViewById(R.id.mastery_star_layout);
			Animation starZoom = AnimationUtils.loadAnimation(activity,
					R.anim.scale_normal);
			starZoom.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// All five stars are hidden while the row zooms so they can reappear one at a
					// time.
					starLayout.findViewById(R.id.mastery_star_one)
							.setVisibility(View.INVISIBLE);
					starLayout.findViewById(R.id.mastery_star_two)
							.setVisibility(View.INVISIBLE);
					starLayout.findViewById(R.id.mastery_star_three)
							.setVisibility(View.INVISIBLE);
					starLayout.findViewById(R.id.mastery_star_four)
							.setVisibility(View.INVISIBLE);
					starLayout.findViewById(R.id.mastery_star_five)
							.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Starts the star chain at star 1 once the row zoom has finished.
					animateStars(getStar(1), 1);
				}
			});
			albumLayout.startAnimation(starZoom);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private View getStar(int count) {
		// Maps 1 to 5 onto the stars of starLayout; any other count gives null, which animateStars
		// never requests.
		switch (count) {
		case 1:
			return starLayout.findViewById(R.id.mastery_star_one);

		case 2:
			return starLayout.findViewById(R.id.mastery_star_two);

		case 3:
			return starLayout.findViewById(R.id.mastery_star_three);

		case 4:
			return starLayout.findViewById(R.id.mastery_star_four);

		case 5:
			return starLayout.findViewById(R.id.mastery_star_five);

		default:
			return null;
		}
	}

	/**
	 * Each star zooms for 300 ms and then starts the next, stopping after star 5, so the full
	 * chain takes about 1.5 s.
	 */
	protected void animateStars(final View star, final int count) {
		Animation zoomOut = AnimationUtils
				.loadAnimation(activity, R.anim.scale_normal);
		// Overrides the duration given in the scale_normal resource.
		zoomOut.setDuration(300);
		zoomOut.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The star becomes visible as its own zoom begins, undoing the hiding done at the
				// start of the row zoom.
				star.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Each step recurses from the end callback with count + 1; stopping below 5 keeps
				// getStar from being asked for a sixth star.
				if (count < 5)
					animateStars(getStar(count + 1), count + 1);
			}
		});
		star.startAnimation(zoomOut);

	}

	// Fills the five mastery stars in turn according to the album's points.
	void setAlbumMastery(View albumLayout, int mastery) {
		Log.d("setAlbumMastery", "mastery" + mastery);
		SQCustomProgressBar mastry1 = (SQCustomProgressBar) albumLayout
				.findViewById(R.id.mastery_star_one);
		// Below the first threshold star 1 shows points * 100 / 600 with integer division, e.g.
		// 300 points gives 50; at or past the threshold it is drawn as a filled star instead.
		if (mastery < SQAppDataMgr.FIRST_MASTERY_NOTE) {
			int mastery1 = mastery * 100 / 600;
			mastry1.setProgress(mastery1);

		} else if (mastery >= SQAppDataMgr.FIRST_MASTERY_NOTE) {
			mastry1.setTopTrackDawable(R.drawable.filled_star);
		}
		SQCustomProgressBar mastry2 = (SQCustomProgressBar) albumLayout
				.findViewById(R.id.mastery_star_two);
		// Later stars repeat this on the points past the previous threshold, with divisors 1200,
		// 1400, 1600 and 1200; e.g. 600 points past the first threshold gives 600 * 100 / 1200 =
		// 50. The lower bound is strict, so at exactly the previous threshold neither branch runs
		// and the star keeps its inflated look.
		if (mastery > SQAppDataMgr.FIRST_MASTERY_NOTE && mastery < SQAppDataMgr.SECOND_MASTERY_NOTE) {

			int mastery2 = ((mastery - SQAppDataMgr.FIRST_MASTERY_NOTE) * 100 / 1200);
			Log.d("mastery2", mastery2 + "");
			mastry2.setProgress(mastery2);

		} else if (mastery >= SQAppDataMgr.SECOND_MASTERY_NOTE) {
			mastry2.setTopTrackDawable(R.drawable.filled_star);
		}
		SQCustomProgressBar mastry3 = (SQCustomProgressBar) albumLayout
				.findViewById(R.id.mastery_star_three);
		if (mastery > SQAppDataMgr.SECOND_MASTERY_NOTE && mastery < SQAppDataMgr.THIRD_MASTERY_NOTE) {

			// e.g. 700 points past the second threshold gives 700 * 100 / 1400 = 50.
			int mastery3 = (mastery - SQAppDataMgr.SECOND_MASTERY_NOTE) * 100 / 1400;
			mastry3.setProgress(mastery3);

		} else if (mastery >= SQAppDataMgr.THIRD_MASTERY_NOTE) {
			mastry3.setTopTrackDawable(R.drawable.filled_star);
		}
		SQCustomProgressBar mastry4 = (SQCustomProgressBar) albumLayout
				.findViewById(R.id.mastery_star_four);
		if (mastery > SQAppDataMgr.THIRD_MASTERY_NOTE && mastery < SQAppDataMgr.FOURTH_MASTERY_NOTE) {

			// e.g. 400 points past the third threshold gives 400 * 100 / 1600 = 25.
			int mastery4 = (mastery - SQAppDataMgr.THIRD_MASTERY_NOTE) * 100 / 1600;
			mastry4.setProgress(mastery4);

		} else if (mastery >= SQAppDataMgr.FOURTH_MASTERY_NOTE) {
			mastry4.setTopTrackDawable(R.drawable.filled_star);
		}
		SQCustomProgressBar mastry5 = (SQCustomProgressBar) albumLayout
				.findViewById(R.id.mastery_star_five);
		if (mastery > SQAppDataMgr.FOURTH_MASTERY_NOTE && mastery < SQAppDataMgr.FIFTH_MASTERY_NOTE) {

			// e.g. 1199 points past the fourth threshold gives 119900 / 1200 = 99 after
			// truncation.
			int mastery5 = (mastery - SQAppDataMgr.FOURTH_MASTERY_NOTE) * 100 / 1200;
			mastry5.setProgress(mastery5);

		} else if (mastery >= SQAppDataMgr.FIFTH_MASTERY_NOTE) {
			mastry5.setTopTrackDawable(R.drawable.filled_star);
		}
	}

	private void onClickOfLockedAlbum(final PlaylistData album, View inflatedLayout) {
		inflatedLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The purchase dialog opens when coins equal or exceed the price, e.g. 500 coins
				// for a 500-coin album; otherwise the coins dialog opens.
				if(PlayerDataSingleton.getInstance().getCoins()>=album.getPrice()){
					BuyAlbumDialog albumDialog = new BuyAlbumDialog(activity,
							album);
					albumDialog.setLockedAlbum(true);
					albumDialog.show();
					// Setting the listener after show() still catches the dismissal, which can
					// only happen later.
					albumDialog
							.setOnDismissListener(new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
									// On every dismissal, bought or not, the list is reloaded from
									// the store and redrawn, so getView sees each album's new
									// state and any ids now set in the store.
									playlists = UserAlbumStore.getInstance()
											.getDashboardPlaylists();
									notifyDataSetChanged();
									onUpdateOfUI.onUpdateOfUI();
								}

							});
				}else{
					BuyCoinsDialog coinDialog=new BuyCoinsDialog(activity);
					coinDialog.show();
				}
			}
		});
	}

	private void onClickOfUnLockedAlbum(final PlaylistData album,
			View rowView) {
		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.d("UserAlbumStore",
						"albumID:" + album.getId() + "album name:"
								+ album.getName() + "album points: "
								+ album.getPoints() + " album mastery: "
								+ album.getMastery());
				Intent intent = null;
				// Realtime mode picks which loading screen opens; both receive the album id under
				// two keys.
				if (GameDataSingleton.getInstance().isRealtimeMode()) {
					intent = new Intent(activity,
							RealtimeLoadingActivity.class);

				} else {
					intent = new Intent(activity, LoadingPageNew.class);
				}
				intent.putExtra("PlaylistId", album.getId());
				intent.putExtra("ALBUMID", album.getId());
				// Title, unlocked flag and image path go into the shared GameDataSingleton before
				// the next screen starts, because the intent carries only the id and the cache
				// flag.
				GameDataSingleton.getInstance().setPlaylistTitle(
						album.getName());
				GameDataSingleton.getInstance().setCurrentAlbumUnlocked(true);
				String localPath = album.getThumbnailPicLocation();
				GameDataSingleton.getInstance().setPlaylistImage(localPath);
				if (GameDataSingleton.getInstance().isInCacheMode()) {
					intent.putExtra("isInCacheMode", true);
					Log.d("TwoGCacheManager", "isInCacheMode:true");
				}
				// When the firstDashboardFtue flag in the ftue preferences is already true it is
				// written back as true; when it is false or missing, the game is marked as started
				// from the dashboard instead.
				if (activity.getSharedPreferences("ftue", Context.MODE_PRIVATE)
						.getBoolean("firstDashboardFtue", false)) {
					activity.getSharedPreferences("ftue", Context.MODE_PRIVATE)
							.edit().putBoolean("firstDashboardFtue", true)
							.commit();
				} else {
					GameDataSingleton.getInstance()
							.setPlayGameFromDashboard(true);
				}
				activity.startActivity(intent);
				// The slide transition is set right after startActivity, where Android applies it;
				// finish() then ends the dashboard activity.
				activity.overridePendingTransition(
						R.anim.activity_slide_in_left,
						R.anim.activity_slide_out_left);
				Log.d("PlaylistPoints", "" + album.getPoints());
				activity.finish();
			}
		});

	}

	/**
	 * Fills the first n stars for n from 1 to 5; any other value, including 0, changes no star.
	 */
	private void setMasteryStars(View rowView, int mastery) {
		ImageView masteryStar1 = (ImageView) rowView
				.findViewById(R.id.mastery_star_one);
		ImageView masteryStar2 = (ImageView) rowView
				.findViewById(R.id.mastery_star_two);
		ImageView masteryStar3 = (ImageView) rowView
				.findViewById(R.id.mastery_star_three);
		ImageView masteryStar4 = (ImageView) rowView
				.findViewById(R.id.mastery_star_four);
		ImageView masteryStar5 = (ImageView) rowView
				.findViewById(R.id.mastery_star_five);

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
		}

	}
}
