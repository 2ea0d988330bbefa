/*
 * Declares the player contract: profile fields, coins, XP, level, badge, playlists, challenges and
 * power-up counts, plus calls that sync with the app server. Its profile methods use
 * PlayerImpl.UserProfile, so the interface depends on that implementing class. Wallet and power-up
 * mutators, refresh, refreshPlaylist, getPlaylistforUserPreferences and acceptRewards declare
 * SWAppException.
 */
package com.dalsavia.games.singisking.sdk.appserver.user;

import com.dalsavia.games.singisking.sdk.appserver.entity.Playlist;
import com.dalsavia.games.singisking.sdk.appserver.error.SWAppException;
import com.dalsavia.games.singisking.sdk.appserver.gameplay.Challenge;
import com.dalsavia.games.singisking.sdk.appserver.trivia.pu.PowerUp;
import com.dalsavia.games.singisking.sdk.appserver.user.impl.PlayerImpl;

import java.util.Date;

public interface Player {
	public int getNumPoFF();

	public int getNumPoDD();

	public int getNumPoTF();

	public String getFirstName();

	public String getLastName();

	public String getFullName();

	public Gender getSex();

	public Date getDob();

	public String getAvatarUrl();

	public String getEmail();

	public String getPhone();

	public int getLevel();

	public int getCoins();

	public int getXP();

	public int getBadge();

	public Playlist[] getAllPlaylists();
	
	public Playlist[] getUnlockedPlaylist();
	
	public PlaylistPerformance getPerformance(Playlist p);
	
	public Challenge[] getChallenges();
	
	/**
	 * In PlayerImpl this is a lookup by type that returns 0 when no entry matches.
	 */
	public int getNumPowerups(PowerUp.PowerupType puType);
	
	public void setFirstName(String fname);
	
	public void setLastName(String lname);
	
	public void setProfile(PlayerImpl.UserProfile profile);
	
	public PlayerImpl.UserProfile getProfile();
	
	public void setAvatar(String url);
	
	public void save();
	
	public void addCoins(int increment) throws SWAppException;
	
	public void deductCoins(int decrement) throws SWAppException;

	public void addXP(int i) throws SWAppException;
	
	/**
	 * In PlayerImpl a negative count throws, and the return value is the count after adding.
	 */
	public int addPowerup(PowerUp.PowerupType puType, int count) throws SWAppException;
	
	/**
	 * In PlayerImpl the count drops by one and the call throws when it is already zero.
	 */
	public int usePowerup(PowerUp.PowerupType puType) throws SWAppException;
	
	public void updatePerformance(Playlist p, PlaylistPerformance perf);

	public Playlist[] getPlaylists(Playlist.PlaylistType playlisttype);

	public String getBSBId();
	
	public Playlist[] getPreferenceBasedPlaylist();
	
	public int getCoinsRewarded();
	public PowerUp[] getPowerupRewards();
	
	public boolean refreshPlaylist() throws SWAppException;
	
	public void refresh() throws SWAppException;
	
	public void unlockPlaylist(Playlist x);
	
	public void setBadge(int badgeId);
	
	public void acceptChallenge(Challenge c);
	
	public boolean getPlaylistforUserPreferences(int questionid, int[] options) throws SWAppException;

	public int getMastery();

	public int getPoints();

	public int getLevelXP();
	public int getDeltaXp();

	public boolean acceptRewards(String challengeID, int finalCoins, int finalXP) throws SWAppException;
}
