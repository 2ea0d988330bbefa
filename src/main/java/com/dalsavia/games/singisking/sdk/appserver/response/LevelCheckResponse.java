/*
 * Jackson mapping for a level check reply: the user's level id and a delta, plus an unlock block
 * naming a playlist with its type, price, points, mastery and state. A missing unlock or playlist
 * key leaves that reference null, and a missing int key leaves 0.
 */
package com.dalsavia.games.singisking.sdk.appserver.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LevelCheckResponse {
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class UserLevelData {
		public int level_id;
		public int delta;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class UnlockedPlaylist {
		public int id;
		public String type;
		public String name;
		public String url;
		public int price;
		public int points;
		public int mastery;
		public String state;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class UnlockData {
		public UnlockedPlaylist playlist;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Payload {
		public UserLevelData userlevel;
		public UnlockData unlock;
	}
	
	public APIStatus status;
	public Payload body;
}
