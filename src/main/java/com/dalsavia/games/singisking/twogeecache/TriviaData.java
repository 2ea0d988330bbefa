/*
 * Mutable holder for one cached trivia game: its game, playlist and session ids, the playlist
 * name, a parsed Trivia object, and the song file paths. Each field is public and also has
 * accessors. The constructor starts with an empty song list, a five-slot path array and isPlayed
 * false; isDownloaded starts false by Java default. TriviaSet serializes a list of these to XML.
 */
package com.dalsavia.games.singisking.twogeecache;

import com.dalsavia.games.singisking.sdk.appserver.trivia.Trivia;

import java.util.ArrayList;
import java.util.List;

public class TriviaData {
	
	public String gameId;
	public int playlistId;
	public String sessionId;
	public Trivia trivia;
	public List<String> songLocation;
	public boolean isPlayed;
	public boolean isDownloaded;
	public String playlistName;
	/**
	 * Has no accessor and is read and written directly; it holds five slots.
	 */
	public String songLoc[];
	public boolean isDownloaded() {
		return isDownloaded;
	}
	public boolean isPlayed() {
		return isPlayed;
	}
	public void setPlayed(boolean isPlayed) {
		this.isPlayed = isPlayed;
	}
	public void setDownloaded(boolean isDownloaded) {
		this.isDownloaded = isDownloaded;
	}
	public TriviaData(){
		sessionId = null;
		songLocation = new ArrayList<String>();
		isPlayed = false;
		songLoc = new String[5];
	}
	public String getGameId() {
		return gameId;
	}
	public void setGameId(String gameId) {
		this.gameId = gameId;
	}
	public int getPlaylistId() {
		return playlistId;
	}
	public void setPlaylistId(int playlistId) {
		this.playlistId = playlistId;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public Trivia getTrivia() {
		return trivia;
	}
	public void setTrivia(Trivia trivia) {
		this.trivia = trivia;
	}
	public List<String> getSongLocation() {
		return songLocation;
	}
	public void setSongLocation(List<String> songLocation) {
		this.songLocation = songLocation;
	}
	public String getPlaylistName() {
		return playlistName;
	}
	public void setPlaylistName(String playlistName) {
		this.playlistName = playlistName;
	}
	
}
