/*
 * Holds the app server's parsed reply to creating a single challenge: a status, plus a body whose
 * challenge entry carries an id and a user_id.
 */
package com.dalsavia.games.singisking.sdk.appserver.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

public class SingleChallengeCreateResponse {
	public Payload body;
	public APIStatus status;
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class SingleChallengeData{
		public String id;
		public String user_id;
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Payload {
		public SingleChallengeData challenge;
	}
}
