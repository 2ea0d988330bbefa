/*
 * Mapping for replies where only the status matters; the body class has no fields, so any body
 * content is dropped.
 */
package com.dalsavia.games.singisking.sdk.appserver.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EmptyBodyResponse {
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Payload {
	}
	
	public APIStatus status;
	public Payload body;
}
