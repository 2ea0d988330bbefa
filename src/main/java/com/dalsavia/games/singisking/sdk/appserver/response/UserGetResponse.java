/*
 * Maps a user lookup reply into public fields that Jackson fills by name, skipping unknown
 * properties. Power-ups arrive nested as body.powerups.powerup, an array of type and count pairs.
 */
package com.dalsavia.games.singisking.sdk.appserver.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserGetResponse {
	public Payload body;
	public APIStatus status;
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class PowerUpData {
		public String type;
		public int num;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class PowerUpWrapper {
		public PowerUpData[] powerup;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Payload {
		public int coins;
		public int badge;
		public PowerUpWrapper powerups;
		public int xp;
		public int level;
		public int deltaxp;
		public int levelxp;
	}
}
