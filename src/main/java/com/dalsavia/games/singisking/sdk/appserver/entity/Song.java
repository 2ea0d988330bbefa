/*
 * A song with id, title, album and source URL; the bit rate is its only setter.
 */
package com.dalsavia.games.singisking.sdk.appserver.entity;

import java.net.URL;

public interface Song {
	
	public int getId() ;
	public String getTitle() ;
	public String getAlbum() ;
	public URL getSourceUrl() ;
	public int getBitRate() ;
	public void setBitRate(int bps);
}
