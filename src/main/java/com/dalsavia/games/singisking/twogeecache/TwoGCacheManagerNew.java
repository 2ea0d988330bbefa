/*
 * Keeps a local cache of trivia games for use on slow networks. analyzeSpeed reads the connection
 * type. On GPRS or EDGE it puts the app in cache mode; on Wi-Fi or HSDPA it turns cache mode off
 * and starts DownloadTrivia if none is running. The task deletes played items, then fills the
 * database until it holds 12 items. For each item it picks a playlist, builds a Game, stores the
 * trivia response as a TriviaItem and downloads each question's song to a file, saving the record
 * after each song. The downloadTrivia field is the one piece of shared state, and it keeps one
 * task per manager object.
 */
package com.dalsavia.games.singisking.twogeecache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dalsavia.games.singisking.DownloadSongs;
import com.dalsavia.games.singisking.GameDataSingleton;
import com.dalsavia.games.singisking.GetLocation;
import com.dalsavia.games.singisking.PlaylistData;
import com.dalsavia.games.singisking.SQAppDataMgr;
import com.dalsavia.games.singisking.SQResource;
import com.dalsavia.games.singisking.UserAlbumStore;
import com.dalsavia.games.singisking.sdk.appserver.Game;
import com.dalsavia.games.singisking.sdk.appserver.trivia.Trivia;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class TwoGCacheManagerNew
{
	private static final String TAG = "TwoGCacheManager";
	/**
	 * The download loop stops once the database reports this many cached items.
	 */
	public static final int TRIVIASET_CACHE_LIMIT = 12;
	/**
	 * Non-null while a task started by analyzeSpeed has not finished; it is checked before a new
	 * one is started.
	 */
	public DownloadTrivia downloadTrivia = null;
	private static TwoGCacheManagerNew instance = null;
	private TwoGCacheManagerNew()
	{

	}

	/**
	 * When no instance has been set, each call returns a fresh object and does not store it, so
	 * the downloadTrivia guard is shared only after setInstance.
	 */
	public static TwoGCacheManagerNew getInstance()
	{

		if (instance == null)
		{
			return new TwoGCacheManagerNew();
		}
		else
			return instance;
	}

	public static void setInstance(TwoGCacheManagerNew twoGCacheManager)
	{
		instance = twoGCacheManager;
	}
	

	/**
	 * A path that fails to delete, including a null slot, is printed and skipped, so the remaining
	 * files and the database row are still removed; no exception leaves the method.
	 */
	public void removeTriviaData(TriviaItem triviaData)
	{
		try
		{
			for (int i = 0; i < triviaData.songLoc.length; i++)
			{
				try
				{
					File file = new File(triviaData.songLoc[i]);
					file.delete();

				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			SQResource.getDb().deleteTriviaItem(triviaData);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * HSDPA is the only mobile type that starts a download, and GPRS and EDGE are the only ones
	 * that turn cache mode on; any other mobile type leaves cache mode as it was. With no active
	 * network, getActiveNetworkInfo returns null, and the exception this causes is caught and
	 * printed.
	 */
	public void analyzeSpeed(){
		try
		{
			ConnectivityManager cm = (ConnectivityManager) GameDataSingleton.getInstance().context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
			{
				Log.d(TAG, "Wifi");
				GameDataSingleton.getInstance().setInCacheMode(false);
				if (downloadTrivia == null){
					downloadTrivia = new DownloadTrivia();
					downloadTrivia.execute("");
				}
			} else
			{
				TelephonyManager tm = (TelephonyManager) GameDataSingleton.getInstance().context
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA)
				{
					Log.d(TAG, "3g");
					GameDataSingleton.getInstance().setInCacheMode(false);
					if (downloadTrivia == null){
						downloadTrivia = new DownloadTrivia();
						downloadTrivia.execute("");
					}

				} else if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_GPRS)
				{
					// set state to in cache
					GameDataSingleton.getInstance().setInCacheMode(true);
					Log.d(TAG, "GPRS");
				} else if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE)
				{
					GameDataSingleton.getInstance().setInCacheMode(true);
					Log.d(TAG, "EDGE 2g");
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns false only for GPRS, EDGE, or an exception such as no active network; any other
	 * mobile type falls through to true. So a type that analyzeSpeed ignores still keeps the
	 * download loop running.
	 */
	public boolean isInWifiOrThreeG()
	{
		try
		{
			ConnectivityManager cm = (ConnectivityManager) GameDataSingleton.getInstance().context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
			{
				Log.d(TAG, "Wifi");
				return true;
			} else
			{
				TelephonyManager tm = (TelephonyManager) GameDataSingleton.getInstance().context
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA)
				{
					Log.d(TAG, "3g");
					return true;
				} else if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_GPRS)
				{
					Log.d(TAG, "GPRS");
					return false;
				} else if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE)
				{
					Log.d(TAG, "EDGE 2g");
					return false;
				}
				return true;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * The row is deleted first and then written again through updateTriviaItem with the new flag.
	 */
	public  void setPlayed(TriviaItem triviaData,boolean isPlayed) {
		SQResource.getDb().deleteTriviaItem(triviaData);
		triviaData.setPlayed(isPlayed);
		Log.d("DownloadingCacheSongs", "Set download to true");
		SQResource.getDb().updateTriviaItem(triviaData);
	}
	
	
	public class DownloadTrivia extends AsyncTask<String, Void, Boolean>implements DownloadSongs.TwoGDownloadUpdater {

		/**
		 * Each task has its own downloader, and the task registers itself as the downloader's
		 * updater at the start of doInBackground.
		 */
		DownloadSongs downloadSongs = new DownloadSongs();
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Clearing the field lets analyzeSpeed start a new task; this runs after every return
			// from doInBackground. If the task is cancelled, AsyncTask calls onCancelled instead,
			// so the field is not cleared.
			downloadTrivia = null;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			
			try
			{
				// Played items are removed first, so they do not count toward the limit.
				removePlayedPlaylists();
				Trivia trivia = null;
				int size = SQResource.getDb().getTriviaCacheSize();
				Log.d(TAG, "Size of triviaSet is " + size);
				downloadSongs.setTwoGDownloadUpdater(this);
				// The size is re-read from the database on each pass. The loop ends at the limit,
				// on cancel, on leaving a fast network, or when none of a game's songs could be
				// saved.
				while (SQResource.getDb().getTriviaCacheSize() < TRIVIASET_CACHE_LIMIT)
				{
					// The task ends when it is cancelled, when the network drops to a slow type,
					// or when building a game fails.
					if (!isCancelled())
					{
					if (isInWifiOrThreeG())
						try
						{
							int playlistId = getPlaylistIdToCache();
							Game game = new Game(playlistId,SQAppDataMgr.getInstance().getAppSessionID(),
									"", true, GetLocation.getInstance().getLatitude(),GetLocation.getInstance().getLongitude());
							
							TriviaItem triviaData = new TriviaItem();
							trivia = game.getTrivia();
							triviaData.setTrivia(game.getTriviaResponse());
							triviaData.setGameId(game.getGameId());
							triviaData.setSessionId(SQAppDataMgr.getInstance().getAppSessionID());
							triviaData.setPlaylistName(UserAlbumStore.getInstance().getPlaylistFromId(playlistId).getName());
							Log.d(TAG, "TriviaSet Loaded and the playlist name is " + UserAlbumStore.getInstance().getPlaylistFromId(playlistId).getName());
							triviaData.setPlaylistId(UserAlbumStore.getInstance().getPlaylistFromId(playlistId).getId());
							
							boolean songSaved = false;
							 // Padding with nulls makes add(j, …) land at index j even after
							 // earlier songs failed; for example, if song 0 fails and song 1
							 // succeeds, the list becomes [null, path1]. A failed song is printed
							 // and skipped, and the record is saved after each success.
							 for(int j=0;j<trivia.getQuestions().length;j++){
								 try
									{
									    Log.d(TAG, "Downloading song " + j);
										String fileLoc = downloadSongs.downloadSongsForTwoG(j,game.getGameId()+"_"+j,trivia.getQuestions()[j].getSong().getSourceUrl().toExternalForm(),triviaData);
										Log.d(TAG, "Song location being added to the triviaSet");
										while (triviaData.songLocation.size() < j)
											triviaData.songLocation.add(null);
										triviaData.songLocation.add(j, fileLoc);
										triviaData.songLoc[j] = fileLoc;
										triviaData.setDownloaded(true);
										SQResource.getDb().updateTriviaItem(triviaData);
										songSaved = true;
		
									} catch (Exception e)
									{
										e.printStackTrace();
									}
							 }
							 // If none of the game's songs could be saved, the task stops instead
							 // of looping again on the same failure.
							 if (!songSaved)
								 return null;
							 
						} catch (Exception e)
						{
							e.printStackTrace();
							return null;
						}
					else
						return null;
					}
					else
					{
						Log.d(TAG, "DownloadTriviaTask cancelled");
						break;
					}
				}
				// Only logs, and only when the count equals the limit exactly.
				if (SQResource.getDb().getTriviaCacheSize() == TwoGCacheManagerNew.TRIVIASET_CACHE_LIMIT)
				{
					Log.d(TAG, "Done downloading cache");
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		public void DownloadUpdate(int id, boolean status,TriviaItem triviaData) {
			Log.d("DownloadingCacheSongs", "Download of song" + id + " status"+status);
		}
		
	}
	
	/**
	 * Returns the id of the first dashboard playlist, in reversed order, that has zero or one
	 * cached items, so this pick fills at most two items per playlist; it returns 0 when none
	 * qualify. Collections.reverse works in place on the returned list and runs on every pass
	 * before index k is read.
	 */
	public int getPlaylistIdToCache(){
		for(int k = 0;k< UserAlbumStore.getInstance().getDashboardPlaylists().size(); k++){
			List<PlaylistData >dashboardPlaylist = UserAlbumStore.getInstance().getDashboardPlaylists();
			Collections.reverse(dashboardPlaylist);
			int numTriviaPerPlaylist = SQResource.getDb().getNumOfTriviaPerPlaylist(dashboardPlaylist.get(k).getId());
			if(numTriviaPerPlaylist==0 || numTriviaPerPlaylist ==1)
				return dashboardPlaylist.get(k).getId();
		}
		return 0;
	}
	
	public void removePlayedPlaylists(){
		SQResource.getDb().deletePlayedTriviaItems();
	}
	
	
	/**
	 * Returns the database item for the playlist, or null when the database returns none.
	 */
	public TriviaItem getTriviaSetWithPlaylistId(int playlistId){
		
			TriviaItem triviaItem = SQResource.getDb().getTriviaItem(playlistId);
			if(triviaItem!=null)
				Log.d(TAG, "In getTriviaSetWithPlaylistId() and triviaItem not null");
			return triviaItem; 
		
	}

}
