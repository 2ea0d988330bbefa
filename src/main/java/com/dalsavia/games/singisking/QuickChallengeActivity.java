/*
 * Shows the quick-challenge matchmaking screen and launches the match once an opponent is fetched.
 * onCreate asks ActiveChallenges for a challenge, fills in the local player, then starts
 * `runnable`, which scrolls a badge Gallery every 600 ms while it waits. A successful fetch posts
 * `updateDownload`, which sets `isFetchComplete` after 1200 ms. On its next tick `runnable` calls
 * setupPlayerFetchMode, which shows the opponent and posts `startGameRunnable` to open
 * LoadingPageNew 1500 ms later. A failed fetch shows a toast and leaves through onBackPressed, and
 * all pending callbacks share one `handler`, so they are removed on back and destroy.
 */
package com.dalsavia.games.singisking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsavia.games.singisking.GameChallange.GameChallenge;
import com.dalsavia.games.singisking.utils.CustomImages;
import com.leanplum.Leanplum;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the fetch listener in onCreate, so ActiveChallenges reports back through
 * onActiveChallengeFetchComplete or onActiveChallengeFetchFailed.
 */
public class QuickChallengeActivity extends Activity implements ActiveChallenges.OnActiveChallengeFetchComplete
{
	private AvatarChooser avatarChooser;
	private Gallery avatarChooserList;
	private ImageView player2Image;
	private Handler handler = new Handler();
	/**
	 * Written only by `updateDownload` and read by `runnable` on each tick; it is the signal that
	 * ends the scrolling animation.
	 */
	private boolean isFetchComplete = false;
	/**
	 * Counts calls to startChallengeGame so that only the first one launches the loading screen.
	 */
	int count = 0;
	private ActiveChallenges activeChallenges;
	private int MAX_NUM_BATCHES = 17;
	/**
	 * Backgrounds set in onItemSelected by adapter position; it must have at least as many entries
	 * as AvatarChooser.getCount() (12 each), or the lookups go out of bounds.
	 */
	private Integer[] imageIds =
		{
					R.drawable.badge1,
					R.drawable.badge2,
					R.drawable.badge3,
					R.drawable.badge4,
					R.drawable.badge5,
					R.drawable.badge6,
					R.drawable.badge7,
					R.drawable.badge8,
					R.drawable.badge9,
					R.drawable.badge10,
					R.drawable.badge11,
					R.drawable.badge12
		};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must run before setContentView, or Android throws when the feature
		// is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.quickchallenge_screen);
		
		activeChallenges = new ActiveChallenges();
		
		// A fetch is requested only when no challenge is held yet, and its callbacks come back to
		// this activity.
		if (activeChallenges.getActiveChallenge() == null)
		{
			activeChallenges.fetchActiveChallenge(GameDataSingleton.getInstance().getSessionId(), this);
		}
		
		updateUI();
		// The first animation tick comes after 200 ms; after that, `runnable` reposts itself.
		handler.postDelayed(runnable, 200);
	}
	
	private void updateUI()
	{
		ImageView profilePic = (ImageView) findViewById(R.id.player1_image);
		File imgFile = new File(PlayerDataSingleton.getInstance().getProfilePicLocation());
		
		// Runs first so that `avatarChooserList` is set before `runnable` can touch it.
		setupAvatarChooser();
		// A missing file and an undecodable file both fall back to the player's built-in avatar
		// resource.
		if (imgFile.exists())
		{
			Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			
			if (myBitmap != null)
			{
				profilePic.setBackgroundResource(R.drawable.fb_pic_bg);
				final float scale = this.getResources().getDisplayMetrics().density;
				// Converts 4 dp to pixels; for example, density 2.0 gives 8 px padding on every
				// side.
				int padding = (int) (4 * scale);
				profilePic.setPadding(padding, padding, padding, padding);
				profilePic.setAdjustViewBounds(true);
				myBitmap = CustomImages.getRoundedBitmap(myBitmap, padding, 0xffffff00);
				profilePic.setImageBitmap(myBitmap);
			}
			else
			{
				int avatarId = PlayerDataSingleton.getInstance().getAvatarId();
				profilePic.setImageResource(PlayerDataSingleton.getInstance().getAvatarResource(avatarId));
			}
		}
		else
		{
			int avatarId = PlayerDataSingleton.getInstance().getAvatarId();
			profilePic.setImageResource(PlayerDataSingleton.getInstance().getAvatarResource(avatarId));
		}
		// Kept in a field so setupPlayerFetchMode can show the opponent's avatar later.
		player2Image = (ImageView) findViewById(R.id.player2_image);
		TextView player1Name = (TextView) findViewById(R.id.player1_name);
		player1Name.setText(PlayerDataSingleton.getInstance().getFirstName());
		TextView player1Level = (TextView) findViewById(R.id.player1_level);
		player1Level.setText(PlayerDataSingleton.getInstance().getSkillLevel());
	}
	
	private Runnable startGameRunnable = new Runnable()
	{
		
		@Override
		public void run()
		{
			startChallengeGame();
		}
	};
	/**
	 * Each tick sends eight DPAD_RIGHT presses to the Gallery and reposts itself after 600 ms
	 * until the fetch flag is set. `i` runs from 1 to 10: on the tenth tick it goes back to 1 and
	 * selection jumps to position 1, so the wheel restarts every nine ticks (about 5.4 s).
	 */
	private Runnable runnable = new Runnable()
	{
		int i = 1;
		
		@Override
		public void run()
		{
			if (isFetchComplete == false)
			{
				if (i == 10)
				{
					i = 1;
					avatarChooserList.setSelection(i);
				}
				avatarChooserList.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				avatarChooserList.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				avatarChooserList.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				avatarChooserList.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				avatarChooserList.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				avatarChooserList.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				avatarChooserList.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				avatarChooserList.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				i++;
				handler.postDelayed(runnable, 600);
			}
			else
			{
				// Reached once, because this branch does not repost `runnable`.
				setupPlayerFetchMode();
			}
		}
	};
	
	/**
	 * Hides the scrolling Gallery and search view, then shows the opponent's name and level and
	 * stores the level in GameDataSingleton. It then schedules the game launch. When no challenge
	 * is held, it does nothing and posts nothing.
	 */
	protected void setupPlayerFetchMode()
	{
		if (activeChallenges.getActiveChallenge() != null)
		{
			avatarChooserList.setVisibility(View.GONE);
			findViewById(R.id.player_search).setVisibility(View.GONE);
			TextView player2Name = (TextView) findViewById(R.id.player2_name);
			player2Name.setVisibility(View.VISIBLE);
			player2Name.setText(activeChallenges.getActiveChallenge().body.challenge.player.name);
			TextView player2Level = (TextView) findViewById(R.id.player2_level);
			player2Level.setVisibility(View.VISIBLE);
			GameDataSingleton.getInstance().setChallengerLevel(activeChallenges.getActiveChallenge().body.challenge.player.level);
			player2Level.setText(getSkillLevel(activeChallenges.getActiveChallenge().body.challenge.player.level));
		
			// avatar_url is read as a numeric avatar id; a non-numeric value throws, which is
			// swallowed, and player2Image is left as it was.
			try
			{
			int avatarId = Integer.parseInt(activeChallenges.getActiveChallenge().body.challenge.player.avatar_url);
			player2Image.setVisibility(View.VISIBLE);
			player2Image.setImageResource(PlayerDataSingleton.getInstance().getAvatarResource(avatarId));
			}catch(Exception e)
			{
				
			}
			handler.postDelayed(startGameRunnable, 1500);
		}
	}
	
	/**
	 * Maps a numeric level to a label by range: 1–3 Newbie, 4–10 Beginner, 11–17 Intermediate,
	 * 18–24 Skilled, 25–49 Pro, 50 and up Song King. For example, 12 gives Intermediate and 30
	 * gives Pro; 0 and negative levels fall through to Intermediate.
	 */
	private String getSkillLevel(int level)
	{
		
		if ((level > 0) && (level <= 3)) 
		{
			return "Newbie";
		} 
		else 
			if ((level >= 4) && (level <= 10)) 
			{
				return "Beginner";
			} 
			else 
				if ((level >= 11) && (level <= 17)) 
				{
					return "Intermediate";
				}
				else 
										if ((level >= 18) && (level <= 24)) 
										{
											return "Skilled";
										}
										else
											if ((level >= 25) && (level <= 49)) 
											{
												return "Pro";
											}
										else 
												if ((level >= 50)) 
												{
													return "Song King";
												}
		else 
			return "Intermediate";
	}
	
	/**
	 * On the first call it publishes the challenge state to GameDataSingleton, starts
	 * LoadingPageNew with the challenge id, and finishes this activity. setupGameChallengeLocally
	 * runs again after the if block on every call, including the first, so the stored challenge is
	 * rebuilt each time.
	 */
	private void startChallengeGame()
	{
		if (count == 0)
		{
			GameDataSingleton.getInstance().setActiveChallenges(activeChallenges);
			GameDataSingleton.getInstance().setQuickChallengeMode(true);
			Log.d("QuickChallengeActivity","in startChallengeGame()" );
			Intent intent = new Intent(QuickChallengeActivity.this, LoadingPageNew.class);
			intent.putExtra("CHALLENGE_PLAY", activeChallenges.getActiveChallenge().body.challenge_id);
			intent.putExtra("isActiveChallenge", true);
			setupGameChallengeLocally();
			startActivity(intent);
			overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_left);
			finish();
			
		}
		setupGameChallengeLocally();
		count ++;
	}
	
	/**
	 * Builds a GameChallenge from the fetched body and marks it PROGRESS. It copies the playlist
	 * and opponent names into GameDataSingleton, then looks up the playlist locally. A found
	 * playlist with state other than 1 counts as unlocked, and its image is set only if it also
	 * has a thumbnail. For example, a found playlist with state 0 and no thumbnail gives a null
	 * image and unlocked true; a missing playlist gives null and false.
	 */
	private void setupGameChallengeLocally()
	{
		GameChallenge gc = new GameChallenge(activeChallenges.getActiveChallenge().body.challenge_id);
		gc.setAlubumID(String.valueOf(activeChallenges.getActiveChallenge().body.trivia.playlist.id));
		gc.setAlubumName(String.valueOf(activeChallenges.getActiveChallenge().body.trivia.playlist.name));
		gc.setOppntID(String.valueOf(activeChallenges.getActiveChallenge().body.challenge.player.id));
		gc.setOppntName(String.valueOf(activeChallenges.getActiveChallenge().body.challenge.player.name));
      
		GameDataSingleton.getInstance().setChallengePlaylistName(gc.getAlubumName());
		GameDataSingleton.getInstance().setChallengePlayerName(gc.getOppntName());
		gc.setChActionState(GameChallenge.ChallengeActionState.PROGRESS);
		GameDataSingleton.getInstance().setPlaylistTitle(gc.getAlubumName());
		// The album id is a stringified playlist id, and parseInt throws NumberFormatException if
		// it is not numeric.
		PlaylistData playlist = UserAlbumStore.getInstance().getPlaylistFromId(Integer.parseInt(gc.getAlubumID()));
		if (playlist != null && playlist.getState() != 1 && playlist.getThumbnailPicLocation() != null)
		{
			GameDataSingleton.getInstance().setPlaylistImage(playlist.getThumbnailPicLocation());
			GameDataSingleton.getInstance().setCurrentAlbumUnlocked(true);
		}
		else
		{
			GameDataSingleton.getInstance().setPlaylistImage(null);
			if (playlist != null && playlist.getState() != 1)
			{
				GameDataSingleton.getInstance().setCurrentAlbumUnlocked(true);
			}
			else
			{
				GameDataSingleton.getInstance().setCurrentAlbumUnlocked(false);
			}
		}
		GameDataSingleton.getInstance().setCurrentChallenge(gc);
	}
	
	@Override
	public void onBackPressed()
	{
		// Removing pending callbacks keeps a delayed tick or game launch from firing after the
		// user has left.
		handler.removeCallbacks(runnable);
		handler.removeCallbacks(startGameRunnable);
		handler.removeCallbacks(updateDownload);
		// When opened from the overflow menu, it returns to the activity whose class name is in
		// the "className" extra.
		if (getIntent().getBooleanExtra("isFromOverflowMenu", false))
		{
			try
			{
				Intent intent = new Intent(this, Class.forName(getIntent().getStringExtra("className")));
				startActivity(intent);
				overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_right);
				finish();
				return;
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
				// After an unknown class name, the code still falls through and starts
				// HomeScreenActivity below.
				super.onBackPressed();
			}
		}
		//Always finish this activity.
		Intent intent = new Intent(this, HomeScreenActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_right);
		finish();
	}
	
	@Override
	protected void onDestroy()
	{
		// Clears every runnable this activity posts, so none of them runs against a destroyed
		// activity.
		handler.removeCallbacks(runnable);
		handler.removeCallbacks(startGameRunnable);
		handler.removeCallbacks(updateDownload);
		handler.removeCallbacks(cancelDownload);
		super.onDestroy();
	}
	
	private void setupAvatarChooser()
	{
		avatarChooserList = (Gallery) findViewById(R.id.avatar_chooser_view);
		// Consumes every touch so the user cannot scroll the Gallery; only `runnable` moves it.
		avatarChooserList.setOnTouchListener(new View.OnTouchListener()
			{
			
				@Override
				public boolean onTouch(View view, MotionEvent event)
				{
					return true;
				}
			});
		final List<Integer> badgesList = new ArrayList<Integer>();
		for (int i = 0; i < MAX_NUM_BATCHES; i++)
		{
			badgesList.add(1);
		}
		avatarChooser = new AvatarChooser(this);
		avatarChooserList.setAdapter(avatarChooser);
		avatarChooserList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
			
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					// Resets each visible child to half the Gallery height and gives it the badge
					// for its adapter position (first visible position plus child index). The
					// selected view then grows to full height; for example, a 200 px Gallery gives
					// 100×100 children and a 200×200 selection.
					for (int i = 0; i < parent.getChildCount(); i++)
					{
						View childView = parent.getChildAt(i);
						childView.setLayoutParams(new Gallery.LayoutParams(avatarChooserList.getHeight() / 2, avatarChooserList.getHeight() / 2));
						childView.setBackgroundResource(imageIds[parent.getFirstVisiblePosition() + i]);
					}
					view.setLayoutParams(new Gallery.LayoutParams(avatarChooserList.getHeight(), avatarChooserList.getHeight()));
					view.setBackgroundResource(imageIds[position]);
				}
			
				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{
					Log.d("AvatarChooser", "Nothing is selected");
				}
			});
	}
	
	/**
	 * Adapter over twelve badge drawables; getItem and getItemId both return the position itself.
	 */
	private class AvatarChooser extends BaseAdapter
	{
		private Context mContext;
		private Integer[] mImageIds =
			{
						R.drawable.badge1,
						R.drawable.badge2,
						R.drawable.badge3,
						R.drawable.badge4,
						R.drawable.badge5,
						R.drawable.badge6,
						R.drawable.badge7,
						R.drawable.badge8,
						R.drawable.badge9,
						R.drawable.badge10,
						R.drawable.badge11,
						R.drawable.badge12
			};
		
		public AvatarChooser(Context context)
		{
			mContext = context;
		}
		
		public int getCount()
		{
			return mImageIds.length;
		}
		
		public Object getItem(int position)
		{
			return position;
		}
		
		public long getItemId(int position)
		{
			return position;
		}
		
		public void refreshList()
		{
			Log.d("AvatarChooser", "Refreshing List");
			this.notifyDataSetChanged();
		}
		
		/**
		 * Creates a new ImageView on each call, sized to half the Gallery's layout-parameter
		 * height and stretched with FIT_XY.
		 */
		public View getView(int index, View view, ViewGroup viewGroup)
		{
			ImageView i = new ImageView(mContext);
			i.setImageResource(mImageIds[index]);
			i.setLayoutParams(new Gallery.LayoutParams(avatarChooserList.getLayoutParams().height / 2, avatarChooserList.getLayoutParams().height / 2));
			i.setScaleType(ImageView.ScaleType.FIT_XY);
			return i;
		}
	}
	
	@Override
	public void onActiveChallengeFetchComplete()
	{
		// Tracking errors are caught and printed, so analytics cannot stop the match from
		// starting.
		try
		{
			Leanplum.track("qc_trivia_match_found");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// The flag is set 1200 ms later, so the animation runs at least that long after a match is
		// found, and up to one more 600 ms tick before the opponent appears.
		handler.postDelayed(updateDownload, 1200);
		
	}
	
	@Override
	public void onActiveChallengeFetchFailed()
	{
		// After 500 ms, `cancelDownload` shows a toast and leaves the screen through
		// onBackPressed.
		handler.postDelayed(cancelDownload, 500);
	}
	
	private Runnable updateDownload = new Runnable()
		{
		
			@Override
			public void run()
			{
				
				isFetchComplete = true;
				
			}
		};
	private Runnable cancelDownload = new Runnable()
		{
		
			@Override
			public void run()
			{
				Toast.makeText(QuickChallengeActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
				onBackPressed();
			}
		};
}
