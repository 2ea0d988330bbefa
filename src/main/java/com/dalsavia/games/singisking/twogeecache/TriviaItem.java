/*
 * Holds the same data as TriviaData, but keeps the trivia as the raw response string, so the
 * object can be stored as text through SQResource.getDb(). TwoGCacheManagerNew builds one per
 * cached game. It stores the downloaded song for question j at index j of both songLocation and
 * songLoc. It saves the record after each song and later deletes the files listed in songLoc.
 */
package com.dalsavia.games.singisking.twogeecache;

import com.dalsavia.games.singisking.sdk.appserver.Game;
import com.dalsavia.games.singisking.sdk.appserver.trivia.Trivia;

import java.util.ArrayList;
import java.util.List;

public class TriviaItem {

		public String gameId;
		public String trivia;
		public int playlistId;
		public String sessionId;
		public List<String> songLocation;
		public boolean isPlayed;
		public boolean isDownloaded;
		public String playlistName;
		/**
		 * Indexed by question number; removeTriviaData walks all five slots, and a slot that is
		 * still null is skipped through that loop's catch.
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
		public TriviaItem(){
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
		/**
		 * Passes the stored string to Game.getTriviaForTwoGCache on every call instead of keeping
		 * a parsed object.
		 */
		public Trivia getTrivia() {
			
			return Game.getTriviaForTwoGCache(trivia);
		}
		/**
		 * Receives the raw response text from Game.getTriviaResponse.
		 */
		public void setTrivia(String trivia) {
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
