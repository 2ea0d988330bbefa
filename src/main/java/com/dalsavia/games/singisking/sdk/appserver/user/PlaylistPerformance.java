/*
 * Tracks a player's points and mastery on one playlist; addPoints changes points by a delta, while
 * setMastery replaces mastery.
 */
package com.dalsavia.games.singisking.sdk.appserver.user;

import com.dalsavia.games.singisking.sdk.appserver.entity.Playlist;

public interface PlaylistPerformance {

	public Playlist getPlaylist();
	public int getPoints();
	public int getMastery();
	
	public void addPoints(int deltapoints);
	public void setMastery(int mastery);
	public void setPlaylist(Playlist p);
}
