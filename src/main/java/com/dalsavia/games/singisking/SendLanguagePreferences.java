/*
 * Fetches language-based playlists for the player and stores them locally. onPreExecute runs on
 * the UI thread: it makes sure language 1 is in the player's selection, reloads utm_source and
 * utm_medium from shared preferences, and logs a device-login counter tagged with the network
 * type. doInBackground asks the server for playlists for that language, with up to three attempts,
 * and adds any it gets to UserAlbumStore. onPostExecute saves the player and the album store when
 * the store holds playlists, then reports the status to the callback.
 */
package com.dalsavia.games.singisking;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.dalsavia.games.singisking.counters.Counter;
import com.dalsavia.games.singisking.sdk.appserver.SWApp;
import com.dalsavia.games.singisking.sdk.appserver.entity.Playlist;
import com.dalsavia.games.singisking.sdk.appserver.error.SWAppException;
import com.dalsavia.games.singisking.sdk.appserver.user.Player;

import java.util.Arrays;

public class SendLanguagePreferences extends AsyncTask<String, Integer, Boolean> {

	private OnUpdateOfLanguagePreference onUpdateOfLanguagePreference;
	private Activity activity;

	/**
	 * These start from GameDataSingleton's values; onPreExecute replaces them with the stored
	 * preferences, defaulting to an empty string, and keeps these starting values only if reading
	 * preferences throws.
	 */
	private String utm_medium = GameDataSingleton.getInstance().getUtm_medium();
	private String utm_source = GameDataSingleton.getInstance().getUtm_source();

	public SendLanguagePreferences(Activity activity, OnUpdateOfLanguagePreference onUpdateOfLanguagePreference) {
		this.onUpdateOfLanguagePreference = onUpdateOfLanguagePreference;
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Adds language 1 only if it is absent, so repeated runs do not duplicate it.
		if (!PlayerDataSingleton.getInstance().getLanguageSelection().contains(1))
		PlayerDataSingleton.getInstance().getLanguageSelection().add(new Integer(1));

		try {
			SharedPreferences settings = activity.getApplicationContext().getSharedPreferences("PREFS_REFERENCE", Context.MODE_PRIVATE);
			utm_source = settings.getString("utm_source", "");
			utm_medium= settings.getString("utm_medium", "");
			Log.d("AdTracking", "utm_source:" + settings.getString("utm_source", ""));
			Log.d("AdTracking", "utm_medium:" + settings.getString("utm_medium", ""));
		}
		catch(Exception e){
			e.printStackTrace();
		}

		try{
			// Mobile and Wi-Fi log the same counter, differing only in the network label; the
			// Facebook id is sent when there is a Facebook user and an empty string otherwise. Any
			// other status, such as no connection, logs nothing.
			if(SQResource.getNetworkStatus()==0/*Mobile*/){
				if(PlayerDataSingleton.getInstance().getFbUser()!= null){
				Counter count = new Counter();
				count.execute(new String[]{"user_device"/*Counter Type*/,
						 						   "device_login"/*Counter Short Name*/,
						 						   "user_network"/*Channel Short Name*/,
						 						   Build.MODEL,
						 						   PlayerDataSingleton.getInstance().getPlayerId() /*Player Id*/,
						 						   "Mobile",
						 						   utm_source,
						 						   PlayerDataSingleton.getInstance().getFbUser().getNid(),
						 						   utm_medium,
						 						   ""});
				}else{
					Counter count = new Counter();
					count.execute(new String[]{"user_device"/*Counter Type*/,
										   "device_login" /*Counter Short Name*/,
								 		   "user_network"/*Channel Short Name*/,
								 		   Build.MODEL,
								 		   PlayerDataSingleton.getInstance().getPlayerId() /*Player Id*/,
								 		   "Mobile",
								 		   utm_source,
								 		   "",
								 		   utm_medium,
								 		   ""});
				}
			}else if(SQResource.getNetworkStatus()==1/*WIFI*/){

				if(PlayerDataSingleton.getInstance().getFbUser()!=null){
					Counter count = new Counter();
					count.execute(new String[]{"user_device"/*Counter Type*/,
						 						   "device_login"/*Counter Short Name*/,
						 						   "user_network"/*Channel Short Name*/,
						 						   Build.MODEL,
						 						   PlayerDataSingleton.getInstance().getPlayerId() /*Player Id*/,
						 						   "Wifi",
						 						   utm_source,
						 						   PlayerDataSingleton.getInstance().getFbUser().getNid(),
						 						   utm_medium,
						 						   ""});
				}
				else{
					Counter count = new Counter();
					count.execute(new String[]{"user_device"/*Counter Type*/,
							   				   "device_login"/*Counter Short Name*/,
							   				   "user_network"/*Channel Short Name*/,
							   				   Build.MODEL/*Android device Name*/,
							   				   PlayerDataSingleton.getInstance().getPlayerId() /*Player Id*/,
							   				   "Wifi",
							   				   utm_source,
							   				   "",
							   				   utm_medium,
							   				   ""});
				}
			}
		}
		catch(Exception e){e.printStackTrace();}

	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// Checks every playlist in the store, so playlists left from an earlier load also count as
		// success here.
		if (UserAlbumStore.getInstance().getAllPlayList().size() > 0) {
			PlayerDataSingleton.getInstance().setLanguageSelected(true);
			SQResource.getDb().setPlayerData(PlayerDataSingleton.getInstance());
			SQResource.getDb().setUserAlbumStore(UserAlbumStore.getInstance());
		} else {
			Toast.makeText(activity, "Could not load album. Please try again", Toast.LENGTH_SHORT).show();
		}
		// The callback gets the status even when the failure toast is shown.
		if(onUpdateOfLanguagePreference != null)
			onUpdateOfLanguagePreference.onUpdateOfLanguagePreference(result);
	}


	@Override
	protected Boolean doInBackground(String... params) {
		try{
			Log.v("LanguagePickerFragment", "Sending language preference");
			boolean status  = false;

			Player player = SWApp.getPlayer(PlayerDataSingleton.getInstance().getPlayerId());

			// Only language 1 is requested, matching the id added in onPreExecute.
			int selected[] = new int[1];
			selected[0] = 1;

			for(int i=0;i<selected.length;i++){
				Log.v("LanguagePreferencePlaylist" ,"Selected is " + selected[i]);
			}

			// Up to three attempts, each preceded by a 500 ms pause; for example, three attempts
			// with no playlists wait about 1.5 s in total and return false.
			int maxRetries = 3;
			int count = 0;
			while(!status && count<maxRetries){
				try{
					Thread.sleep(500);
					status =  player.getPlaylistforUserPreferences(0, selected);
					Log.d("SendLanguagePreference", "Status: "+ status);

					// Logged on every attempt that gets past the playlist request.
					Counter count1 = new  Counter();
					count1.execute( new String[]{"user_device"/*Counter Type*/,
						   						 "device_user_profile"/*Counter Short Name*/,
						   						 "user_languages"/*Channel Short Name*/,
						   						 "",
						   						 PlayerDataSingleton.getInstance().getPlayerId() /*Player Id*/,
						   						 Arrays.toString(selected),
						   						 "",
						   						 "",
						   						 "",
						   						 ""});

					Log.v("LanguagePreferencePlaylist", "Player get playlist api call status:" + status);

					Playlist[]	playlists = player.getPreferenceBasedPlaylist();

					// Arrived playlists are added to the store and end the loop, returning the
					// status from this attempt's request; count is not incremented on this path.
					if(playlists != null){

						playlists = player.getPreferenceBasedPlaylist();
						// An empty array makes playlists[0] throw, which the inner catch treats as
						// a failed attempt.
						Log.v("LanguagePreferencePlaylist", "Playlist arrived, playlist name : " + playlists[0].getName() + " ,PlaylistId:" + playlists[0].getId());
						for (int i = 0; i <playlists.length;i++){
							UserAlbumStore.getInstance().addPlaylist(playlists[i]);
						}
						Thread.sleep(500);
						break;
					}
					else{
						Log.v("LanguagePreferencePlaylist", "no Playlist arrived");
						status = false;
					}
					count++;
				}
				catch(SWAppException e){
					status = false;
					count++;
					Log.e("LanguagePreferencePlaylist", "Server Problem");

				}
				catch (Exception e) {
					status = false;
					count++;
					e.printStackTrace();
				}
			}

			return status;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}


	public interface OnUpdateOfLanguagePreference{
		public void onUpdateOfLanguagePreference(boolean status);
	}
}
