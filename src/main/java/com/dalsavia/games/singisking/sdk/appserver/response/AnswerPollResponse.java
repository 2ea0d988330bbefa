/*
 * Jackson mapping for a reply whose body holds an option number and a time, both read as ints;
 * keys not listed are ignored.
 */
package com.dalsavia.games.singisking.sdk.appserver.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AnswerPollResponse {
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Payload {
		public int option;
		public int time;
	}
	
	public APIStatus status;
	public Payload body;
}
