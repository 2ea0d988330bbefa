/*
 * Plain holder for a game id, a playlist id kept as a String rather than an int, and a trivia
 * string. It has getters and setters only.
 */
package com.dalsavia.games.singisking.twogeecache;

public class TriviaString {
	
	private String gameId;
	private String playlistId;
	public String getGameId() {
		return gameId;
	}
	public void setGameId(String gameId) {
		this.gameId = gameId;
	}
	public String getPlaylistId() {
		return playlistId;
	}
	public void setPlaylistId(String playlistId) {
		this.playlistId = playlistId;
	}
	public String getTriviaString() {
		return triviaString;
	}
	public void setTriviaString(String triviaString) {
		this.triviaString = triviaString;
	}
	private String triviaString;

}
