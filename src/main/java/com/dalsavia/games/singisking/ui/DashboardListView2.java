/*
 * Supplies the rows of a dashboard list of albums and picks one of three row layouts from each
 * playlist's state and mastery: playable, mastered, or locked for purchase. getView binds each row
 * through a view holder kept in the view's tag, fills five star progress bars from the playlist's
 * points, and attaches a click handler that either launches a game loading activity or opens a
 * purchase dialog. When a row's playlist id matches the recently unlocked or recently bought id
 * held by UserAlbumStore, a reveal animation plays. That animation ends by clearing both ids and
 * saving the store, so it plays once. The star reveal runs as a chain of per-star animations that
 * all read the shared starLayout field.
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
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

public class DashboardListView2 extends BaseAdapter {
	/**
	 * Backing list read directly by getCount and getView; a purchase dialog's dismiss replaces it
	 * with a fresh list from UserAlbumStore.
	 */
	private List<PlaylistData> playlists;
	private Activity activity;
	private PremiumAlbumViewPageAdapter.OnUpdateOfUI onUpdateOfUI;
	private Handler handler = new Handler();
	private LayoutInflater inflater;
	/**
	 * These three values are the row view types. They must stay within 0..2 because
	 * getViewTypeCount returns 3 and getView switches on the literal values 0, 1 and 2.
	 */
	private int TYPE_UNLOCKED = 0;
	private int TYPE_MASTERED = 1;
	private int TYPE_LOCKED = 2;
	private AnimateListView animateListView;
	/**
	 * Playlist type value whose unlocked rows get the PREMIUM footer.
	 */
	private int ALBUM_PREMIUM = 1;

	public DashboardListView2(Activity activity, List<PlaylistData> playlists,
			PremiumAlbumViewPageAdapter.OnUpdateOfUI onUpdateOfUI,
			AnimateListView animateListView) {
		this.activity = activity;
		this.playlists = playlists;
		this.animateListView = animateListView;
		// Fetched once from the activity and reused for every row and for the temporary copy made
		// by the unlock animation.
		inflater = (LayoutInflater) activity.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.onUpdateOfUI = onUpdateOfUI;

	}

	/**
	 * Same mapping as getItemViewType, except that a state other than 0 or 1 yields -1 instead of
	 * the unlocked type.
	 */
	public int getItemViewType2(int position) {
		PlaylistData playlistData = playlists.get(position);
		if (playlistData.getState() == 0) {
			if (playlistData.getMastery() < 5) {
				return TYPE_UNLOCKED;
			} else {
				return TYPE_MASTERED;
			}
		} else if (playlistData.getState() == 1) {
			return TYPE_LOCKED;
		}
		return -1;
	}

	@Override
	public int getItemViewType(int position) {
		PlaylistData playlistData = playlists.get(position);
		if (playlistData.getState() == 0) {
			if (playlistData.getMastery() < 5) {
				return TYPE_UNLOCKED;
			} else {
				return TYPE_MASTERED;
			}
		} else if (playlistData.getState() == 1) {
			return TYPE_LOCKED;
		}
		return TYPE_UNLOCKED;
	}

	@Override
	public int getCount() {
		return playlists.size();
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
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		PlaylistData playlist = playlists.get(position);
		// ListView hands back a recycled view only from the same view type, so the tag cast in
		// each case matches the holder created for that layout.
		final int playlistAlbumState = getItemViewType(position);
		Log.d("DashboardListView", "getItemViewTypeCount :" + getViewTypeCount());
		switch (playlistAlbumState) {
			case 0:
				//unlocked
				UnLockedAlbumViewHolder unlocked = null;
				if (view == null) {
					view = inflater.inflate(R.layout.unlocked_album_listitem, parent, false);
					unlocked = new UnLockedAlbumViewHolder(view);

					Log.d("DashboardListView", "view == null");
					view.setTag(unlocked);
				} else {
					unlocked = (UnLockedAlbumViewHolder) view.getTag();
					Log.d("DashboardListView", "view != null");
				}
				unlocked.albumName.setText(playlist.getName()
						.toUpperCase(Locale.getDefault()));

				// The stars are driven by the point total; getMastery only chooses the row type.
				int mastery = playlist.getPoints();
				setAlbumMastery(unlocked.masteryStar1, unlocked.masteryStar2,
						unlocked.masteryStar3,
						unlocked.masteryStar4,
						unlocked.masteryStar5, mastery);

				// The listener is reattached on every bind, so a recycled row launches the
				// playlist it shows now rather than the one it held before.
				onClickOfUnLockedAlbum(playlist, view);
				// The unlock animation clears the recently unlocked id only when its fade ends, so
				// the NEW check below still matches on this bind. If the bought id also matches,
				// the bought animation runs at once and clears both ids first, and NEW is then not
				// shown.
				if (playlist.getId() == UserAlbumStore.getInstance().
						getRecentlyUnlockedId()) {
					doRecentlyUnlockedAnimation(view.findViewById(R.id.album_layout), playlist);
				}
				if (playlist.getId() == UserAlbumStore.getInstance().
						getRecentlyBoughtId()) {
					doRecentlyBoughtAnimation(view);
				}
				// The footer starts hidden on each bind because a recycled row may carry an
				// earlier label. The premium check runs last, so a premium album that was just
				// unlocked reads PREMIUM rather than NEW.
				unlocked.albumFooter.setVisibility(View.GONE);
				if (playlist.getId() == UserAlbumStore.getInstance().
						getRecentlyUnlockedId()) {
					unlocked.albumFooter.setVisibility(View.VISIBLE);
					unlocked.albumFooter.setText("NEW");
				}

				if (playlist.getType() == ALBUM_PREMIUM) {
					unlocked.albumFooter.setVisibility(View.VISIBLE);
					unlocked.albumFooter.setText("PREMIUM");
				}
				break;
			case 1:
				//mastered
				MasteredAlbumViewHolder unlocked2 = null;
				if (view == null) {
					view = inflater.inflate(R.layout.mastered_album_layout, parent, false);
					unlocked2 = new MasteredAlbumViewHolder(view);
					view.setTag(unlocked2);
				} else {
					// When a recycled view carries no holder tag, a fresh layout is inflated and
					// bound, and that new view is the one returned.
					unlocked2 = (MasteredAlbumViewHolder) view.getTag();
					if (unlocked2 != null) {
						Log.d("DashboardListView", "unlocked != null");
					} else {
						view = inflater.inflate(R.layout.mastered_album_layout, parent, false);
						unlocked2 = new MasteredAlbumViewHolder(view);

						Log.d("DashboardListView", "unlocked == null");
					}
				}

				unlocked2.albumName.setText(playlist.getName()
						.toUpperCase(Locale.getDefault()));
				// Mastered rows run the same star, click and animation steps as unlocked rows, but
				// they have no footer.
				int mastery2 = playlist.getPoints();
				setAlbumMastery(unlocked2.masteryStar1, unlocked2.masteryStar2,
						unlocked2.masteryStar3,
						unlocked2.masteryStar4,
						unlocked2.masteryStar5, mastery2);
				onClickOfUnLockedAlbum(playlist, view);

				if (playlist.getId() == UserAlbumStore.getInstance().
						getRecentlyUnlockedId()) {
					doRecentlyUnlockedAnimation(view.findViewById(R.id.album_layout), playlist);
				}
				if (playlist.getId() == UserAlbumStore.getInstance().
						getRecentlyBoughtId()) {
					doRecentlyBoughtAnimation(view);
				}
				break;
			case 2:
				//nextunlock
				NextUnlockedAlbumViewHolder unlocked1 = null;
				if (view == null) {
					view = inflater.inflate(R.layout.nextunlock_listitem, parent, false);
					unlocked1 = new NextUnlockedAlbumViewHolder(view);
					view.setTag(unlocked1);
				} else {
					unlocked1 = (NextUnlockedAlbumViewHolder) view.getTag();
					if (unlocked1 != null) {
						Log.d("DashboardListView", "unlocked != null");
					} else {
						view = inflater.inflate(R.layout.nextunlock_listitem, parent, false);
						unlocked1 = new NextUnlockedAlbumViewHolder(view);
						Log.d("DashboardListView", "unlocked == null");
					}
				}
				unlocked1.albumName.setText(playlist.getName()
						.toUpperCase(Locale.getDefault()));

				// The price is written as plain text. The unlock level shown is the player's
				// current level plus one.
				unlocked1.albumPrice.setText("" + playlist.getPrice());
				int nextlevel = PlayerDataSingleton.getInstance().getLevel() + 1;
				unlocked1.albumUnlocksAt.setText("unlocks at level " + nextlevel);
				// Locked rows get the purchase handler instead of the launch handler.
				onClickOfLockedAlbum(playlist, view);
				break;
		}
		return view;
	}

	/**
	 * Hides albumLayout and inserts a locked-style copy of the row just before it in the same
	 * parent, which fades out over 600 ms after a 200 ms delay. The copy is then removed, the row
	 * shown again and the bought animation played on it. albumLayout must already be attached to
	 * a ViewGroup.
	 */
	public void doRecentlyUnlockedAnimation(final View albumLayout, final PlaylistData playlist) {

		final ViewGroup viewGroup = (ViewGroup) albumLayout.getParent();
		final int index = viewGroup.indexOfChild(albumLayout);

		final View view1 = inflater.inflate(R.layout.nextunlock_listitem, viewGroup, false);
		// Adding the copy at the row's own index places it just before the row, so it takes the
		// row's spot while the row is GONE.
		viewGroup.addView(view1, index);
		albumLayout.setVisibility(View.GONE);
		TextView albumName = (TextView) view1.findViewById(R.id.album_name);
		albumName.setText(playlist.getName());
		int nextlevel = PlayerDataSingleton.getInstance().getLevel() + 1;
		TextView albumUnlocksAt = (TextView) view1.findViewById(R.id.album_unlock_at);
		// The copy shows the same unlock text as a locked row would.
		albumUnlocksAt.setText("unlocks at level " + nextlevel);

		// With the 200 ms offset and the 600 ms fade, the real row reappears about 800 ms after
		// the call.
		Animation animation = new AlphaAnimation(1, 0);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setStartOffset(200);
		animation.setDuration(600);

		final View duplicate = view1;
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				duplicate.clearAnimation();
				// The copy is removed before the real row is shown again, so the parent never
				// shows both at once.
				viewGroup.removeView(duplicate);
				albumLayout.setVisibility(View.VISIBLE);
				doRecentlyBoughtAnimation(albumLayout);
			}
		});
		view1.startAnimation(animation);

	}

	/**
	 * Clears both recent ids and saves the store before animating, so no later bind of any row
	 * matches them again. It then scales the row, hides its five stars when the scale starts, and
	 * reveals them one by one once the scale ends. An exception thrown while setting this up is
	 * printed, and the animation is not started.
	 */
	public void doRecentlyBoughtAnimation(View view) {
		try {
			UserAlbumStore.getInstance().setRecentlyBoughtId(0);
			UserAlbumStore.getInstance().setRecentlyUnlockedId(0);
			SQResource.getDb().setUserAlbumStore(UserAlbumStore.getInstance());
			// Stored in a field because the star chain reads it through getStar at every step.
			starLayout = view.findViewById(R.id.mastery_star_layout);
			//do animation
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim
					.scale_normal);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					//make star invisible
					starLayout.findViewById(R.id.mastery_star_one).setVisibility(View.INVISIBLE);
					starLayout.findViewById(R.id.mastery_star_two).setVisibility(View.INVISIBLE);
					starLayout.findViewById(R.id.mastery_star_three).setVisibility(View.INVISIBLE);
					starLayout.findViewById(R.id.mastery_star_four).setVisibility(View.INVISIBLE);
					starLayout.findViewById(R.id.mastery_star_five).setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					//animate stars
					animateStars(getStar(1), 1);
				}
			});
			view.startAnimation(animation);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Star container of the row most recently passed to doRecentlyBoughtAnimation. A later call
	 * replaces it, and any running chain then continues on the new row.
	 */
	private View starLayout;

	/**
	 * Maps star numbers 1 to 5 to the star views inside starLayout; any other number gives null.
	 */
	private View getStar(int i) {
		switch (i) {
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
		}
		return null;
	}

	/**
	 * Shows the star as its 300 ms zoom starts, and when the zoom ends starts the next star,
	 * stopping after star 5. Starting from 1, the five zooms run back to back for about 1500 ms.
	 */
	protected void animateStars(final View view, int i) {
		final int count = i;
		Animation starZoom = AnimationUtils.loadAnimation(activity, R.anim
				.scale_normal);
		// Overrides whatever duration the loaded scale animation defines, so each star takes the
		// same time.
		starZoom.setDuration(300);
		starZoom.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (count < 5) {
					animateStars(getStar(count + 1), count + 1);
				}
			}
		});
		//set visible then zoom

		view.startAnimation(starZoom);
	}

	/**
	 * Finds the five star bars inside view and sets each one from the point total. It does not
	 * reset the bars first, so a bar that falls in neither branch keeps what it showed before.
	 */
	void setAlbumMastery(View view, int mastery) {
		Log.d("setAlbumMastery", "mastery" + mastery);
		SQCustomProgressBar mastry1 = (SQCustomProgressBar) view.findViewById(R.id.mastery_star_one);
		// Star 1 fills over its first 600 points. With 300 points below the first note, progress
		// is 300 * 100 / 600 = 50. Each later star divides by its own span (1200, 1400, 1600,
		// 1200), counted from the previous note.
		if (mastery < SQAppDataMgr.FIRST_MASTERY_NOTE) {
			int progress = (mastery * 100 / 600);
			mastry1.setProgress(progress);
		} else if (mastery >= SQAppDataMgr.FIRST_MASTERY_NOTE) {
			mastry1.setTopTrackDawable(R.drawable.filled_star);
		}
		SQCustomProgressBar mastry2 = (SQCustomProgressBar) view.findViewById(R.id.mastery_star_two);
		// The lower bound is strict. A total exactly equal to the first note fills star 1 and sets
		// no progress on star 2, and the same holds at each later note.
		if (mastery > SQAppDataMgr.FIRST_MASTERY_NOTE && mastery < SQAppDataMgr.SECOND_MASTERY_NOTE) {
			int progress = ((mastery - SQAppDataMgr.FIRST_MASTERY_NOTE) * 100 / 1200);
			Log.d("mastery2", progress + "");
			mastry2.setProgress(progress);
		} else if (mastery >= SQAppDataMgr.SECOND_MASTERY_NOTE) {
			mastry2.setTopTrackDawable(R.drawable.filled_star);
		}
		SQCustomProgressBar mastry3 = (SQCustomProgressBar) view.findViewById(R.id.mastery_star_three);
		if (mastery > SQAppDataMgr.SECOND_MASTERY_NOTE && mastery < SQAppDataMgr.THIRD_MASTERY_NOTE) {
			int progress = ((mastery - SQAppDataMgr.SECOND_MASTERY_NOTE) * 100 / 1400);
			mastry3.setProgress(progress);
		} else if (mastery >= SQAppDataMgr.THIRD_MASTERY_NOTE) {
			mastry3.setTopTrackDawable(R.drawable.filled_star);
		}
		SQCustomProgressBar mastry4 = (SQCustomProgressBar) view.findViewById(R.id.mastery_star_four);
		if (mastery > SQAppDataMgr.THIRD_MASTERY_NOTE && mastery < SQAppDataMgr.FOURTH_MASTERY_NOTE) {
			int progress = ((mastery - SQAppDataMgr.THIRD_MASTERY_NOTE) * 100 / 1600);
			mastry4.setProgress(progress);
		} else if (mastery >= SQAppDataMgr.FOURTH_MASTERY_NOTE) {
			mastry4.setTopTrackDawable(R.drawable.filled_star);
		}
		SQCustomProgressBar mastry5 = (SQCustomProgressBar) view.findViewById(R.id.mastery_star_five);
		if (mastery > SQAppDataMgr.FOURTH_MASTERY_NOTE && mastery < SQAppDataMgr.FIFTH_MASTERY_NOTE) {
			int progress = ((mastery - SQAppDataMgr.FOURTH_MASTERY_NOTE) * 100 / 1200);
			mastry5.setProgress(progress);
		} else if (mastery >= SQAppDataMgr.FIFTH_MASTERY_NOTE) {
			mastry5.setTopTrackDawable(R.drawable.filled_star);
		}
	}

	/**
	 * Uses the same star rules as the View overload, but takes the bars straight from a view
	 * holder and clears them first.
	 */
	void setAlbumMastery(SQCustomProgressBar starMastery1,
						 SQCustomProgressBar starMastery2,
						 SQCustomProgressBar starMastery3,
						 SQCustomProgressBar starMastery4,
						 SQCustomProgressBar starMastery5,
						 int mastery) {
		Log.d("setAlbumMastery", "mastery" + mastery);
		// A recycled row still shows the stars of the album it showed before.
		for (SQCustomProgressBar star : new SQCustomProgressBar[] { starMastery1, starMastery2,
				starMastery3, starMastery4, starMastery5 }) {
			star.setProgress(0);
			star.setTopTrackDawable(0);
		}
		SQCustomProgressBar mastry1 = starMastery1;
		if (mastery < SQAppDataMgr.FIRST_MASTERY_NOTE) {
			int progress = (mastery * 100 / 600);
			mastry1.setProgress(progress);
		} else if (mastery >= SQAppDataMgr.FIRST_MASTERY_NOTE) {
			mastry1.setTopTrackDawable(R.drawable.filled_star);
		}
		SQCustomProgressBar mastry2 = starMastery2;
		if (mastery > SQAppDataMgr.FIRST_MASTERY_NOTE && mastery < SQAppDataMgr.SECOND_MASTERY_NOTE) {
			// Progress counts points past the first note. For example, 600 points past it gives
			// 600 * 100 / 1200 = 50.
			int progress = ((mastery - SQAppDataMgr.FIRST_MASTERY_NOTE) * 100 / 1200);
			Log.d("mastery2", progress + "");
			mastry2.setProgress(progress);
		} else if (mastery >= SQAppDataMgr.SECOND_MASTERY_NOTE) {
			mastry2.setTopTrackDawable(R.drawable.filled_star);
		}
		SQCustomProgressBar mastry3 = starMastery3;
		if (mastery > SQAppDataMgr.SECOND_MASTERY_NOTE && mastery < SQAppDataMgr.THIRD_MASTERY_NOTE) {
			int progress = ((mastery - SQAppDataMgr.SECOND_MASTERY_NOTE) * 100 / 1400);
			mastry3.setProgress(progress);
		} else if (mastery >= SQAppDataMgr.THIRD_MASTERY_NOTE) {
			mastry3.setTopTrackDawable(R.drawable.filled_star);
		}
		SQCustomProgressBar mastry4 = starMastery4;
		if (mastery > SQAppDataMgr.THIRD_MASTERY_NOTE && mastery < SQAppDataMgr.FOURTH_MASTERY_NOTE) {
			int progress = ((mastery - SQAppDataMgr.THIRD_MASTERY_NOTE) * 100 / 1600);
			mastry4.setProgress(progress);
		} else if (mastery >= SQAppDataMgr.FOURTH_MASTERY_NOTE) {
			mastry4.setTopTrackDawable(R.drawable.filled_star);
		}
		SQCustomProgressBar mastry5 = starMastery5;
		if (mastery > SQAppDataMgr.FOURTH_MASTERY_NOTE && mastery < SQAppDataMgr.FIFTH_MASTERY_NOTE) {
			int progress = ((mastery - SQAppDataMgr.FOURTH_MASTERY_NOTE) * 100 / 1200);
			mastry5.setProgress(progress);
		} else if (mastery >= SQAppDataMgr.FIFTH_MASTERY_NOTE) {
			// A total at or above the fifth note fills star 5, and lower stars are filled by their
			// own checks.
			mastry5.setTopTrackDawable(R.drawable.filled_star);
		}
	}

	/**
	 * An album whose price does not exceed the coin balance opens the album purchase dialog in
	 * locked mode. Otherwise the coin shop dialog opens, and a price equal to the balance counts
	 * as affordable.
	 */
	private void onClickOfLockedAlbum(final PlaylistData playlist, View view1) {
		view1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (PlayerDataSingleton.getInstance().getCoins() >= playlist.getPrice()) {
					final BuyAlbumDialog shopItemDialog = new BuyAlbumDialog(activity,
							playlist);
					shopItemDialog.setLockedAlbum(true);
					shopItemDialog.show();
					// Setting the listener after show still works because it fires only when the
					// dialog closes. On close the adapter reloads the list from UserAlbumStore,
					// redraws, and tells the host to refresh, whether or not a purchase was made.
					shopItemDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							playlists = UserAlbumStore.getInstance().
									getDashboardPlaylists();
							notifyDataSetChanged();
							onUpdateOfUI.onUpdateOfUI();
						}
					});
				} else {
					BuyCoinsDialog buyCoinsDialog = new BuyCoinsDialog(activity);
					buyCoinsDialog.show();
				}
			}
		});
	}

	/**
	 * Both branches do the same setup and differ only in the activity launched:
	 * RealtimeLoadingActivity in realtime mode, otherwise LoadingPageNew. The playlist id goes
	 * into the intent under two keys, and the title, unlocked flag and thumbnail path go into
	 * GameDataSingleton before the launch.
	 */
	private void onClickOfUnLockedAlbum(final PlaylistData playlist, View view1) {

		view1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("UserAlbumStore", "albumID:" + playlist.getId()
						+ "album name:" + playlist.getName()
						+ "album points: " + playlist.getPoints()
						+ " album mastery: " + playlist.getMastery());
				if (GameDataSingleton.getInstance().isRealtimeMode()) {
					Intent i = new Intent(activity, RealtimeLoadingActivity.class);
					i.putExtra("PlaylistId", playlist.getId());
					i.putExtra("ALBUMID", playlist.getId());
					GameDataSingleton.getInstance().setPlaylistTitle(playlist.getName());
					GameDataSingleton.getInstance().setCurrentAlbumUnlocked(true);
					String imagePath = playlist.getThumbnailPicLocation();
					GameDataSingleton.getInstance().
							setPlaylistImage(imagePath);
					if (GameDataSingleton.getInstance().isInCacheMode()) {
						i.putExtra("isInCacheMode", true);
						Log.d("TwoGCacheManager", "isInCacheMode:true");
					}
					// If firstDashboardFtue is already true it is written as true again. If it is
					// false, the game is marked as started from the dashboard and the flag stays
					// unset.
					if (activity.getSharedPreferences("ftue", Activity.MODE_PRIVATE)
							.getBoolean("firstDashboardFtue", false)) {
						activity.getSharedPreferences("ftue", Activity.MODE_PRIVATE).edit()
								.putBoolean("firstDashboardFtue", true).commit();
					} else {
						GameDataSingleton.getInstance().setPlayGameFromDashboard(true);
					}
					activity.startActivity(i);
					// Called right after startActivity so the slide transition applies to this
					// switch.
					activity.overridePendingTransition(R.anim.activity_slide_in_left,
							R.anim.activity_slide_out_left);
					Log.d("PlaylistPoints", playlist.getPoints() + "");
					// The dashboard activity finishes, so back does not return to it.
					activity.finish();
				} else {
					Intent i = new Intent(activity, LoadingPageNew.class);
					i.putExtra("PlaylistId", playlist.getId());
					i.putExtra("ALBUMID", playlist.getId());
					GameDataSingleton.getInstance().setPlaylistTitle(playlist.getName());
					GameDataSingleton.getInstance().setCurrentAlbumUnlocked(true);
					String imagePath = playlist.getThumbnailPicLocation();
					GameDataSingleton.getInstance().
							setPlaylistImage(imagePath);
					if (GameDataSingleton.getInstance().isInCacheMode()) {
						i.putExtra("isInCacheMode", true);
						Log.d("TwoGCacheManager", "isInCacheMode:true");
					}
					if (activity.getSharedPreferences("ftue", Activity.MODE_PRIVATE)
							.getBoolean("firstDashboardFtue", false)) {
						activity.getSharedPreferences("ftue", Activity.MODE_PRIVATE).edit()
								.putBoolean("firstDashboardFtue", true).commit();
					} else {
						GameDataSingleton.getInstance().setPlayGameFromDashboard(true);
					}
					activity.startActivity(i);
					activity.overridePendingTransition(R.anim.activity_slide_in_left,
							R.anim.activity_slide_out_left);
					Log.d("PlaylistPoints", playlist.getPoints() + "");
					activity.finish();
				}
			}
		});
	}


	/**
	 * Sets the first N ImageView stars to filled for a count N from 1 to 5. It never clears a
	 * star, and a count outside 1..5 changes nothing.
	 */
	private void setMasteryStars(View view, int mastery) {
		ImageView masteryStar1 = (ImageView) view.findViewById(R.id.mastery_star_one);
		ImageView masteryStar2 = (ImageView) view.findViewById(R.id.mastery_star_two);
		ImageView masteryStar3 = (ImageView) view.findViewById(R.id.mastery_star_three);
		ImageView masteryStar4 = (ImageView) view.findViewById(R.id.mastery_star_four);
		ImageView masteryStar5 = (ImageView) view.findViewById(R.id.mastery_star_five);

		switch (mastery) {
			case 5:
				masteryStar1.setImageResource(R.drawable.filled_star);
				masteryStar2.setImageResource(R.drawable.filled_star);
				masteryStar3.setImageResource(R.drawable.filled_star);
				masteryStar4.setImageResource(R.drawable.filled_star);
				masteryStar5.setImageResource(R.drawable.filled_star);
				break;
			case 4:
				masteryStar1.setImageResource(R.drawable.filled_star);
				masteryStar2.setImageResource(R.drawable.filled_star);
				masteryStar3.setImageResource(R.drawable.filled_star);
				masteryStar4.setImageResource(R.drawable.filled_star);
				break;
			case 3:
				masteryStar1.setImageResource(R.drawable.filled_star);
				masteryStar2.setImageResource(R.drawable.filled_star);
				masteryStar3.setImageResource(R.drawable.filled_star);
				break;
			case 2:
				masteryStar1.setImageResource(R.drawable.filled_star);
				masteryStar2.setImageResource(R.drawable.filled_star);
				break;
			case 1:
				masteryStar1.setImageResource(R.drawable.filled_star);
				break;
		}
	}

	/**
	 * Caches the row's child views and is stored as the row's tag, so a recycled row is rebound
	 * without repeating the lookups.
	 */
	class UnLockedAlbumViewHolder {
		private TextView albumName = null;
		private TextView albumFooter = null;
		private SQCustomProgressBar masteryStar1 = null;
		private SQCustomProgressBar masteryStar2 = null;
		private SQCustomProgressBar masteryStar3 = null;
		private SQCustomProgressBar masteryStar4 = null;
		private SQCustomProgressBar masteryStar5 = null;

		UnLockedAlbumViewHolder(View view) {

			albumName = (TextView) view.findViewById(R.id.album_name);
			albumFooter = (TextView) view.findViewById(R.id.album_footer);
			masteryStar1 = (SQCustomProgressBar) view.findViewById
					(R.id.mastery_star_one);
			masteryStar2 = (SQCustomProgressBar) view.findViewById
					(R.id.mastery_star_two);
			masteryStar3 = (SQCustomProgressBar) view.findViewById
					(R.id.mastery_star_three);
			masteryStar4 = (SQCustomProgressBar) view.findViewById
					(R.id.mastery_star_four);
			masteryStar5 = (SQCustomProgressBar) view.findViewById
					(R.id.mastery_star_five);

		}

	}

	/**
	 * Holder for the mastered layout, which has a name and five star bars but no footer.
	 */
	class MasteredAlbumViewHolder {
		public TextView albumName;
		public SQCustomProgressBar masteryStar1;
		public SQCustomProgressBar masteryStar2;
		public SQCustomProgressBar masteryStar3;
		public SQCustomProgressBar masteryStar4;
		public SQCustomProgressBar masteryStar5;

		public MasteredAlbumViewHolder(View view) {
			albumName = (TextView) view.findViewById(R.id.album_name);
			masteryStar1 = (SQCustomProgressBar) view.findViewById
					(R.id.mastery_star_one);
			masteryStar2 = (SQCustomProgressBar) view.findViewById
					(R.id.mastery_star_two);
			masteryStar3 = (SQCustomProgressBar) view.findViewById
					(R.id.mastery_star_three);
			masteryStar4 = (SQCustomProgressBar) view.findViewById
					(R.id.mastery_star_four);
			masteryStar5 = (SQCustomProgressBar) view.findViewById
					(R.id.mastery_star_five);

		}
	}

	class NextUnlockedAlbumViewHolder {
		public TextView albumName;
		public TextView albumUnlocksAt;
		public TextView albumPrice;

		public NextUnlockedAlbumViewHolder(View view) {
			albumName = (TextView) view.findViewById(R.id.album_name);
			albumUnlocksAt = (TextView) view.findViewById(R.id.album_unlock_at);
			// The price text is written into the view with id next_unlocks_at.
			albumPrice = (TextView) view.findViewById(R.id.next_unlocks_at);
		}
	}

	/**
	 * Callbacks taking an album index; an implementation is passed to the constructor and kept in
	 * animateListView.
	 */
	public interface AnimateListView {
		void onRecentlyLockedAlbum(int albumIndex);

		void onRecentlyBoughtAlbum(int albumIndex);
	}

}
