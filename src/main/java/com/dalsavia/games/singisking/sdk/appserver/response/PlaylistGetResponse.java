/*
 * Jackson mapping for a reply that describes one playlist: its id, type, name and url, plus int
 * price, points and mastery values that stay 0 when their keys are absent.
 */
package com.dalsavia.games.singisking.sdk.appserver.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlaylistGetResponse {
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class PlaylistData {
		public int id;
		public String type;
		public String name;
		public String url;
		public int price;
		public int points;
		public int mastery;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Payload {
		public PlaylistData playlist;
	}
	
	public APIStatus status;
	public Payload body;
}
