/*
 * Holds the data of a song. The five-argument constructor parses source into a URL and throws
 * MalformedURLException for an unparsable string. The no-argument constructor leaves every field
 * null or 0. Only the bit rate can change after construction, through setBitRate.
 */
package com.dalsavia.games.singisking.sdk.appserver.entity.impl;

import com.dalsavia.games.singisking.sdk.appserver.entity.Song;

import java.net.MalformedURLException;
import java.net.URL;

public class SongImpl implements Song {

	private int  		id ;
	private String 		title ;
	private String 		album ;
	private URL 		source ;
	private int			bitRate ;

	
	@Override
	public int getBitRate() {
		return this.bitRate;
	}
	
	public void setBitRate(int bps){
		bitRate =  bps;
	}
	
	public SongImpl(int id, String title, String album, String source, int bitRate) throws MalformedURLException {
		super();
		this.id = id;
		this.title = title;
		this.album = album;
		this.source = new URL(source);
		this.bitRate = bitRate;
	}
	public SongImpl()
	{
		
	}
	
	@Override
	public int getId() {
		return id;
	}
	
	@Override
	public String getTitle() {
		return title;
	}
	@Override
	public String getAlbum() {
		return album;
	}
	@Override
	public URL getSourceUrl() {
		return source;
	}

}
