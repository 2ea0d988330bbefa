/*
 * Jackson mapping for a reply that holds only random players, under
 * random_players.random_player[]. Each player here also carries a location string, which
 * RandomPlayerResponse does not read.
 */
package com.dalsavia.games.singisking.sdk.appserver.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RandomPlayerResponse2 {

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class PlayerData {
		public String bsb_id;
		public String thumbnail_url;
		public String name;
		public String location;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class RandomPlayersWrapper {
		public PlayerData[] random_player;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Payload {
		public RandomPlayersWrapper random_players;
	}
	
	public APIStatus status;
	public Payload body;
}
