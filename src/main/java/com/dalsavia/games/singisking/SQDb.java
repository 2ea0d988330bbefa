/*
 * Contract of the app's persistent store: a file path, close and delete for the whole store,
 * single-record get and set pairs for player, buddy, album and internet-manager data, challenge
 * records, and a trivia cache.
 */
package com.dalsavia.games.singisking;

import com.dalsavia.games.singisking.GameChallange.GameChallenge;
import com.dalsavia.games.singisking.sdk.appserver.gameplay.GameResult;
import com.dalsavia.games.singisking.twogeecache.TriviaItem;
import com.dalsavia.games.singisking.twogeecache.TriviaSet;
import com.db4o.ObjectContainer;
import com.db4o.ObjectSet;

public interface SQDb {
	
	/**
	 * Returns the database
	 * 
	 * @return ObjectContainer object
	 */
	public ObjectContainer getDatabase();

	/**
	 * Closes the database
	 */
	public void close();


	
	/**
	 * Sets the database path
	 * 
	 * @param path
	 */
	public void setDbPath(String path);
	
	public PlayerDataSingleton getPlayerData();
	
	public PlayerBuddySingleton getPlayerBuddies();
	
	public UserAlbumStore getUserAlbumStore();
	
	public void setUserAlbumStore(UserAlbumStore store);
	
	public void setPlayeBuddySingleton(PlayerBuddySingleton playerBuddy) ;
	
	public void setPlayerData(PlayerDataSingleton playerData) ;

	public void setGameData(GameResult gameData);
	
	public void setChallangeId(ChallengeId challangeId);
	
	public void setChallengeStore(GameChallenge gameChallenge);
	
	public void updateChallenge(GameChallenge gameChallenge);
	
	public void deleteChallenge(GameChallenge gameChallenge);
	
	/**
	 * Closes the store and removes its file, so later reads start from an empty store.
	 */
	public void deleteDatabase();
	
	public void deleteChallenge(String cid);

	/**
	 * The result is a live db4o query result, not a copied list.
	 */
	public ObjectSet<GameChallenge> getChallengeStore();
	
	public InternetManager getInternetManager();

	public void updateImQueue(InternetManager manager);
	
	// To Handle caching of Trivia Questions
	public void setCachedTriviaSet(TriviaSet triviaSet);
	/**
	 * Returns the stored trivia set rebuilt from its saved form, or null.
	 */
	public TriviaSet getTriviaSet();
	public void updateTriviaItem(TriviaItem triviaItem);
	public void deleteTriviaItem(TriviaItem triviaItem);
	public void deleteTriviaItem(String gameId);
	/**
	 * The argument is compared with each item's playlist id.
	 */
	public TriviaItem getTriviaItem(int index);
	public int getNumOfTriviaPerPlaylist(int index);
	public int getTriviaCacheSize();
	public void deletePlayedTriviaItems();
	
}
