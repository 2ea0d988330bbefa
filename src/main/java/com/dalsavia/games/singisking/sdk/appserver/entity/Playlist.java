/*
 * A read-only view of a playlist: identity, name, type, thumbnail, price, state, points, mastery
 * and description.
 */
package com.dalsavia.games.singisking.sdk.appserver.entity;

public interface Playlist {
	
	public enum PlaylistType { UNLOCKED, LOCKED, FEATURED, NORMAL, ALBUM_OF_THE_DAY };
	
	public int getId() ;
	public String getName() ;
	public PlaylistType getType() ;
	public String getThumbnail();
	public int getPrice();
	public String getState();
	public int getPoints();
	public int getMastery();
	public String getDesc();
}
