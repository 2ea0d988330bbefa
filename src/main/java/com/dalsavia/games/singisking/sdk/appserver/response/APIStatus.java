/*
 * Status block read from the server replies; ChallengeImpl compares code with the OK status number
 * to decide success.
 */
package com.dalsavia.games.singisking.sdk.appserver.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class APIStatus {
	public int code;
	public String description;
	public String message;
}
