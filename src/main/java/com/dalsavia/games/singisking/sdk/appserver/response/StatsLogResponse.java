package com.dalsavia.games.singisking.sdk.appserver.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 
 * When it receives response, it does nothing with the response
 *	
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StatsLogResponse {
	public Payload payload;
	public APIStatus status;
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Payload {}
}
