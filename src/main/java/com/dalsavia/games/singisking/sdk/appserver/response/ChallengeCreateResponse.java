/*
 * Jackson mapping for the multi-recipient challenge creation reply, from which ChallengeImpl maps
 * each entry's user_id to its id. Here challenge must be a JSON array;
 * SingleChallengeCreateResponse covers the single-object form.
 */
package com.dalsavia.games.singisking.sdk.appserver.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChallengeCreateResponse {
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class ChallengeData {
		public String id;
		public String user_id;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Payload {
		public ChallengeData[] challenge;
	}
	
	public APIStatus status;
	public Payload body;
}
