/*
 * Jackson mapping for a reply with two player lists. Playlist players carry points and mastery as
 * well; random players have only an id, a thumbnail and a name. Each list sits one level down in
 * its wrapper, so the JSON shapes are playlist_players.playlist_player[] and
 * random_players.random_player[]. A missing wrapper leaves that field null.
 */
package com.dalsavia.games.singisking.sdk.appserver.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RandomPlayerResponse {

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class PlaylistPlayerData {
		public String bsb_id;
		public String thumbnail_url;
		public String name;
		public int points;
		public int mastery;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class PlayerData {
		public String bsb_id;
		public String thumbnail_url;
		public String name;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class PlaylistPlayersWrapper {
		public PlaylistPlayerData[] playlist_player;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class RandomPlayersWrapper {
		public PlayerData[] random_player;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Payload {
		public PlaylistPlayersWrapper playlist_players;
		public RandomPlayersWrapper random_players;
	}
	
	public APIStatus status;
	public Payload body;
}
