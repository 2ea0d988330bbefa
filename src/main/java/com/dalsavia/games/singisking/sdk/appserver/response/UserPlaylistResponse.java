/*
 * Maps a user playlist reply into public fields that Jackson fills by name, skipping unknown
 * properties. The playlist entries sit at body.unlock.playlist, and each has an id, name, url,
 * price, mastery, points, state and type.
 */
package com.dalsavia.games.singisking.sdk.appserver.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserPlaylistResponse {
	public Payload body;
	public APIStatus status;
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class UnlockData {
		public UserPlaylistData[] playlist;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class UserPlaylistData {
		public int id;
		public String name;
		public String url;
		public String description;
		public int mastery;
		public int price;
		public int points;
		public String state;
		public String type;
	}
		
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Payload {
		public UnlockData unlock;
	}

}
